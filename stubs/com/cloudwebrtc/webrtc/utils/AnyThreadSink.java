// Stand-in for flutter_webrtc's AnyThreadSink: only what ResultDispatcher kind 3 calls.
package com.cloudwebrtc.webrtc.utils;

import io.flutter.plugin.common.EventChannel;

public final class AnyThreadSink {
    public EventChannel.EventSink sink;

    public static void b(AnyThreadSink target, String code, String message, Object details) {
        target.sink.error(code, message, details);
    }
}
