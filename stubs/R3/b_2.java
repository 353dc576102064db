// Stand-in for CameraX's listenable future: only what MultiplexHandler calls.
package R3;

import java.util.concurrent.Executor;

public interface b_2 {
    void a(Runnable listener, Executor executor);
}
