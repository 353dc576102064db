// Stand-in for the sign-in plugin's authorization error codes: only the codes SignInResultHandler reports.
package app.auth;

public enum AuthorizationErrorCode {
    NO_ACTIVITY,
    PENDING_INTENT_EXCEPTION,
    UNAUTHORIZED
}
