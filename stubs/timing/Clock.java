// Stand-in for WebRTC internals (invented name): only what KindDispatcher uses.
package timing;

public final class Clock {
    public Clock(long startMillis) {
    }
}
