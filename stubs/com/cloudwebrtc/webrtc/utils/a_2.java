// Stand-in for a flutter_webrtc merged runnable: only the constructor DispatchTask kind 13 calls.
package com.cloudwebrtc.webrtc.utils;

public final class a_2 implements Runnable {
    public a_2(int kind, Object target) {
    }

    @Override
    public void run() {
    }
}
