// Stand-in for the sign-in plugin's token result (invented name): the three values of an authorization result, as given.
package app.auth;

public final class AuthorizationTokens {
    public final Object y;
    public final Object x;
    public final Object f0;

    public AuthorizationTokens(Object y, Object x, Object f0) {
        this.y = y;
        this.x = x;
        this.f0 = f0;
    }
}
