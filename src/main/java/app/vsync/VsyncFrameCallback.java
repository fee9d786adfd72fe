/*
 * Choreographer frame callback that forwards each frame time to the Flutter engine through
 * nativeOnVsync, tagged with its cookie. The target time is the frame time plus one refresh period
 * of the owner's default display.
 */
package app.vsync;

import android.view.Choreographer;

import io.flutter.embedding.engine.FlutterJNI;

public class VsyncFrameCallback implements Choreographer.FrameCallback {

    public final VsyncDisplay owner;
    public final long cookie;

    public VsyncFrameCallback(VsyncDisplay owner, long cookie) {
        this.owner = owner;
        this.cookie = cookie;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        double refreshRate = owner.windowManager.getDefaultDisplay().getRefreshRate();
        // Example: a 60 Hz display gives 1e9 / 60, which is truncated to 16666666 ns.
        long refreshPeriodNanos = (long) (1000000000.0 / refreshRate);
        FlutterJNI.nativeOnVsync(frameTimeNanos, frameTimeNanos + refreshPeriodNanos, cookie);
    }

}
