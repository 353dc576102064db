// Stand-in for a camera frame: DispatchTask kinds 18+ pass it on.
package frames;

public class FrameData {
}
