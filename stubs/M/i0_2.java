// Stand-in for CameraX's image reader (packed name): only what MultiplexHandler calls.
package M;

public interface i0_2 {
    AutoCloseable acquireLatestImage();
}
