/*
 * Deferred resume of the shared playback player, stored in MainActivity.voiceListener and invoked
 * by UpdateCheckHandler.
 */
package app.bridge;

import static app.bridge.RecorderState.*;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PlayerResumeTask implements Function0 {
	public final boolean shouldResume;
	public final MediaPlayer player;

	public PlayerResumeTask(boolean shouldResume, MediaPlayer player) {
		this.shouldResume = shouldResume;
		this.player = player;
	}

	@Override
	public final Object invoke() {
		// Resumes only if asked and the same player is still current and still paused; a replaced
		// or already resumed player is left alone.
		if (shouldResume && playbackPlayer == player && Objects.equals(playbackState, "paused")) {
			Context applicationContext = context;
			resumePlayback();
		}
		return Unit.INSTANCE;
	}
}
