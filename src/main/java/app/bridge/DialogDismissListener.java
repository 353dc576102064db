/*
 * Tears down the music download dialog when it closes and answers the pending Flutter call. The
 * flags are Kotlin BooleanRef boxes shared with the poller and download callbacks, so setting
 * dismissed here makes their later runs do nothing.
 */
package app.bridge;

import downloads.DownloadHolder;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.content.DialogInterface;
import android.webkit.WebView;

import io.flutter.plugin.common.MethodChannel;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Ref.BooleanRef dismissed;
    public final DownloadHolder holder;
    public final ProgressPoller poller;
    public final WebView webView;
    public final MethodChannel.Result result;
    public final Ref.BooleanRef downloaded;

    public DialogDismissListener(Ref.BooleanRef dismissed, DownloadHolder holder, ProgressPoller poller, WebView webView, MethodChannel.Result result, Ref.BooleanRef downloaded) {
        this.dismissed = dismissed;
        this.holder = holder;
        this.poller = poller;
        this.webView = webView;
        this.result = result;
        this.downloaded = downloaded;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Set first so that any poller run or download callback arriving after this point skips
        // all UI and channel work.
        this.dismissed.element = true;
        this.holder.dialog = null;
        // Drops any queued poller run; a run already in progress sees dismissed and does not
        // repost itself.
        this.holder.handler.removeCallbacks(this.poller);
        this.webView.stopLoading();
        // Replacing the page with a blank one before destroy clears the site's content from the
        // view.
        this.webView.loadUrl("about:blank");
        this.webView.destroy();
        MethodChannel channel = this.holder.eventSink;
        if (channel == null) {
            // A null eventSink throws Kotlin's UninitializedPropertyAccessException, so the reply
            // below is not sent.
            Intrinsics.throwUninitializedPropertyAccessException("channel");
        }
        channel.invokeMethod("changed", null, null);
        // Replies with a one-entry map, e.g. {downloaded: true} only if the shared flag was set,
        // as DownloadStateCallback does on a complete state.
        this.result.success(MapsKt.mapOf(new Pair("downloaded", this.downloaded.element)));
    }
}
