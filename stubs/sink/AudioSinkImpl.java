// Stand-in for ExoPlayer's audio sink: only the static release state DispatchTask kind 13 uses.
package sink;

import java.util.concurrent.ExecutorService;

public class AudioSinkImpl {
    public static final Object releaseLock = new Object();
    public static int pendingReleaseCount;
    public static ExecutorService releaseExecutor;
}
