// Stand-in for the Flutter engine's FlutterJNI, its bridge to the native engine. There is no native
// engine here: the calls into it do nothing.
package io.flutter.embedding.engine;

import java.nio.ByteBuffer;

public class FlutterJNI {
    public static void nativeOnVsync(long frameTimeNanos, long frameTargetTimeNanos, long cookie) {
    }

    public void dispatchEmptyPlatformMessage(String channel, int responseId) {
    }

    public void dispatchPlatformMessage(String channel, ByteBuffer message, int position, int responseId) {
    }

    public void invokePlatformMessageEmptyResponseCallback(int responseId) {
    }

    public void invokePlatformMessageResponseCallback(int responseId, ByteBuffer message, int position) {
    }

    public interface AsyncWaitForVsyncDelegate {
    }
}
