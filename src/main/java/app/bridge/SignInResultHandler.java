/*
 * Serves two roles, chosen by constructor. Built with an AuthorizationHost, onSuccess turns an
 * authorization result into tokens or launches consent; built with MainActivity, onFailure clears
 * the update flag and replies unavailable. Fields are typed Object so both roles share them.
 */
package app.bridge;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

import app.auth.AuthorizationCallback;
import app.auth.AuthorizationError;
import app.auth.AuthorizationErrorCode;
import app.auth.AuthorizationHost;
import app.auth.AuthorizationTokens;
import io.flutter.plugin.common.MethodChannel.Result;
import app.listeners.FailureListener;
import app.listeners.SuccessListener;
import app.media.TaskResultUtils;
import app.jalsario.lama_virtual_altar.MainActivity;

// On success, resolves an authorization request and launches its pending intent when consent is needed. On failure,
// reports an unavailable update check.

public final class SignInResultHandler implements SuccessListener, FailureListener {
	public final Object target;
	/**
	 * In the host role, allows launching the consent intent; in the activity role, it is passed to
	 * replyUpdateStatus.
	 */
	public final boolean flag;
	public final Object callback;

	public SignInResultHandler(AuthorizationHost host, boolean flag, AuthorizationCallback resultCallback) {
		this.target = host;
		this.flag = flag;
		this.callback = resultCallback;
	}

	@Override
	public void onSuccess(Object result) {
		// These casts hold only for the first constructor.
		AuthorizationHost host = (AuthorizationHost) target;
		AuthorizationCallback resultCallback = (AuthorizationCallback) callback;
		com.google.android.gms.auth.api.identity.c_2 credential = (com.google.android.gms.auth.api.identity.c_2) result;
		PendingIntent pendingIntent = credential.h0;
		// A pending intent means the user must still act; without one the result is posted as
		// tokens.
		if (pendingIntent != null) {
			if (flag) {
				Activity activity = host.activity;
				if (activity == null) {
					TaskResultUtils.postResult(resultCallback, new AuthorizationError(AuthorizationErrorCode.NO_ACTIVITY, "No activity available", null));
					return;
				}
				try {
					// Stored before launching and cleared if sending fails, so a callback is
					// pending only while an intent is in flight.
					host.pendingCallback = resultCallback;
					// The outcome arrives through the activity's result callback with request code
					// 53294.
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 53294, null, 0, 0, 0, null);
				} catch (IntentSender.SendIntentException e) {
					host.pendingCallback = null;
					TaskResultUtils.postResult(resultCallback, new AuthorizationError(AuthorizationErrorCode.PENDING_INTENT_EXCEPTION, e.getMessage(), null));
					return;
				}
				return;
			}
			// Without permission to launch UI, results that still need consent are reported as
			// UNAUTHORIZED.
			TaskResultUtils.postResult(resultCallback, new AuthorizationError(AuthorizationErrorCode.UNAUTHORIZED, null, null));
		} else {
			TaskResultUtils.postResult(resultCallback, new AuthorizationTokens(credential.Y, credential.X, credential.f0));
		}
	}

	/**
	 * Only valid for the second constructor: target must be a MainActivity and callback a
	 * MethodChannel.Result, or the casts fail.
	 */
	@Override
	public void onFailure(Exception exception) {
		MainActivity activity = (MainActivity) target;
		Result result = (Result) callback;
		int unused = MainActivity.MIN_FADE_STEP;
		activity.updateInProgress = false;
		MainActivity.replyUpdateStatus(result, flag, "unavailable");
	}

	public SignInResultHandler(MainActivity activity, Result result, boolean flag) {
		this.target = activity;
		this.callback = result;
		this.flag = flag;
	}
}
