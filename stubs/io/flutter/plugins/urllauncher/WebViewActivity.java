// Stand-in for url_launcher's in-app browser activity (io.flutter.plugins.urllauncher.WebViewActivity): MediaActionReceiver only finishes it.
package io.flutter.plugins.urllauncher;

import android.app.Activity;

public class WebViewActivity extends Activity {
}
