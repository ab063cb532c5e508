/*
 * Builder-style checker: with creates an instance, setDeepCheck optionally turns on the file scan,
 * and detect reports synchronously on the calling thread. Because || and && short-circuit, the
 * Build property test runs first, and the file scan runs only when that test found nothing and
 * deep check is on.
 */
package com.velritra.wallet.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Checks the device's build properties (and, with the deep check, the emulator's own files) for
 * signs of an emulator, and reports the result to a callback.
 */
public class EmulatorDetector {

    public interface EmulatorCallback {
        void onResult(boolean isEmulator);
    }

    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props"
    };

    private boolean deepCheck;

    /**
     * The context argument is neither used nor stored.
     */
    private EmulatorDetector(Context context) {
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector setDeepCheck(boolean deepCheck) {
        this.deepCheck = deepCheck;
        return this;
    }

    public void detect(EmulatorCallback callback) {
        // Example: on a device whose build fields match none of the tests, the result is false
        // unless deep check is on and one of the listed paths exists.
        callback.onResult(checkBuild() || (deepCheck && checkFiles()));
    }

    private boolean checkBuild() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    private boolean checkFiles() {
        for (String path : EMULATOR_FILES) {
            // Returns at the first path that exists, so the later paths are not checked.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
