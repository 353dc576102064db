// Stand-in for a CameraX camera (packed name): only what MultiplexHandler calls.
package M;

public interface E_2 {
    R3.b_2 release();
}
