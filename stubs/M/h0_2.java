// Stand-in for CameraX's image-available listener: only what MultiplexHandler calls.
package M;

public interface h0_2 {
    void e(i0_2 imageReader);
}
