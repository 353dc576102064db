// Stand-in for WebRTC internals (invented name): only what KindDispatcher uses.
package util;

public final class Scheduler {
}
