package security.pinning;

import app.rules.Check;

/**
 * Builds the certificate-pinning check for the current network.
 */
public interface PinningCheck {

    Check buildResult(boolean isPinning);
}
