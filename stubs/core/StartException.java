// Stand-in for CameraX's surface-closed exception: only what ListStarter uses.
package core;

public class StartException extends Exception {
    public StartException(String message) {
        super(message);
    }
}
