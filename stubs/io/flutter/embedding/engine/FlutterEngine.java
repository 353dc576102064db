// Stand-in for Flutter's engine (io.flutter.embedding.engine.FlutterEngine): holds the Dart side's executor.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public final class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
