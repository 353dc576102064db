package app.bridge;

import android.media.MediaPlayer;

import app.actions.ActionRunnable;
import app.jalsario.lama_virtual_altar.MainActivity;

import kotlin.jvm.functions.Function0;

// Releases a finished player. Kind 0 then runs the callback registered for that player; other kinds advance the
// playlist after a delay.

public final class PlayerReleaseListener implements MediaPlayer.OnCompletionListener {
	public final int kind;
	public final MainActivity activity;

	public PlayerReleaseListener(MainActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onCompletion(MediaPlayer completed) {
		int kind = this.kind;
		MainActivity act = activity;
		switch (kind) {
		case 0:
			// The callback is removed before release, so it runs at most once and the map keeps no
			// released player.
			Function0 onComplete = (Function0) act.activePlayers.remove(completed);
			try {
				// stop() can throw in some player states; it is ignored so reset and release still
				// happen.
				completed.stop();
			} catch (Exception ignored) {
			}
			completed.reset();
			completed.release();
			if (onComplete != null) onComplete.invoke();
			break;
		default:
			int unused = MainActivity.MIN_FADE_STEP;
			try {
				completed.stop();
			} catch (Exception ignored) {
			}
			completed.reset();
			completed.release();
			if (act.mediaPlayer == completed) act.mediaPlayer = null;
			if (!(act.trackList.isEmpty())) {
				// The index wraps, e.g. index 4 of five becomes 0, and the next item starts after
				// trackGapMillis.
				act.trackIndex = (act.trackIndex + 1) % act.trackList.size();
				act.mainHandler.postDelayed(new ActionRunnable(14, act), act.trackGapMillis);
			}
			break;
		}
	}
}
