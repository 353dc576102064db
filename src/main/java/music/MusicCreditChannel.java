/*
 * Builds and shows a dialog that holds a WebView for one track credit, with a row of navigation
 * buttons and a status line above the page. Four boolean refs are shared by reference between the
 * poller, the download listener and the dismiss listener, so each sees the others' writes to
 * dismissed, started, in-flight and downloaded. The channel result is not answered here but handed
 * to the dismiss listener, and the poller is posted once to the main handler after the page starts
 * loading.
 */
package music;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridge.DialogDismissListener;
import app.bridge.DownloadStarter;
import app.bridge.MusicDownloader;
import app.bridge.MusicWebViewClient;
import app.bridge.ProgressPoller;
import app.bridge.RetryClickListener;
import app.bridge.WebViewDialog;
import app.bridge.WebViewNavAction;
import downloads.DownloadHolder;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Ref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler of the music-source channel: "open" shows one track's page in a dialog, where the user
 * downloads the track. The call is answered when the dialog closes.
 */
public final class MusicCreditChannel extends DownloadHolder {
    public final Activity activity;

    public MusicCreditChannel(Activity activity, MethodChannel channel) {
        super(new MusicDownloader(activity), channel);
        this.activity = activity;
    }

    /**
     * With license set, the dialog opens the credit's license page instead of the track page.
     * Language "zh-Hant", "en" or "ja" picks the messages; any other value gives simplified Chinese.
     */
    public final void openDialog(JSONObject credit, String trackId, String language, boolean license, MethodChannel.Result result) throws JSONException {
        // getString throws JSONException when the chosen key is missing, and the exception leaves
        // the method before any view is created or any dialog is shown.
        String url = credit.getString(license ? "licenseUrl" : "sourceUrl");
        int languageIndex;
        // A switch on a String throws NullPointerException for a null language, so callers must
        // always pass some value; for example "fr" gives index 0.
        switch (language) {
            case "zh-Hant":
                languageIndex = 1;
                break;
            case "en":
                languageIndex = 2;
                break;
            case "ja":
                languageIndex = 3;
                break;
            default:
                languageIndex = 0;
                break;
        }
        // Each Ref.BooleanRef starts false, and the same box object is passed to every listener
        // below, so a flag set by one is read by the others.
        Ref.BooleanRef dismissed = new Ref.BooleanRef();
        Ref.BooleanRef started = new Ref.BooleanRef();
        Ref.BooleanRef inFlight = new Ref.BooleanRef();
        Ref.BooleanRef downloaded = new Ref.BooleanRef();
        WebView webView = new WebView(this.activity);
        // JavaScript and DOM storage are turned on before any page loads, so the first page
        // already runs with them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        TextView statusView = new TextView(this.activity);
        WebViewDialog dialog = new WebViewDialog(webView, this.activity);
        ProgressPoller poller = new ProgressPoller(dismissed, started, inFlight, this, credit, downloaded, dialog, statusView, languageIndex);
        webView.setWebViewClient(new MusicWebViewClient(credit, statusView, languageIndex));
        webView.setDownloadListener(new DownloadStarter(trackId, credit, this, statusView, languageIndex, dismissed, started));
        dialog.setOnDismissListener(new DialogDismissListener(dismissed, this, poller, webView, result, downloaded));
        // Back, forward and reload, in WebViewNavAction's order.
        LinearLayout buttons = new LinearLayout(this.activity);
        String[] labels = new String[]{"←", "→", "↻"};
        for (int action = 0; action < labels.length; action++) {
            Button button = new Button(this.activity);
            button.setText(labels[action]);
            // The loop index doubles as the WebViewNavAction action code, so adding or reordering
            // labels changes which action each button performs.
            button.setOnClickListener(new RetryClickListener(new WebViewNavAction(webView, action)));
            buttons.addView(button);
        }
        LinearLayout root = new LinearLayout(this.activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(buttons);
        root.addView(statusView);
        // A height of 0 with weight 1 gives the WebView all the vertical space left below the
        // buttons and the status line.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        dialog.setContentView(root);
        // The dialog is stored on the holder before it is shown, so the listeners sharing this
        // holder can reach it once it is visible.
        this.dialog = dialog;
        dialog.show();
        // The URL is loaded only after show, once every listener and the layout are in place.
        webView.loadUrl(url);
        // The poller queries the download state once a download has started, until dismissal.
        this.handler.post(poller);
    }
}
