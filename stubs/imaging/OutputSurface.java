// Stand-in for CameraX's output surface: DispatchTask kinds 8 and 10 pass it on.
package imaging;

public class OutputSurface {
}
