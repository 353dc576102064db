// Stand-in for flutter_webrtc's AudioSwitchManager internals: only what AudioFocusListener calls.
package com.cloudwebrtc.webrtc.audio;

public class AudioSwitchManager {
    /** Receives an audio focus change; without WebRTC there is no audio switch to tell. */
    public static void b(int focusChange) {
    }
}
