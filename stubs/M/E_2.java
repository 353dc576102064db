// Stand-in for a CameraX camera: only what MultiplexHandler calls.
package M;

public interface E_2 {
    R3.b_2 release();
}
