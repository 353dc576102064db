/*
 * Reacts to audio focus changes. Kind 0 acts on transient or permanent loss using the shared
 * recorder state: it pauses the recorder, records when and why, stops the progress ticker, saves a
 * draft and pauses playback. Other kinds pass the raw change on unchanged.
 */
package app.bridge;

import static app.bridge.RecorderState.*;

import kotlin.ResultKt;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;

import java.util.Objects;

// Kind 0 pauses an active recording and the current playback when the audio focus is lost; other kinds forward the
// change to AudioSwitchManager.

public final class AudioFocusListener implements android.media.AudioManager.OnAudioFocusChangeListener {
	public final int kind;

	public AudioFocusListener(int kind) {
		this.kind = kind;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		switch (kind) {
		case 0:
			Context applicationContext = context;
			// Transient losses that allow ducking are ignored; only these two loss kinds pause.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				if (Objects.equals(recordingState, "recording")) {
					try {
						MediaRecorder activeRecorder = recorder;
						if (activeRecorder != null) activeRecorder.pause();
					} catch (Throwable error) {
						// A failed pause is caught, so the state below still switches to paused.
						ResultKt.createFailure(error);
					}
					pausedAtMillis = SystemClock.elapsedRealtime();
					recordingState = "paused";
					interrupted = true;
					mainHandler.removeCallbacks(progressTicker);
					saveDraft();
				}
				if (playbackPlayer != null) {
					pausePlayback();
				}
			}
			break;
		default:
			AudioSwitchManager.b(focusChange);
			break;
		}
	}
}
