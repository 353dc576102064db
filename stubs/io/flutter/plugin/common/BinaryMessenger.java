// Stand-in for Flutter's engine (io.flutter.plugin.common.BinaryMessenger): the link between the
// app's channels and the Dart side, carrying calls, replies, invokes and events as plain values.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers the channel's handler: a MethodChannel.MethodCallHandler or an EventChannel.StreamHandler; null removes it. */
    void setMessageHandler(String channel, Object handler);

    /** Sends a message from the app to the Dart side; reply, if any, gets the Dart side's answer. */
    void send(String channel, String method, Object arguments, MethodChannel.Result reply);
}
