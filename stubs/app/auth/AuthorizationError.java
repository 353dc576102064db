// Stand-in for the sign-in plugin's authorization error: a code, a message and details.
package app.auth;

public final class AuthorizationError {
    public AuthorizationError(AuthorizationErrorCode code, String message, Object details) {
    }
}
