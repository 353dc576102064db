// Stand-in for WebRTC internals: only what KindDispatcher uses.
package fallback;

import pipeline.Pipeline;

public final class Noop implements Pipeline {
}
