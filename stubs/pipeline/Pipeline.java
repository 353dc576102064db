// Stand-in for WebRTC internals (invented name): only what KindDispatcher uses.
package pipeline;

public interface Pipeline {
}
