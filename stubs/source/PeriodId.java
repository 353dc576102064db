// Stand-in for ExoPlayer's media-period id (packed name): DispatchTask kind 12 passes it on.
package source;

public class PeriodId {
}
