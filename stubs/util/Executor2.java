// Stand-in for WebRTC internals: only what KindDispatcher uses.
package util;

import java.util.concurrent.Executor;

public final class Executor2 implements Executor {
    public static final Executor2 DEFAULT = new Executor2();

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
