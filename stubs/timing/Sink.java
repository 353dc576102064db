// Stand-in for WebRTC internals: only what KindDispatcher uses.
package timing;

public interface Sink {
    void accept(Object input);
}
