// Stand-in for Firebase transport's log response: only what MultiplexHandler calls.
package M2;

import java.io.BufferedReader;
import java.io.IOException;

public final class n_2 {
    public final long a;

    public n_2(long a) {
        this.a = a;
    }

    /** Reads the body; it carries no value here. */
    public static n_2 a(BufferedReader reader) throws IOException {
        while (reader.read() != -1) {
        }
        return new n_2(0L);
    }
}
