// Stand-in for flutter_webrtc's AnyThreadResult: only what ResultDispatcher kind 2 calls.
package com.cloudwebrtc.webrtc.utils;

import io.flutter.plugin.common.MethodChannel;

public final class AnyThreadResult {
    public MethodChannel.Result result;

    public static void a(AnyThreadResult target, String code, String message, Object details) {
        target.result.error(code, message, details);
    }
}
