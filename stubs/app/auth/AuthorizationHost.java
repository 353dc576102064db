// Stand-in for the sign-in plugin's host: its activity and the callback waiting for a consent result.
package app.auth;

import android.app.Activity;

public final class AuthorizationHost {
    public Activity activity;
    public AuthorizationCallback pendingCallback;
}
