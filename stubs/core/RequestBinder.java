// Stand-in for CameraX's capture-callback type (packed name): only what CompositeBuilder uses.
package core;

public interface RequestBinder {
}
