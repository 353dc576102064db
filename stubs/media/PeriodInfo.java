// Stand-in for ExoPlayer's timeline period: DispatchTask kind 12 passes it on.
package media;

public class PeriodInfo {
}
