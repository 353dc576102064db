/*
 * One-argument function that ignores both its kind and the value passed in and returns
 * Unit.INSTANCE, giving a listener field a do-nothing default.
 */
package callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Default one-argument listeners. Kind 3 is RecorderState.playbackStateListener, told TRUE when study playback
// starts or resumes and FALSE when it pauses or ends; until something replaces it, every kind ignores the value.

public final class DefaultListener implements Function1 {
	public final int kind;

	public DefaultListener(int kind) {
		this.kind = kind;
	}

	@Override
	public final Object invoke(Object value) {
		return Unit.INSTANCE;
	}
}
