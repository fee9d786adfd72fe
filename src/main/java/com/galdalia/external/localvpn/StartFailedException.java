/*
 * Unchecked start-failure exception, with an enum naming possible failure causes.
 */
package com.galdalia.external.localvpn;

public class StartFailedException extends IllegalStateException {

    public StartFailedException() {
        Cause cause = Cause.UNKNOWN;
    }

    public enum Cause {
        NOT_SET_UP,
        UNKNOWN,
        REVOKED
    }
}
