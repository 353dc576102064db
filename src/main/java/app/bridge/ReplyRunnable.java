/*
 * Answers a Flutter method call with a fixed reply chosen by kind. Kind 0 replies notImplemented,
 * kinds 1 and 2 reply success with null, and 3, 4 or any other value reply success with an empty
 * map.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class ReplyRunnable implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;

    public ReplyRunnable(MethodChannel.Result methodResult, int kind) {
        this.kind = kind;
        this.result = methodResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MethodChannel.Result methodResult = this.result;
        // Any kind outside 0 to 4 falls through to the empty-map reply.
        switch (kind) {
            case 0:
                methodResult.notImplemented();
                return;
            case 1:
                methodResult.success(null);
                return;
            case 2:
                methodResult.success(null);
                return;
            case 3:
                methodResult.success(new HashMap());
                return;
            case 4:
                methodResult.success(new HashMap());
                return;
            default:
                methodResult.success(new HashMap());
                return;
        }
    }
}
