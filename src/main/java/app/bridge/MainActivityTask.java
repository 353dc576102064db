/*
 * Function reference bound to a MainActivity receiver; invoking it stops the activity's preview
 * and returns Unit.
 */
package app.bridge;

import kotlin.jvm.internal.FunctionReferenceImpl;
import app.jalsario.lama_virtual_altar.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MainActivityTask extends FunctionReferenceImpl implements Function0 {
	@Override
	public final Object invoke() {
		// receiver is set by the superclass constructor; a receiver that is not a MainActivity
		// fails this cast.
		MainActivity activity = (MainActivity) receiver;
		int unused = MainActivity.MIN_FADE_STEP;
		activity.stopPreview();
		return Unit.INSTANCE;
	}

	public MainActivityTask(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags) {
		super(arity, receiver, owner, name, signature, flags);
	}
}
