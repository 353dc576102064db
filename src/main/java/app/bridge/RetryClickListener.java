/*
 * Adapts a Kotlin no-argument function to a click listener: each click runs it, ignoring its
 * return value and the view.
 */
package app.bridge;

import kotlin.jvm.functions.Function0;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener {
    public final Function0 action;

    public RetryClickListener(Function0 action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        this.action.invoke();
    }
}
