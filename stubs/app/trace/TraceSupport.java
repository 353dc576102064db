// Stand-in for emoji2's trace helper internals: only what RecordingTicker reads.
package app.trace;

public final class TraceSupport {
    public static final int INIT_MARKER = 0;
}
