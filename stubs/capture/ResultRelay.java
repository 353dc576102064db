// Stand-in for a capture library's result relay: only what DispatchTask kind 4 calls.
package capture;

import java.util.List;

public class ResultRelay {
    public interface Sink {
        void onError(Throwable error);

        void onResults(List results);
    }

    public Sink sink;
}
