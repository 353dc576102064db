// Stand-in for a flutter_webrtc merged runnable (packed name): only the constructor DispatchTask kind 13 calls.
package com.cloudwebrtc.webrtc.utils;

public final class a_2 implements Runnable {
    public final int kind;
    public final Object target;

    public a_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
    }
}
