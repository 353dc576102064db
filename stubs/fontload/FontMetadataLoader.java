// Stand-in for emoji2's font-request metadata loader: only what DispatchTask kind 3 uses.
package fontload;

import java.util.concurrent.Executor;

public abstract class FontMetadataLoader {
    public final Object lock = new Object();
    public Executor executor;

    public abstract void load(ExecutorLoadCallback callback);
}
