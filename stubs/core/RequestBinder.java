// Stand-in for CameraX's capture-callback type: only what CompositeBuilder uses.
package core;

public interface RequestBinder {
}
