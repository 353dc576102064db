// Stand-in for ExoPlayer's timeline period (packed name): DispatchTask kind 12 passes it on.
package media;

public class PeriodInfo {
}
