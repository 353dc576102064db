/*
 * Confines the download dialog's WebView to the music site pages relevant to one track. Blocked
 * navigations and main-page load errors are reported through the status message. A main-frame
 * navigation passes when it stays on the allowed hosts and paths, or when the URL is an audio
 * download link; everything else is cancelled.
 */
package app.bridge;

import app.media.PixabayAudioUrls;
import downloads.DownloadHolder;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class MusicWebViewClient extends WebViewClient {
    public final JSONObject track;
    public final TextView statusView;
    public final int languageIndex;

    public MusicWebViewClient(JSONObject track, TextView statusView, int languageIndex) {
        this.track = track;
        this.statusView = statusView;
        this.languageIndex = languageIndex;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError failure) {
        Objects.requireNonNull(view, "view");
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(failure, "failure");
        // Failed subresources are ignored; only a failed main page load shows the message.
        if (request.isForMainFrame()) {
            DownloadHolder.showMessage(this.statusView, this.languageIndex);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        try {
            boolean allowed = false;
            Objects.requireNonNull(view, "view");
            Objects.requireNonNull(request, "request");
            // Navigations in frames other than the main one are never blocked.
            if (!request.isForMainFrame()) {
                return false;
            }
            Uri url = request.getUrl();
            boolean pageAllowed = false;
            if (PixabayAudioUrls.isSecureUri(url) && Arrays.asList("pixabay.com", "www.pixabay.com").contains(url.getHost())) {
                String path = url.getPath();
                if (path != null) {
                    // A download page is allowed only if its last segment is a valid asset file
                    // name for this track's id; a null segment is checked as an empty string.
                    if (path.startsWith("/music/download/")) {
                        String lastPathSegment = url.getLastPathSegment();
                        pageAllowed = PixabayAudioUrls.isValidAssetFileName(lastPathSegment == null ? "" : lastPathSegment, PixabayAudioUrls.parseTrackId(this.track));
                    } else if (Pattern.compile("^/music/[^/?#]+-[0-9]+/$").matcher(path).matches()) {
                        pageAllowed = path.equals(Uri.parse(this.track.getString("sourceUrl")).getPath());
                    } else {
                        // Any other path on these hosts is allowed; a null path is not.
                        pageAllowed = true;
                    }
                }
            }
            if (pageAllowed) {
                allowed = true;
            } else {
                // URLs that fail the page rules get a second chance through the audio download URL
                // check.
                if (PixabayAudioUrls.isAudioDownloadUrl(request.getUrl())) {
                    allowed = true;
                }
            }
            if (!allowed) {
                DownloadHolder.showMessage(this.statusView, this.languageIndex);
            }
            // Returning true cancels the navigation, so a blocked URL never loads.
            return !allowed;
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
