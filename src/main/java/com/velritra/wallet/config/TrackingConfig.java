package com.velritra.wallet.config;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of the attestation check: the signed attestation (JWS) to verify.
 */
public class TrackingConfig {
    @SerializedName("signedAttestation")
    private String signedAttestation;

    public void setSignedAttestation(String signedAttestation) {
        this.signedAttestation = signedAttestation;
    }
}
