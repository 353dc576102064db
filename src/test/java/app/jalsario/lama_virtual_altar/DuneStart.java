/*
 * Replays a file of channel calls against one freshly started app and prints each reply, followed
 * by whatever the app sent to Dart in the meantime. The test fails at the first call left
 * unanswered after DartSide's 5 s wait.
 */
package app.jalsario.lama_virtual_altar;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric: launches MainActivity and plays a file of calls, one a line
 * ("channel method JSON-arguments"; # starts a comment), printing each reply and everything the
 * app sends back. The file is -Ddune.calls, by default examples/calls.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class DuneStart {
    @Test
    public void playsTheCallsFile() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("dune.calls", "examples/calls.txt")));
        DartSide dart = new DartSide();
        int played = 0;
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The split stops at three parts, so JSON containing spaces stays whole. A line of two
            // words calls with null arguments.
            String[] parts = line.split("\\s+", 3);
            Object arguments = parts.length > 2 ? DartSide.json(parts[2]) : null;
            DartSide.Reply reply = dart.call(parts[0], parts[1], arguments);
            System.out.println(parts[0] + " " + parts[1] + " " + reply);
            for (String back : dart.received) System.out.println("  <- " + back);
            // Cleared so that the next call prints only its own messages.
            dart.received.clear();
            assertTrue(line, reply.answered);
            played++;
        }
        System.out.println(played + " calls played");
    }
}
