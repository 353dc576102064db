/*
 * Polls download state on the holder's handler while the dialog is open. On each run, if a
 * download has started and no query is pending, it marks one in flight. It then submits a
 * DispatchTask for the track's catalogId, whose DownloadStateCallback clears that mark. It reposts
 * itself 600 ms later and stops once the dismissed flag is set.
 */
package app.bridge;

import downloads.DownloadHolder;
import kotlin.jvm.internal.Ref;

import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProgressPoller implements Runnable {
    public final Ref.BooleanRef dismissed;
    public final Ref.BooleanRef started;
    /**
     * Set here and cleared by DownloadStateCallback, so a slow reply makes ticks skip rather than
     * stack up queries.
     */
    public final Ref.BooleanRef inFlight;
    public final DownloadHolder holder;
    public final JSONObject track;
    public final Ref.BooleanRef downloaded;
    public final WebViewDialog dialog;
    public final TextView statusView;
    public final int languageIndex;

    public ProgressPoller(Ref.BooleanRef dismissed, Ref.BooleanRef started, Ref.BooleanRef inFlight, DownloadHolder holder, JSONObject track, Ref.BooleanRef downloaded, WebViewDialog dialog, TextView statusView, int languageIndex) {
        this.dismissed = dismissed;
        this.started = started;
        this.inFlight = inFlight;
        this.holder = holder;
        this.track = track;
        this.downloaded = downloaded;
        this.dialog = dialog;
        this.statusView = statusView;
        this.languageIndex = languageIndex;
    }

    @Override
    public final void run() {
        try {
            // After dismissal the poller does not repost, so the loop ends.
            if (!this.dismissed.element) {
                // Only one state query is outstanding at a time.
                if (this.started.element && !this.inFlight.element) {
                    this.inFlight.element = true;
                    MusicDownloader musicDownloader = this.holder.downloader;
                    // A track without catalogId throws JSONException, which is rethrown unchecked
                    // below.
                    String catalogId = this.track.getString("catalogId");
                    DownloadStateCallback callback = new DownloadStateCallback(this.inFlight, this.dismissed, this.downloaded, this.holder, this.dialog, this.started, this.statusView, this.languageIndex);
                    MusicDownloader.executor.execute(new DispatchTask(musicDownloader, catalogId, callback));
                }
                // Reposted whether or not a query was sent; before a download starts, for example,
                // it just checks again every 600 ms.
                this.holder.handler.postDelayed(this, 600);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged from a method that cannot declare it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }
}
