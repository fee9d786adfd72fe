// Stand-in for Google Play services SafetyNet (not served): the attestation answer; the
// stand-in's attestations fail, so none is ever made.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    class AttestationResponse {
        public String getJwsResult() {
            return null;
        }
    }
}
