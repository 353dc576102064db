// Stand-in for CameraX's instance: only what MultiplexHandler calls.
package G;

import java.util.concurrent.Executor;

public final class w_2 {
    /** Something that can be stopped. */
    public interface Stoppable {
        void f();
    }

    /** A value made on first use. */
    public interface LazyValue {
        /** Whether the value was made. */
        boolean a();

        Object getValue();
    }

    public M.O_2 a;
    public Executor d;
    public Stoppable n;
    public LazyValue o;
}
