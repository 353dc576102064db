// Stand-in for WebRTC internals: only what KindDispatcher uses.
package stages;

import pipeline.Pipeline;

public final class Buffer2 implements Pipeline {
    public Buffer2(int size) {
    }
}
