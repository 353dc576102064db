/*
 * Receives an update-check result, clears the activity's in-progress flag and replies to the
 * Flutter channel through MainActivity.replyUpdateStatus. For availability 2 or 3 it starts the
 * in-app flow when a pending intent is present; otherwise it opens the store app, then the store
 * web page. Each branch ends in one reply.
 */
package app.bridge;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import io.flutter.plugin.common.MethodChannel.Result;
import app.jalsario.lama_virtual_altar.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Handles the update availability result: starts the update flow or opens the Play Store listing, then reports the
// outcome.

public final class AppUpdateResultHandler implements Function1 {
	public final MainActivity activity;
	public final Result result;
	/**
	 * Forwarded unchanged to every replyUpdateStatus call.
	 */
	public final boolean reportResult;

	public AppUpdateResultHandler(MainActivity activity, Result result, boolean reportResult) {
		this.activity = activity;
		this.result = result;
		this.reportResult = reportResult;
	}

	@Override
	public final Object invoke(Object request) {
		H3.a_2 update = (H3.a_2) request;
		MainActivity owner = activity;
		// Cleared first, so the flag is reset on every path, including one where a later step
		// throws.
		owner.updateInProgress = false;
		int status = update.availability;
		Result report = result;
		boolean responds = reportResult;
		if (status == 2 || status == 3) {
			// Both update option properties are always set, so this check never throws.
			byte seen = (byte) ((byte) 1 | 2);
			if (seen != 3) {
				StringBuilder missing = new StringBuilder();
				if ((seen & 1) == 0) {
					missing.append(" appUpdateType");
				}
				if ((seen & 2) == 0) {
					missing.append(" allowAssetPackDeletion");
				}
				throw new IllegalStateException("Missing required properties:".concat(missing.toString()));
			}
			PendingIntent pendingIntent = update.b;
			// A present pending intent means the in-app flow is attempted; startUpdateFlow's
			// boolean picks updateOpened or unavailable.
			if ((pendingIntent == null ? null : pendingIntent) != null) {
				String outcome = owner.startUpdateFlow(update) ? "updateOpened" : "unavailable";
				MainActivity.replyUpdateStatus(report, responds, outcome);
			} else {
				Uri playStoreUri = Uri.parse("market://details?id=" + owner.getPackageName());
				// Restricted to the com.android.vending package; if no activity handles it,
				// startActivity throws and the plain web URL below is tried without a package
				// restriction.
				Intent playStore = new Intent(Intent.ACTION_VIEW, playStoreUri).setPackage("com.android.vending");
				String outcome;
				try {
					owner.startActivity(playStore);
					outcome = "updateOpened";
				} catch (Exception ignored) {
					try {
						Uri httpUri = Uri.parse("https://play.google.com/store/apps/details?id=" + owner.getPackageName());
						owner.startActivity(new Intent(Intent.ACTION_VIEW, httpUri));
						outcome = "updateOpened";
					} catch (Exception ignoredAgain) {
						// Only when both intents fail is unavailable reported.
						outcome = "unavailable";
					}
				}
				MainActivity.replyUpdateStatus(report, responds, outcome);
			}
		} else {
			// Any other availability value, including unknown ones, counts as upToDate.
			MainActivity.replyUpdateStatus(report, responds, "upToDate");
		}
		return Unit.INSTANCE;
	}
}
