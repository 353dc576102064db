// Stand-in for emoji2's executor-bound loader callback: only the constructor DispatchTask kind 3 calls.
package fontload;

import app.media.LoadCallback;

import java.util.concurrent.ThreadPoolExecutor;

public class ExecutorLoadCallback {
    public ExecutorLoadCallback(LoadCallback callback, ThreadPoolExecutor executor) {
    }
}
