/*
 * Kotlin one-argument callback given to the audio download task. A null map means the download
 * could not begin and shows the status message. A non-null map marks the download as started and
 * tells Flutter through the "changed" channel method. Nothing happens once the dialog is
 * dismissed.
 */
package app.bridge;

import downloads.DownloadHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.widget.TextView;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public final class DownloadProgressCallback implements Function1 {
    public final Ref.BooleanRef dismissed;
    public final Ref.BooleanRef started;
    public final DownloadHolder holder;
    public final TextView statusView;
    public final int languageIndex;

    public DownloadProgressCallback(Ref.BooleanRef dismissed, Ref.BooleanRef started, DownloadHolder holder, TextView statusView, int languageIndex) {
        this.dismissed = dismissed;
        this.started = started;
        this.holder = holder;
        this.statusView = statusView;
        this.languageIndex = languageIndex;
    }

    @Override
    public final Object invoke(Object obj) {
        Map map = (Map) obj;
        if (!this.dismissed.element) {
            if (map == null) {
                DownloadHolder.showMessage(this.statusView, this.languageIndex);
            } else {
                // ProgressPoller starts querying download state only after this flag becomes true.
                this.started.element = true;
                MethodChannel channel = this.holder.eventSink;
                if (channel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                }
                channel.invokeMethod("changed", null, null);
            }
        }
        // Function1 must return a value; Unit stands for no result.
        return Unit.INSTANCE;
    }
}
