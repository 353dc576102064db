// Stand-in for WebRTC internals: only what KindDispatcher uses.
package pipeline;

public interface Pipeline {
}
