// Stand-in for a camera frame converter: only what DispatchTask kinds 18+ call; the frame passes through.
package convert;

import frames.FrameData;

public class ImageConverter {
    public static Object convert(FrameData frame) {
        return frame;
    }
}
