// Stand-in for CameraX's rotation listener: only what MultiplexHandler calls.
package G;

import android.view.OrientationEventListener;

import java.util.Map;

public final class u0_2 {
    /** Lock. */
    public final Object a = new Object();
    public OrientationEventListener b;
    public Map c;
    public int d;
}
