/*
 * Performs one WebView navigation step when invoked. Action 0 goes back and action 1 goes forward,
 * each only when history allows, and any other value reloads the page; it returns Unit in every
 * case.
 */
package app.bridge;

import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WebViewNavAction implements Function0 {
    public final int action;
    public final WebView webView;

    public WebViewNavAction(WebView webView, int action) {
        this.action = action;
        this.webView = webView;
    }

    @Override
    public final Object invoke() {
        WebView webView = this.webView;
        switch (this.action) {
            case 0:
                // Without history in that direction, the call does nothing rather than failing.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                return Unit.INSTANCE;
            case 1:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                return Unit.INSTANCE;
            default:
                webView.reload();
                return Unit.INSTANCE;
        }
    }
}
