// Stand-in for CameraX's image reader: only what MultiplexHandler calls.
package M;

public interface i0_2 {
    AutoCloseable acquireLatestImage();
}
