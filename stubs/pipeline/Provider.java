// Stand-in for WebRTC internals (invented name): only what KindDispatcher uses.
package pipeline;

public interface Provider {
    Object apply(Object input);
}
