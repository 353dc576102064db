// Stand-in for WebRTC internals (invented name): only what KindDispatcher uses.
package event;

public final class Event {
    public Object payload;
}
