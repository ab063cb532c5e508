package com.velritra.wallet.countdownview.core;

/**
 * Told when a CountDownView reaches zero.
 */
public interface CountDownListener {
    void onTimeout();
}
