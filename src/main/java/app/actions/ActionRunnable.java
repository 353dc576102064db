/*
 * Runnable that calls playCurrentTrack on the held activity when run, whatever its kind, so
 * posting it again later replays the current track.
 */
package app.actions;

import app.jalsario.lama_virtual_altar.MainActivity;

// Kind 14 restarts the background music at the current track, as MainActivity's own completion listener does
// once the gap has passed.

public final class ActionRunnable implements Runnable {
	public final int kind;
	public final MainActivity activity;

	public ActionRunnable(int kind, MainActivity activity) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.playCurrentTrack();
	}
}
