// Stand-in for ExoPlayer's media-period id: DispatchTask kind 12 passes it on.
package source;

public class PeriodId {
}
