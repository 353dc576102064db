// Stand-in for CameraX's no-op capture callback: only what CompositeBuilder calls.
package core;

public class EmptyRequestBinder implements RequestBinder {
}
