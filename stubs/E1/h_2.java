// Stand-in for ExoPlayer's seek-position mapping: only what MultiplexHandler calls.
package E1;

public interface h_2 {
    long c(long timeUs);
}
