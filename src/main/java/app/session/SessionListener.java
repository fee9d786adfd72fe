package app.session;

import app.device.SessionState;

/**
 * Told this device's record (its OS, its rooted flag) whenever it is read.
 */
public interface SessionListener {

    void processOs(SessionState device);
}
