/*
 * Carries one deferred call with up to three arguments and makes that call when run, choosing it
 * by kind. Kinds 0, 2 and 3 deliver an error code, message and details object, either to a
 * method-channel result or to the AnyThreadResult and AnyThreadSink helpers.
 */
package app.bridge;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import com.cloudwebrtc.webrtc.utils.AnyThreadResult;
import com.cloudwebrtc.webrtc.utils.AnyThreadSink;

import io.flutter.plugin.common.MethodChannel;

public final class ResultDispatcher implements Runnable {
    public final int kind;
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    public ResultDispatcher(Object target, Object firstArg, Object secondArg, Object thirdArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Arguments are cast to the types the chosen call expects, so a kind paired with the wrong
        // argument types throws ClassCastException.
        int i = this.kind;
        Object obj = this.firstArg;
        Object obj2 = this.thirdArg;
        Object obj3 = this.secondArg;
        Object obj4 = this.target;
        switch (i) {
            // firstArg, secondArg and thirdArg become the error code, message and details, in that
            // order.
            case 0:
                ((MethodChannel.Result) obj4).error((String) obj, (String) obj3, obj2);
                return;
            case 1:
                ((c4.j_2) obj4).b.error((String) obj, (String) obj3, obj2);
                return;
            case 2:
                AnyThreadResult.a((AnyThreadResult) obj4, (String) obj, (String) obj3, obj2);
                return;
            case 3:
                AnyThreadSink.b((AnyThreadSink) obj4, (String) obj, (String) obj3, obj2);
                return;
            case 4:
                ((c4.j_2) obj4).b.error((String) obj, (String) obj3, obj2);
                return;
            case 5:
                ((r.o_2) obj4).a.onCaptureCompleted((CameraCaptureSession) obj, (CaptureRequest) obj3, (TotalCaptureResult) obj2);
                return;
            default:
                ((r.o_2) obj4).a.onCaptureFailed((CameraCaptureSession) obj, (CaptureRequest) obj3, (CaptureFailure) obj2);
                return;
        }
    }
}
