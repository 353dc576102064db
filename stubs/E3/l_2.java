// Stand-in for Play's task executors: `a` runs work on the main thread.
package E3;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class l_2 {
    public static final Executor a = new Handler(Looper.getMainLooper())::post;
}
