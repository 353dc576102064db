/*
 * Audio-focus listener that forwards only losses to its controller: a permanent or transient loss
 * calls stopAllPlayback(false). A gain or a can-duck loss matches neither constant and makes no
 * call, whatever the kind.
 */
package app.bridge;

import android.media.AudioManager;

// Kind 0 watches the voice controller's audio focus: a full or transient loss ends capture and speech, as the
// practice gate does, without resuming the ambient music.

public final class FocusListener implements AudioManager.OnAudioFocusChangeListener {
	public final int kind;
	public final VoiceController controller;

	public FocusListener(int kind, VoiceController controller) {
		this.kind = kind;
		this.controller = controller;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			controller.stopAllPlayback(false);
		}
	}
}
