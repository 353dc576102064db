/*
 * Runnable whose kind decides what first and second hold: kind 22 compares a voice controller's
 * current player with the player captured when the timer was set, and any other kind calls a(null)
 * on the object in second. A runnable built with the wrong pairing fails with a ClassCastException
 * when it runs.
 */
package app.bridge;

// Kind 22 is the voice controller's prepare timeout: a player that has not prepared within its 15 seconds fails
// the playback. Kind 18 completes a CameraX shutdown completer once the camera repository has deinitialised.

public final class CompletionRunnable implements Runnable {
	public final int kind;
	public final Object first;
	public final Object second;

	public CompletionRunnable(int kind, Object first, Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 22:
			VoiceController controller = (VoiceController) first;
			// Preparing removes this timer, so it only fires for a player that never prepared; a
			// player that was replaced or stopped meanwhile is left alone.
			if (controller.mediaPlayer == second) {
				controller.reportPlaybackError("voice_failed");
			}
			break;
		default:
			((f0.h_2) second).a(null);
			break;
		}
	}
}
