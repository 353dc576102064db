/*
 * Base class holding what the music-source dialog's listeners reach through one shared reference:
 * a downloader, a handler bound to the main looper, a channel and the current dialog. The static
 * showMessage sets one fixed refusal text, chosen by language index, on a status view.
 */
package downloads;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.bridge.MusicDownloader;
import app.bridge.WebViewDialog;

import io.flutter.plugin.common.MethodChannel;

/**
 * State that the music-source dialog's listeners share: the downloader, the main handler, the
 * channel that hears "changed", and the open dialog, which is null while none is open.
 */
public class DownloadHolder {
    public final MusicDownloader downloader;
    /**
     * Bound to the main looper whatever thread builds the holder, so everything posted through it
     * runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MethodChannel eventSink;
    public WebViewDialog dialog;

    public DownloadHolder(MusicDownloader downloader, MethodChannel eventSink) {
        this.downloader = downloader;
        this.eventSink = eventSink;
    }

    /**
     * Shown for a blocked page, a failed page load, a refused download, and a download that did
     * not start, failed or was cancelled.
     */
    public static void showMessage(TextView statusView, int languageIndex) {
        // Indexed by language: simplified Chinese, traditional Chinese, English, Japanese.
        String[] messages = new String[]{"无法在此打开或下载。请在本曲目的页面上下载它的 MP3。", "無法在此開啟或下載。請在本曲目的頁面上下載它的 MP3。", "This can't be opened or downloaded here. Download this track's MP3 from its page.", "ここでは開くこともダウンロードすることもできません。この曲のページから MP3 をダウンロードしてください。"};
        // languageIndex must lie between 0 and 3; openDialog only produces those values, and any
        // other index throws ArrayIndexOutOfBoundsException.
        statusView.setText(messages[languageIndex]);
    }
}
