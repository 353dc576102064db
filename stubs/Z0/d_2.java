// Stand-in for ExoPlayer's audio attributes: MediaActionReceiver only passes it along.
package Z0;

public final class d_2 {
}
