package app.bridge;

import android.media.MediaPlayer;

import java.util.Objects;

// Handles a playback failure for the item that started the player. A stale player failing late is ignored.

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
	public final VoiceController voiceController;
	public final MediaPlayer expectedPlayer;
	public final String mediaId;

	public PlaybackErrorListener(VoiceController voiceController, MediaPlayer expectedPlayer, String mediaId) {
		this.voiceController = voiceController;
		this.expectedPlayer = expectedPlayer;
		this.mediaId = mediaId;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		// This player only remains active when the same item is still speaking; stale callbacks are ignored.
		VoiceController controller = voiceController;
		if (controller.mediaPlayer == expectedPlayer && Objects.equals(controller.mediaId, mediaId)) {
			controller.reportPlaybackError("voice_failed");
		}
		// Returning true marks the error handled, so MediaPlayer does not also call the completion
		// listener.
		return true;
	}
}
