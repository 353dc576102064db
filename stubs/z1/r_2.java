// Stand-in for ExoPlayer's track selection: only what AvailabilityCounter calls.
package z1;

public interface r_2 {
    int length();

    boolean d(int index, long nowMs);
}
