package com.velritra.wallet.config;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a SafetyNet attestation: basic integrity and CTS profile match of the device.
 */
public class FeatureFlags {
    @SerializedName("basicIntegrity")
    private boolean visible;
    @SerializedName("ctsProfileMatch")
    private boolean enabled;

    public boolean isBasicIntegrity() {
        return visible;
    }

    public boolean isCtsProfileMatch() {
        return enabled;
    }
}
