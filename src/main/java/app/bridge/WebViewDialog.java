/*
 * Dialog using the device-default light theme without an action bar that hosts a WebView. Back
 * first steps through the page history and closes the dialog only when there is no earlier page.
 */
package app.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

public final class WebViewDialog extends Dialog {
    public final WebView webView;

    public WebViewDialog(WebView webView, Activity activity) {
        super(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        this.webView = webView;
    }

    @Override
    public final void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            dismiss();
        }
    }
}
