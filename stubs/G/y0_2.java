// Stand-in for a CameraX request: only what MultiplexHandler calls.
package G;

public final class y0_2 {
}
