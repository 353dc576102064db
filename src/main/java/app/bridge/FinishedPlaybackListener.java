/*
 * Completion callback for a voice clip player; on a match it detaches and releases the player and
 * emits a finished event for the same owner and id.
 */
package app.bridge;

import android.media.MediaPlayer;

import java.util.Objects;

// Runs when a clip finishes; acts only while this player is still the active one for the same owner and item.

public final class FinishedPlaybackListener implements MediaPlayer.OnCompletionListener {
	public final VoiceController voiceController;
	public final MediaPlayer expectedPlayer;
	public final String owner;
	public final String mediaId;

	public FinishedPlaybackListener(VoiceController voiceController, MediaPlayer expectedPlayer, String owner, String mediaId) {
		this.voiceController = voiceController;
		this.expectedPlayer = expectedPlayer;
		this.owner = owner;
		this.mediaId = mediaId;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		VoiceController controller = voiceController;
		MediaPlayer expected = expectedPlayer;
		String owner = this.owner;
		String id = mediaId;
		// All three must match; a player replaced or reassigned to another item before completing
		// is left alone, so a late callback cannot clear the newer player.
		if (controller.mediaPlayer == expected && Objects.equals(controller.mediaOwner, owner) && Objects.equals(controller.mediaId, id)) {
			// Nulled before release so the controller never keeps a released player.
			controller.mediaPlayer = null;
			expected.release();
			// When mediaReady is false, the owner, id and audio focus are dropped too; otherwise
			// they are kept.
			if (!controller.mediaReady) {
				controller.mediaOwner = null;
				controller.mediaId = null;
				controller.releaseAudioFocus();
			}
			VoiceController.sendEvent(controller, "finished", owner, id, null, null, null, 56);
		}
	}
}
