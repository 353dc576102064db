// Stand-in for Play's task: a task already completed with a result or a failure.
package E3;

import java.util.concurrent.Executor;

public final class m_2<T> {
    public final T result;
    public final Exception failure;

    public m_2(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    /** Success listener, run on the executor. */
    public void d(Executor executor, g_2<? super T> listener) {
        if (failure == null) {
            executor.execute(() -> listener.a(result));
        }
    }

    /** Failure listener, run on the main thread. */
    public void h(f_2 listener) {
        if (failure != null) {
            l_2.a.execute(() -> listener.onFailure(failure));
        }
    }
}
