// Stand-in for AndroidX credentials' Play services provider: only what MultiplexHandler calls.
package androidx.credentials.playservices;

import app.credentials.callbacks.c_2;
import app.credentials.callbacks.f_2;

public final class CredentialProviderPlayServicesImpl {
    public static void $r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc(c_2 callback, Object result) {
    }

    public static void $r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y(f_2 callback, Object result) {
    }
}
