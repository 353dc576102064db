// Stand-in for WebRTC internals: only what KindDispatcher uses.
package timing;

public final class Clock {
    public Clock(long startMillis) {
    }
}
