/*
 * Handles each download-state reply that ProgressPoller requests. It first clears the in-flight
 * flag so the poller may ask again. Then, unless the dialog was dismissed, it acts on the map's
 * "state" value. Complete records success and closes the dialog. Failed or cancelled stops polling
 * and shows the status message. Running shows a keep-going notice, and any other or missing state
 * changes nothing more.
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

public final class DownloadStateCallback implements Function1 {
    public final Ref.BooleanRef inFlight;
    public final Ref.BooleanRef dismissed;
    public final Ref.BooleanRef downloaded;
    public final DownloadHolder holder;
    public final WebViewDialog dialog;
    /**
     * ProgressPoller passes its started flag here, so clearing it stops further state queries
     * until a new download begins.
     */
    public final Ref.BooleanRef cancelFlag;
    public final int languageIndex;
    public final TextView statusView;

    public DownloadStateCallback(Ref.BooleanRef inFlight, Ref.BooleanRef dismissed, Ref.BooleanRef downloaded, DownloadHolder holder, WebViewDialog dialog, Ref.BooleanRef cancelFlag, TextView statusView, int languageIndex) {
        this.inFlight = inFlight;
        this.dismissed = dismissed;
        this.downloaded = downloaded;
        this.holder = holder;
        this.dialog = dialog;
        this.cancelFlag = cancelFlag;
        this.statusView = statusView;
        this.languageIndex = languageIndex;
    }

    @Override
    public final Object invoke(Object obj) {
        Map map = (Map) obj;
        // Cleared before any other check, even for a null map or after dismissal, so the next
        // poller tick can send a fresh query.
        this.inFlight.element = false;
        if (!this.dismissed.element) {
            Object state = map != null ? map.get("state") : null;
            // A null map leaves state null, which matches no branch.
            if ("complete".equals(state)) {
                this.downloaded.element = true;
                MethodChannel channel = this.holder.eventSink;
                if (channel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                }
                channel.invokeMethod("changed", null, null);
                // Closes the dialog only after Flutter has been told of the change.
                this.dialog.dismiss();
            } else if ("failed".equals(state) || "cancelled".equals(state)) {
                this.cancelFlag.element = false;
                DownloadHolder.showMessage(this.statusView, this.languageIndex);
                MethodChannel channel = this.holder.eventSink;
                if (channel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                }
                channel.invokeMethod("changed", null, null);
            } else if ("running".equals(state)) {
                TextView textView = this.statusView;
                // Indexed by language: simplified Chinese, traditional Chinese, English, Japanese.
                String[] messages = new String[]{"正在下载，切换 App 后仍会继续。", "正在下載，切換 App 後仍會繼續。", "Downloading continues when you switch apps.", "アプリを切り替えてもダウンロードは続きます。"};
                textView.setText(messages[this.languageIndex]);
            }
        }
        return Unit.INSTANCE;
    }
}
