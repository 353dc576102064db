// Stand-in for Play services' authorization result: the consent pending intent (h0) and the three result values SignInResultHandler passes on.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public final class c_2 {
    public PendingIntent h0;
    public Object Y;
    public Object X;
    public Object f0;
}
