// Stand-in for the sign-in plugin's token result: the three values of an authorization result, as given.
package app.auth;

public final class AuthorizationTokens {
    public AuthorizationTokens(Object y, Object x, Object f0) {
    }
}
