// Stand-in for ExoPlayer's audio capabilities: only what MediaActionReceiver calls.
package i1;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;

public final class b_2 {
    /** The capabilities read from a broadcast; the stand-in knows none. */
    public static b_2 c(Context context, Intent intent, Z0.d_2 attributes, AudioDeviceInfo device) {
        return new b_2();
    }
}
