/*
 * Runnable that delivers one value on the main thread, choosing by kind between a Kotlin callback,
 * a pending channel result, the recorder's final recording and the activity's track list. Each
 * case casts first and second to what its kind expects and returns at once, so no case falls
 * through into another.
 */
package app.tasks;

import app.bridge.RecorderState;
import app.jalsario.lama_virtual_altar.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Runnable posted to a main-thread handler to deliver one value; kind picks the target. The slot
 * order differs per kind, as in DispatchTask. Also reached as common.PostedTask (DispatchTask).
 */
public class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public void run() {
        switch (this.kind) {
            // Kinds 23 and 24 hand a download status map, or null, to the dialog's callback.
            case 23:
            case 24:
                ((Function1) this.first).invoke(this.second);
                return;
            case 25:
                ((MethodChannel.Result) this.first).success(this.second);
                return;
            case 27: {
                // The merged recording is kept and saved with the draft, so status, stop and
                // recover report it again. The result is null when no call waits for it.
                Map info = (Map) this.first;
                // The map is stored before saveDraft runs, so the saved draft already contains it,
                // and the waiting call is answered only after the save returns.
                RecorderState.finalRecording = info;
                RecorderState.saveDraft();
                MethodChannel.Result result = (MethodChannel.Result) this.second;
                if (result != null) {
                    result.success(info);
                }
                return;
            }
            case 28: {
                // The merge failed: the segments stay, so recoverRecording can try again.
                MethodChannel.Result result = (MethodChannel.Result) this.first;
                if (result != null) {
                    // Only the exception's localized message is sent as the error message; no
                    // details object goes with it.
                    result.error("TEACHING_AUDIO_ERROR", ((Exception) this.second).getLocalizedMessage(), null);
                }
                return;
            }
            // Kind 29, DelayedRestartTask's restart: starts the meditation music again with the
            // same payload. Any kind without its own branch ends here.
            default:
                ((MainActivity) this.first).setTracks((Map) this.second);
                return;
        }
    }
}
