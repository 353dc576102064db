// Stand-in for WebRTC internals: only what KindDispatcher uses.
package stages;

import pipeline.Pipeline;

public final class Filter implements Pipeline {
}
