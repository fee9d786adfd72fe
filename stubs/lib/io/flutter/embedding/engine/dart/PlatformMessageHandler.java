// Stand-in for the Flutter engine's PlatformMessageHandler (what the engine hands Dart's messages
// to). No engine calls it here, so it declares nothing.
package io.flutter.embedding.engine.dart;

public interface PlatformMessageHandler {
}
