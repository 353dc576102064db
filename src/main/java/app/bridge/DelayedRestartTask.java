/*
 * When restart is true, schedules TaskRunnable kind 29 with the activity and results map on the
 * activity's main handler five seconds later; when false it only reads a constant. Returns Unit
 * either way.
 */
package app.bridge;

import app.tasks.TaskRunnable;
import app.jalsario.lama_virtual_altar.MainActivity;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DelayedRestartTask implements Function0 {
	public final boolean restart;
	public final MainActivity activity;
	public final Map results;

	public DelayedRestartTask(boolean restart, MainActivity activity, Map results) {
		this.restart = restart;
		this.activity = activity;
		this.results = results;
	}

	@Override
	public final Object invoke() {
		if (restart) {
			MainActivity captured = activity;
			captured.mainHandler.postDelayed(new TaskRunnable(29, captured, results), 5000L);
		} else {
			int unused = MainActivity.MIN_FADE_STEP;
		}
		return Unit.INSTANCE;
	}
}
