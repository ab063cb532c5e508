// Stand-in for Google Play services' SafetyNet client: attestation always fails with the API
// exception, so no attestation result is ever sent on; not the real library.
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class SafetyNetClient {

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        return new Task<>(null, new ApiException("SafetyNet is not available in the stand-in"));
    }
}
