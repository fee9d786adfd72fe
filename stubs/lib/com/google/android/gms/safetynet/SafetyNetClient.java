// Stand-in for Google Play services SafetyNet (not served): an attestation fails at once.
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;

public class SafetyNetClient {
    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        return Task.failed(new IllegalStateException("Google Play services is not available"));
    }
}
