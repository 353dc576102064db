// Stand-in for WebRTC internals: only what KindDispatcher uses.
package data;

public final class Holder {
    public Object value;
}
