// Stand-in for CameraX's logger: only what MultiplexHandler calls.
package A3;

import android.util.Log;

public final class B_2 {
    public static void a(String tag, String message) {
        Log.d(tag, message);
    }

    public static void k(String tag, String message) {
        Log.w(tag, message);
    }
}
