/*
 * Hands a task outcome to a Kotlin callback wrapped in Results: a plain value for success, or a
 * failure built from a throwable.
 */
package app.media;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import results.Results;

public abstract class TaskResultUtils {
    public static final void postResult(Function1 resultConsumer, Object value) {
        // Only postResult checks the callback for null.
        Intrinsics.checkNotNullParameter(resultConsumer, "callback");
        resultConsumer.invoke(new Results(value));
    }

    public static final void postMappedResult(Function1 resultConsumer, Throwable error) {
        // The error is converted by ResultKt.createFailure before it is wrapped.
        resultConsumer.invoke(new Results(ResultKt.createFailure(error)));
    }
}
