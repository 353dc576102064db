// Stand-in for a CameraX request (packed name): only what MultiplexHandler calls.
package G;

public final class y0_2 {
}
