// Stand-in for WebRTC internals: only what KindDispatcher uses.
package stages;

import util.Executor2;

public final class Scaler {
    public Scaler(int mode, Executor2 executor) {
    }
}
