// Stand-in for Google Play services' SafetyNetApi types; not the real library.
package com.google.android.gms.safetynet;

public class SafetyNetApi {

    public abstract static class AttestationResponse {

        public abstract String getJwsResult();
    }
}
