// Stand-in for a CameraX request callback: only what MultiplexHandler calls.
package G;

public interface H_2 {
    void b(y0_2 request);
}
