// Stand-in for Firebase transport's logging: only what MultiplexHandler calls.
package A3;

import android.util.Log;

public final class h3_2 {
    public static String c(String tag) {
        return tag;
    }

    public static void b(String tag, String message, Throwable failure) {
        Log.e(tag, message, failure);
    }

    public static void a(String tag, String format, Object arg) {
        Log.d(tag, String.format(format, arg));
    }
}
