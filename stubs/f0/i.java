// Stand-in for CameraX's future resolver: only what MultiplexHandler calls.
package f0;

public interface i {
    Object h(h_2 completer);
}
