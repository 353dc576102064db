package app.bridge;

import java.util.Objects;

// Deferred actions on a voice controller; each runs only if the controller's current item is still the one it was
// scheduled for.

public final class DeferredPlaybackAction implements Runnable {
	public final int kind;
	public final VoiceController controller;
	public final String itemId;

	public DeferredPlaybackAction(VoiceController controller, String itemId, int kind) {
		this.kind = kind;
		this.controller = controller;
		this.itemId = itemId;
	}

	@Override
	public final void run() {
		// Kind 0 stops listening; every other kind sends the final result, both only for the
		// scheduled item.
		switch (kind) {
		case 0:
			VoiceController vc = controller;
			if (Objects.equals(vc.itemId, itemId)) vc.stopListening();
			break;
		default:
			VoiceController captured = controller;
			if (Objects.equals(captured.itemId, itemId)) captured.sendFinal();
			break;
		}
	}
}
