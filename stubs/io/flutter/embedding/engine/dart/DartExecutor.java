// Stand-in for Flutter's engine (io.flutter.embedding.engine.dart.DartExecutor): it plays the Dart
// side. call() and listen() are what Dart code would do; every reply, invoke and event that the app
// sends back is handed to the listener set with setOutput.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();
    private Consumer<String> output = line -> { };

    /** Receives one line for each message that reaches the Dart side. */
    public void setOutput(Consumer<String> output) {
        this.output = output;
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, String method, Object arguments, MethodChannel.Result reply) {
        output.accept(channel + " invoke " + method + " " + arguments);
        // No Dart handler answers invokes here.
        if (reply != null) {
            // This reply comes before send returns, while Flutter delivers the Dart side's answer
            // later, on the platform thread.
            reply.notImplemented();
        }
    }

    /** A method call from the Dart side; an unknown channel is not implemented, as in Flutter. */
    public void call(String channel, String method, Object arguments, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (handler instanceof MethodChannel.MethodCallHandler) {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), result);
        } else {
            result.notImplemented();
        }
    }

    /** The Dart side starts listening on an event channel; returns whether a handler was there. */
    public boolean listen(String channel, Object arguments) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            return false;
        }
        ((EventChannel.StreamHandler) handler).onListen(arguments, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                output.accept(channel + " event " + event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                output.accept(channel + " event error " + errorCode + " " + errorMessage);
            }

            @Override
            public void endOfStream() {
                output.accept(channel + " event end");
            }
        });
        return true;
    }
}
