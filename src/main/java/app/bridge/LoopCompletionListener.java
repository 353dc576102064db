/*
 * Decides what follows each playback completion using the shared RecorderState fields. The
 * finished player is released first; then practice mode appends a UTC timestamp to completedAt,
 * persists it and compares the count with targetLoops, while normal mode moves playlistIndex
 * forward. A failed restart ends playback with false, a finished run with true.
 */
package app.bridge;

import static app.bridge.RecorderState.*;

import kotlin.Result;
import kotlin.ResultKt;

import android.content.Context;
import android.media.MediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

// Runs when the playback player completes. In practice mode it records the completed loop and either starts the next
// loop or marks the practice completed; otherwise it advances the playlist.

public final class LoopCompletionListener implements MediaPlayer.OnCompletionListener {
	@Override
	public final void onCompletion(MediaPlayer completedPlayer) {
		// JSONObject.put declares JSONException; any failure is rethrown unchanged.
		try {
			Context applicationContext = context;
			completedPlayer.reset();
			completedPlayer.release();
			// Cleared only if it is still the shared player, so a newer player is kept.
			if (playbackPlayer == completedPlayer) playbackPlayer = null;
			if (practiceTracking) {
				JSONObject state = practiceState;
				JSONArray completions = state == null ? null : state.optJSONArray("completedAt");
				// A missing state or array starts a fresh list.
				if (completions == null) completions = new JSONArray();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				completions.put(format.format(new Date()));
				JSONObject nextState = practiceState;
				if (nextState != null) nextState.put("completedAt", completions);
				persistPracticeState();
				JSONObject progress = practiceState;
				// With no state the target is 1; with state but no targetLoops, optInt gives 0, so
				// the first completion finishes. Example: targetLoops 3 finishes on the third
				// timestamp.
				int target = progress == null ? 1 : progress.optInt("targetLoops");
				if (completions.length() >= target) {
					JSONObject finalState = practiceState;
					if (finalState != null) finalState.put("state", "completed");
					practiceTracking = false;
					persistPracticeState();
					finishPlayback(true);
					return;
				}
				Object startOutcome = Unit.INSTANCE;
				try {
					startPlayerAt(0);
				} catch (Throwable failure) {
					startOutcome = ResultKt.createFailure(failure);
				}
				// A failed restart marks the practice interrupted instead of leaving it tracking.
				if (startOutcome instanceof Result.Failure) {
					JSONObject interruptedState = practiceState;
					if (interruptedState != null) interruptedState.put("state", "interrupted");
					practiceTracking = false;
					persistPracticeState();
					finishPlayback(false);
				}
				return;
			}
			if (!(playlist.isEmpty()) && (playlistIndex + 1 < playlist.size() || loopPlaylist)) {
				// Wraps only when loopPlaylist allows it, e.g. index 2 of 3 becomes 0; without
				// looping, the last item ends playback.
				playlistIndex = (playlistIndex + 1) % playlist.size();
				Object startOutcome = Unit.INSTANCE;
				try {
					startPlayerAt(0);
				} catch (Throwable failure) {
					startOutcome = ResultKt.createFailure(failure);
				}
				if (startOutcome instanceof Result.Failure) {
					finishPlayback(false);
				}
			} else {
				finishPlayback(true);
			}
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
