// Stand-in for ExoPlayer's audio-track release listener (packed name): DispatchTask kind 13 passes it on.
package audio;

public interface ReleaseListener {
}
