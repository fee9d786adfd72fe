// Stand-in for Google Play services SafetyNet (not served): Play services is not on this device,
// so every attestation fails.
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {
    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
