/*
 * Holds the WindowManager whose default-display refresh rate VsyncFrameCallback reads, plus a
 * static instance slot and an empty vsync delegate.
 */
package app.vsync;

import android.view.WindowManager;

import io.flutter.embedding.engine.FlutterJNI;

public class VsyncDisplay {

    public static VsyncDisplay instance;
    public final WindowManager windowManager;
    public final FlutterJNI.AsyncWaitForVsyncDelegate listener = new FlutterJNI.AsyncWaitForVsyncDelegate() {};

    public VsyncDisplay(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

}
