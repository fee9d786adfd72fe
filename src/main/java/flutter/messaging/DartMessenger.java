/*
 * Passes binary messages from Java to Dart over FlutterJNI. send dispatches a message on a
 * channel; when a callback is given, it tags the message with a fresh reply id and stores the
 * callback in pendingReplies under that id. setMessageHandler keeps one handler per channel.
 * PlatformReply holds the id of one incoming message and sends at most one response for it through
 * the same JNI object.
 */
package flutter.messaging;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.dart.PlatformMessageHandler;
import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DartMessenger implements BinaryMessenger, PlatformMessageHandler {
    public final FlutterJNI flutterJni;
    public final Map<String, BinaryMessenger.BinaryMessageHandler> messageHandlers;
    /**
     * Starts at 1 because 0 means no reply is expected; each send with a callback takes the
     * current value and then increments it.
     */
    public int nextMessageId = 1;
    public final Map<Integer, BinaryMessenger.BinaryReply> pendingReplies;

    public DartMessenger(FlutterJNI flutterJNI) {
        this.flutterJni = flutterJNI;
        this.messageHandlers = new HashMap<>();
        this.pendingReplies = new HashMap<>();
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryMessenger.BinaryReply callback) {
        // Reply id 0 is used when no reply is expected
        int replyId = 0;
        if (callback != null) {
            replyId = this.nextMessageId;
            this.nextMessageId = replyId + 1;
            this.pendingReplies.put(replyId, callback);
        }
        if (message == null) {
            this.flutterJni.dispatchEmptyPlatformMessage(channel, replyId);
        } else {
            // The buffer's current position is passed as the byte count, so the data to send must
            // lie before that position.
            this.flutterJni.dispatchPlatformMessage(channel, message, message.position(), replyId);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessenger.BinaryMessageHandler handler) {
        // A null handler unregisters the channel; registering a new handler replaces the earlier
        // one.
        if (handler == null) {
            this.messageHandlers.remove(channel);
        } else {
            this.messageHandlers.put(channel, handler);
        }
    }

    public static class PlatformReply implements BinaryMessenger.BinaryReply {
        public final FlutterJNI flutterJni;
        public final int replyId;
        public final AtomicBoolean replied = new AtomicBoolean(false);

        public PlatformReply(FlutterJNI flutterJNI, int replyId) {
            this.flutterJni = flutterJNI;
            this.replyId = replyId;
        }

        @Override
        public void reply(ByteBuffer reply) {
            // getAndSet marks the reply as used atomically, so a second call throws even from
            // another thread. A null reply sends an empty response instead.
            if (this.replied.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            } else if (reply == null) {
                this.flutterJni.invokePlatformMessageEmptyResponseCallback(this.replyId);
            } else {
                this.flutterJni.invokePlatformMessageResponseCallback(this.replyId, reply, reply.position());
            }
        }
    }
}
