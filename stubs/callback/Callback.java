// Stand-in for WebRTC internals (invented name): only what KindDispatcher uses.
package callback;

public interface Callback {
    void accept(Object input);
}
