// Stand-in for ExoPlayer's util: only what MultiplexHandler calls.
package c1;

public final class G_2 {
    /** value kept within min..max. */
    public static long k(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }
}
