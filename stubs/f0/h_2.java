// Stand-in for CameraX's future completer: only what MultiplexHandler and CompletionRunnable call.
package f0;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class h_2 implements R3.b_2 {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean done;

    /** Completes the future and runs its listeners. */
    public synchronized void a(Object value) {
        // The value is dropped, while CameraX's completer makes it the future's result.
        done = true;
        for (Runnable listener : listeners) {
            listener.run();
        }
        listeners.clear();
    }

    @Override
    public synchronized void a(Runnable listener, Executor executor) {
        Runnable task = () -> executor.execute(listener);
        if (done) {
            task.run();
        } else {
            listeners.add(task);
        }
    }
}
