// Stand-in for CameraX's executors: only what MultiplexHandler calls.
package A3;

import java.util.concurrent.Executor;

public final class b3_2 {
    /** Runs the work on the calling thread. */
    public static Executor a() {
        return Runnable::run;
    }
}
