/*
 * Lazily builds values for MainActivity. Kinds 0 and 1 return a private SharedPreferences file and
 * an UpdateManager from a process-wide component. Kind 2 and higher silence playback and return
 * false, without touching anything, while a recording is active or paused.
 */
package app.bridge;

import static app.bridge.RecorderState.*;

import android.content.Context;
import android.media.MediaPlayer;

import app.component.Component;
import app.provider.ManagerProvider;
import app.update.ContextModule;
import app.update.UpdateManager;
import app.update.UpdateManagerRegistry;
import app.jalsario.lama_virtual_altar.MainActivity;

import java.util.Objects;

import kotlin.jvm.functions.Function0;

// Kind 0 supplies the local state preferences, kind 1 the shared update manager. Kinds 2 and above stop or pause
// playback unless a recording is active and report whether they did.

public final class LazyProvider implements Function0 {
	public final int kind;
	public final MainActivity activity;

	public LazyProvider(MainActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final Object invoke() {
		int kind = this.kind;
		MainActivity ownActivity = activity;
		boolean hasPlayback = true;
		switch (kind) {
		case 0:
			int unused = MainActivity.MIN_FADE_STEP;
			// Mode 0 is Context.MODE_PRIVATE.
			return ownActivity.getSharedPreferences("dune-local-state", 0);
		case 1:
			int unused2 = MainActivity.MIN_FADE_STEP;
			Component holder;
			// Locking on the registry class keeps two callers from each creating a component;
			// later calls reuse the first one.
			synchronized (UpdateManagerRegistry.class) {
				if (UpdateManagerRegistry.component == null) {
					Context applicationContext;
					// Falls back to the activity when getApplicationContext returns null.
					ContextModule helper = new ContextModule((applicationContext = ownActivity.getApplicationContext()) != null ? applicationContext : ownActivity);
					UpdateManagerRegistry.component = new Component(helper);
				}
				holder = UpdateManagerRegistry.component;
			}
			return (UpdateManager) ((ManagerProvider) holder.provider).provide();
		case 2:
			int unused3 = MainActivity.MIN_FADE_STEP;
			Context recorderContext = context;
			if (Objects.equals(recordingState, "recording") || Objects.equals(recordingState, "paused")) {
				hasPlayback = false;
			} else {
				// Kept in voiceListener, which UpdateCheckHandler's default kind invokes and then
				// clears.
				ownActivity.voiceListener = pauseIfPlaying();
				ownActivity.soundMuted = true;
				MediaPlayer mp = ownActivity.mediaPlayer;
				// Read before pausing, since after pause isPlaying is false; UpdateCheckHandler's
				// default kind restarts mediaPlayer only when this is true.
				ownActivity.pendingPlayback = mp != null && mp.isPlaying();
				MediaPlayer mp2 = ownActivity.mediaPlayer;
				if (mp2 != null) mp2.pause();
				ownActivity.releasePlayers(false);
			}
			return Boolean.valueOf(hasPlayback);
		default:
			int unused4 = MainActivity.MIN_FADE_STEP;
			Context voiceContext = context;
			if (Objects.equals(recordingState, "recording") || Objects.equals(recordingState, "paused")) {
				hasPlayback = false;
			} else {
				// Unlike kind 2, nothing is saved for resuming: the voice session, playback and
				// preview are stopped outright.
				VoiceController session = ownActivity.voiceSession;
				if (session != null) session.stopAllPlayback(false);
				pauseIfPlaying();
				ownActivity.stopPreview();
				ownActivity.releasePlayers(false);
			}
			return Boolean.valueOf(hasPlayback);
		}
	}
}
