// Stand-in for the sign-in plugin's authorization error (invented name): a code, a message and details.
package app.auth;

public final class AuthorizationError {
    public final AuthorizationErrorCode code;
    public final String message;
    public final Object details;

    public AuthorizationError(AuthorizationErrorCode code, String message, Object details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }
}
