package com.velritra.wallet.config;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a SafetyNet attestation: basic integrity and CTS profile match of the device.
 */
public class FeatureFlags {
    @SerializedName("basicIntegrity")
    private boolean basicIntegrity;
    @SerializedName("ctsProfileMatch")
    private boolean ctsProfileMatch;

    public boolean isBasicIntegrity() {
        return basicIntegrity;
    }

    public boolean isCtsProfileMatch() {
        return ctsProfileMatch;
    }
}
