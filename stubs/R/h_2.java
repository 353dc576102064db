// Stand-in for CameraX's completed futures: only what MultiplexHandler calls.
package R;

import java.util.concurrent.Executor;

public final class h_2 {
    /** A future already done: its listeners run at once. */
    public static final R3.b_2 Z = (Runnable listener, Executor executor) -> executor.execute(listener);
}
