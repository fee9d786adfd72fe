// Stand-in for the Flutter engine's MethodChannel. A handler is registered on the engine's
// DartExecutor under the channel's name; invokeMethod does nothing, since no Dart side runs to
// answer it.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (messenger instanceof DartExecutor) {
            if (handler == null)
                ((DartExecutor) messenger).channels.remove(name);
            else
                ((DartExecutor) messenger).channels.put(name, handler);
        }
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
