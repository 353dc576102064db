// Stand-in for WebRTC internals: only what KindDispatcher uses.
package callback;

public interface Callback {
    void accept(Object input);
}
