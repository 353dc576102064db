// Stand-in for ExoPlayer's load-error fallback options: only what AvailabilityCounter calls.
package A1;

public final class j_2 {
    public j_2(int numberOfLocations, int numberOfExcludedLocations, int numberOfTracks, int numberOfExcludedTracks) {
    }
}
