// Stand-in for ExoPlayer's base player: only what DispatchTask kind 12 calls.
package player;

public abstract class PlayerBase {
    public abstract Object currentTimeline();
}
