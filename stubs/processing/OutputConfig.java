// Stand-in for CameraX's output config: DispatchTask kind 9 passes it on.
package processing;

public class OutputConfig {
}
