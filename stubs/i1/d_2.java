// Stand-in for ExoPlayer's audio capabilities receiver: only what MediaActionReceiver uses.
package i1;

import android.media.AudioDeviceInfo;

public class d_2 {
    public Z0.d_2 j;
    public AudioDeviceInfo i;

    /** Takes new capabilities; the stand-in keeps nothing. */
    public void a(b_2 capabilities) {
    }
}
