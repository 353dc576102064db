/*
 * Receives the WebView's download requests and starts an audio download only when three checks
 * pass: the URL is an audio download link, the guessed file name matches the track id, and the
 * declared size is at most 256,000,000 bytes. Each rejection shows the status message. An accepted
 * download runs on MusicDownloader's shared executor with a DownloadProgressCallback that shares
 * the dismissed and started flags.
 */
package app.bridge;

import app.media.PixabayAudioUrls;
import downloads.DownloadHolder;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadStarter implements DownloadListener {
    public final String trackId;
    public final JSONObject track;
    public final DownloadHolder holder;
    public final TextView statusView;
    public final int languageIndex;
    public final Ref.BooleanRef dismissed;
    public final Ref.BooleanRef started;

    public DownloadStarter(String trackId, JSONObject track, DownloadHolder holder, TextView statusView, int languageIndex, Ref.BooleanRef dismissed, Ref.BooleanRef started) {
        this.trackId = trackId;
        this.track = track;
        this.holder = holder;
        this.statusView = statusView;
        this.languageIndex = languageIndex;
        this.dismissed = dismissed;
        this.started = started;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        try {
            Uri uri = Uri.parse(url);
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            Objects.requireNonNull(uri);
            if (!PixabayAudioUrls.isAudioDownloadUrl(uri)) {
                DownloadHolder.showMessage(this.statusView, this.languageIndex);
            } else if (PixabayAudioUrls.isValidAssetFileName(fileName, this.trackId) && contentLength <= 256000000) {
                // Sends the WebView's own user agent, with the track's sourceUrl as Referer; a
                // missing sourceUrl throws JSONException.
                LinkedHashMap headers = MapsKt.linkedMapOf(new Pair("User-Agent", userAgent), new Pair("Referer", this.track.getString("sourceUrl")));
                // Adds the WebView's cookies for this URL so the request carries the page session;
                // with no cookies the header is left out.
                String cookie = CookieManager.getInstance().getCookie(url);
                if (cookie != null) {
                    headers.put("Cookie", cookie);
                }
                MusicDownloader musicDownloader = this.holder.downloader;
                // Unknown lengths become 0, e.g. -1 gives 0, so the task never gets a negative
                // size.
                long size = contentLength < 0 ? 0 : contentLength;
                DownloadProgressCallback callback = new DownloadProgressCallback(this.dismissed, this.started, this.holder, this.statusView, this.languageIndex);
                MusicDownloader.executor.execute(new AudioDownloadTask(musicDownloader, this.track, uri, size, headers, callback));
            } else {
                DownloadHolder.showMessage(this.statusView, this.languageIndex);
            }
        } catch (JSONException e) {
            // The JSONException leaves unchanged, even though onDownloadStart declares no checked
            // exceptions.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged from a method that cannot declare it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }
}
