package app.media;

import errors.CallError;
import functions.ResultConsumer;
import internal.Intrinsics;
import results.Results;

public abstract class TaskResultUtils {
    /**
     * Wraps the value in Results and hands it to the callback, which must be non-null.
     */
    public static final void postResult(ResultConsumer resultConsumer, Object value) {
        Intrinsics.checkParameter(resultConsumer, "callback");
        resultConsumer.accept(new Results(value));
    }

    public static final void postMappedResult(ResultConsumer resultConsumer, CallError error) {
        // The error is converted by ErrorReporter.fromException before it is wrapped.
        resultConsumer.accept(new Results(ErrorReporter.fromException(error)));
    }
}
