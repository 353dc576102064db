/*
 * Function callbacks for MainActivity. Kind 0 takes an update result and, only for availability 3
 * with a pending intent, restarts the flow, ignoring startUpdateFlow's result. Other kinds undo
 * LazyProvider kind 2: they unmute, restart mediaPlayer if it was playing and invoke the saved
 * voiceListener.
 */
package app.bridge;

import kotlin.ResultKt;

import android.app.PendingIntent;
import android.media.MediaPlayer;

import app.jalsario.lama_virtual_altar.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Kind 0 resumes an update flow that is already in progress. Other kinds unmute and, when the given flag is true,
// resume the paused playback.

public final class UpdateCheckHandler implements Function1 {
	public final int kind;
	public final MainActivity activity;

	public UpdateCheckHandler(MainActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final Object invoke(Object checkResult) {
		int kind = this.kind;
		Unit done = Unit.INSTANCE;
		PendingIntent intent = null;
		MainActivity owner = activity;
		switch (kind) {
		case 0:
			H3.a_2 update = (H3.a_2) checkResult;
			int unused = MainActivity.MIN_FADE_STEP;
			if (update.availability == 3) {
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
				if ((pendingIntent != null ? pendingIntent : intent) != null) {
					owner.startUpdateFlow(update);
				}
			}
			return done;
		default:
			// Unboxing throws if checkResult is null.
			boolean resume = (Boolean) checkResult;
			owner.soundMuted = false;
			// Restarts only what was playing when silenced; a start failure is caught and ignored.
			if (resume && owner.pendingPlayback) {
				try {
					MediaPlayer mp = owner.mediaPlayer;
					if (mp != null) mp.start();
				} catch (Throwable throwable) {
					ResultKt.createFailure(throwable);
				}
			}
			// Cleared on every path, so a later resume cannot replay a stale flag.
			owner.pendingPlayback = false;
			if (resume) {
				PlayerResumeTask task = owner.voiceListener;
				if (task != null) task.invoke();
			}
			// Dropped even when resume is false, so the saved task runs at most once.
			owner.voiceListener = null;
			return done;
		}
	}
}
