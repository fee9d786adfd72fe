// Stand-in for the Flutter engine's DartExecutor. There is no Dart VM: it is the messenger the
// app's MethodChannels register on, and whoever plays the Dart side (the start runner, the tests)
// hands a registered channel a MethodCall through callChannel and reads what native invoked.
package io.flutter.embedding.engine.dart;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    public final Map<String, MethodChannel.MethodCallHandler> channels = new HashMap<>();
    public final Map<String, BinaryMessageHandler> messageHandlers = new HashMap<>();
    /** Calls that native code made to Dart (channel, call), in order. */
    public final List<Object[]> invoked = new ArrayList<>();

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
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        invoked.add(new Object[]{channel, message});
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null)
            messageHandlers.remove(channel);
        else
            messageHandlers.put(channel, handler);
    }
}
