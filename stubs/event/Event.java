// Stand-in for WebRTC internals: only what KindDispatcher uses.
package event;

public final class Event {
    public Object payload;
}
