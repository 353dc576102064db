// Stand-in for WebRTC internals (invented name): only what KindDispatcher uses.
package timing;

public interface Sink {
    void accept(Object input);
}
