// Stand-in for WebRTC internals: only what KindDispatcher uses.
package util;

public final class Scheduler {
}
