// Stand-in for WebRTC internals: only what KindDispatcher uses.
package track;

public final class Frame {
    public Object data;
}
