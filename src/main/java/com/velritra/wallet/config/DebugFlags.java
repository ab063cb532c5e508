package com.velritra.wallet.config;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the attestation check: whether the attestation's signature is valid.
 */
public class DebugFlags {
    @SerializedName("isValidSignature")
    private boolean validSignature;

    public boolean isValidSignature() {
        return validSignature;
    }
}
