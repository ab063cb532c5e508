package com.velritra.wallet.dialog;

/**
 * Asked by the host on a back press: true means the screen handled the back press itself.
 */
public interface BackPressHandler {

    boolean handleBackPress();
}
