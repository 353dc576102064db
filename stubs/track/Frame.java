// Stand-in for WebRTC internals (invented name): only what KindDispatcher uses.
package track;

public final class Frame {
    public Object data;
}
