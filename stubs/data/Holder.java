// Stand-in for WebRTC internals (invented name): only what KindDispatcher uses.
package data;

public final class Holder {
    public Object value;
}
