// Stand-in for CameraX's use-counted surface: only what ListStarter calls.
package core;

public interface Startable {
    void start() throws StartException;

    void stop();
}
