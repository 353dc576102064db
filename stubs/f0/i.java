// Stand-in for CameraX's future resolver (packed name): only what MultiplexHandler calls.
package f0;

public interface i {
    Object h(h_2 completer);
}
