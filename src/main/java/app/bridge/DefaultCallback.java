/*
 * No-argument function that returns Unit.INSTANCE whatever its kind, so a Function0 hook field
 * always has something callable before a real hook is set.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Default no-argument hooks. Kind 0 is RecorderState.sessionHook, run before a recording starts; until something
// replaces it there is nothing to end, so every kind only returns Unit.

public final class DefaultCallback implements Function0 {
	public final int kind;

	public DefaultCallback(int kind) {
		this.kind = kind;
	}

	@Override
	public final Object invoke() {
		return Unit.INSTANCE;
	}
}
