// Stand-in for WebRTC's VideoFrame: only the types DispatchTask kind 16 names.
package org.webrtc;

public class VideoFrame {
    public interface I420Buffer {
    }
}
