// Stand-in for ExoPlayer's audio-track release listener: DispatchTask kind 13 passes it on.
package audio;

public interface ReleaseListener {
}
