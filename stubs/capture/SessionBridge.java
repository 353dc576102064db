// Stand-in for a camera session bridge: only what DispatchTask kind 18 and its last branch call.
package capture;

import callbacks.CaptureListener;
import listeners.ResultListener;

public interface SessionBridge {
    void submit(Object image, CaptureListener listener);

    void deliver(Object image, ResultListener listener);
}
