// Stand-in for WebRTC internals (invented name): only what KindDispatcher uses.
package stages;

import util.Executor2;

public final class Scaler {
    public final int mode;
    public final Executor2 executor;

    public Scaler(int mode, Executor2 executor) {
        this.mode = mode;
        this.executor = executor;
    }
}
