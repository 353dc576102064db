// Stand-in for ExoPlayer's stream info: only what MultiplexHandler calls.
package E1;

public final class v_2 {
    /** Frames per second. */
    public int e;
    /** Frame count. */
    public long j;
}
