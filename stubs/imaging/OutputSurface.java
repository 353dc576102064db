// Stand-in for CameraX's output surface (packed name): DispatchTask kinds 8 and 10 pass it on.
package imaging;

public class OutputSurface {
}
