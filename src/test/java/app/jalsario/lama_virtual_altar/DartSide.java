/*
 * Starts MainActivity under Robolectric and plays the Dart end of its channels. The constructor
 * builds the activity, takes its engine's DartExecutor and routes everything the app sends towards
 * Dart into received. call sends one method call and pumps the main looper until its Reply is
 * filled or 5 s pass. json turns JSON text into the values the app's own conversion gives, so
 * tests can write arguments and expected results as JSON.
 */
package app.jalsario.lama_virtual_altar;

import android.content.Intent;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The Dart side of the app under Robolectric: starts MainActivity and calls its channels. */
public final class DartSide {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final DartExecutor dart;
    /** Every invoke and event that reached the Dart side, as "channel kind value" lines. */
    public final List<String> received = new ArrayList<>();

    public DartSide() {
        this(null);
    }

    /** Launches MainActivity with the given intent (null: the launcher's). */
    public DartSide(Intent launch) {
        // setup() takes the activity through create, start and resume, so its engine exists when
        // it is read below.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // DuneStart prints and clears these lines after each call, and StartTest compares the list
        // whole.
        dart.setOutput(received::add);
    }

    /** Calls method on app.example.dune/channel and runs the main looper until it is answered (5 s at most). */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        dart.call("app.example.dune/" + channel, method, arguments, reply);
        // Some replies come from a background executor through the main looper.
        for (int waited = 0; ; waited += 10) {
            ShadowLooper.idleMainLooper();
            if (reply.answered || waited >= 5000) return reply;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The arguments written as JSON, turned into the maps and lists Flutter's codec gives. */
    public static Object json(String text) {
        try {
            return MainActivity.Companion.jsonValueToKotlin(new JSONTokener(text).nextValue());
        } catch (Exception e) {
            // Any parse or conversion failure is rethrown with the offending text as its message.
            throw new IllegalArgumentException(text, e);
        }
    }

    /**
     * Records whichever of the three callbacks arrives. answered is the flag call polls, and a
     * later callback overwrites the fields an earlier one set.
     */
    public static final class Reply implements MethodChannel.Result {
        public boolean answered;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }

        @Override
        public String toString() {
            if (!answered) return "(no reply yet)";
            if (notImplemented) return "not implemented";
            if (errorCode != null) return "error " + errorCode + ": " + errorMessage;
            return "= " + value;
        }
    }
}
