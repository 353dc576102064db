// Stand-in for a camera frame (packed name): DispatchTask kinds 18+ pass it on.
package frames;

public class FrameData {
}
