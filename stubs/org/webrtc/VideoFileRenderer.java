// Stand-in for WebRTC's VideoFileRenderer: only what DispatchTask kind 16 calls.
package org.webrtc;

public class VideoFileRenderer {
    public static void d(VideoFileRenderer renderer, VideoFrame.I420Buffer buffer, VideoFrame frame) {
    }
}
