package app.bridge;

import android.webkit.WebView;

/**
 * kind 0 goes back, 1 goes forward, and any other value reloads.
 */
public final class WebViewNavAction implements g5.a_2 {
    public final int action;
    public final WebView webView;

    public WebViewNavAction(WebView webView, int i) {
        this.action = i;
        this.webView = webView;
    }

    @Override
    public final Object b() {
        int i = this.action;
        WebView webView = this.webView;
        switch (i) {
            case 0:
                // Going back or forward with no history does nothing but still returns normally.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                return S4.m_2.a;
            case 1:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                return S4.m_2.a;
            default:
                webView.reload();
                return S4.m_2.a;
        }
    }
}
