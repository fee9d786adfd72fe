// Stand-in for the Flutter engine's DartExecutor. There is no Dart VM: it is the messenger the
// app's MethodChannels register on, and whoever plays the Dart side (the start runner, the tests)
// hands a registered channel a MethodCall through callChannel. What native sends to Dart is
// dropped.
package io.flutter.embedding.engine.dart;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    public final Map<String, MethodChannel.MethodCallHandler> channels = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** Plays Dart: hands the handler registered under channel the call. */
    public boolean callChannel(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = channels.get(channel);
        if (handler == null)
            return false;
        handler.onMethodCall(call, result);
        return true;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
    }
}
