// Stand-in for CameraX camera2 capture-callback wrapper: only the callback ResultDispatcher kinds 5+ call.
package r;

import android.hardware.camera2.CameraCaptureSession;

public class o_2 {
    public CameraCaptureSession.CaptureCallback a;
}
