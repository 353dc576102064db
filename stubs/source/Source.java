// Stand-in for WebRTC internals: only what KindDispatcher uses.
package source;

import pipeline.Pipeline;

public interface Source {
    Pipeline[] pipelines();
}
