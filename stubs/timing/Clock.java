// Stand-in for WebRTC internals (invented name): only what KindDispatcher uses.
package timing;

public final class Clock {
    public final long startMillis;

    public Clock(long startMillis) {
        this.startMillis = startMillis;
    }
}
