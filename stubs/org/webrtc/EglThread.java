// Stand-in for WebRTC's EGL thread (org.webrtc.EglThread): only what KindDispatcher uses.
package org.webrtc;

public final class EglThread {
    public interface ReleaseMonitor {
        boolean onRelease(EglThread eglThread);
    }

    /** The default release check: the thread may be released. */
    public static boolean b(EglThread eglThread) {
        return true;
    }
}
