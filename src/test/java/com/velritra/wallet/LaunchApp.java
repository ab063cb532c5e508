package com.velritra.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.velritra.wallet.activities.StartActivity;

import org.junit.Test;

/**
 * The start command (see README): launches the launcher against the stand-in server, lets it route,
 * and prints the screen that is showing with its texts. Not part of the normal test run.
 */
public class LaunchApp extends WalletTest {

    @Test
    public void run() {
        Activity screen = launch(StartActivity.class);
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || !dialogText().isEmpty());
        Activity showing = screen;
        while (showing.isFinishing() && shadowOf(showing).peekNextStartedActivity() != null) {
            showing = follow(showing);
        }
        System.out.println("Showing: " + showing.getClass().getSimpleName());
        System.out.println("Texts: " + texts(showing.getWindow().getDecorView()));
        System.out.println("Dialog: " + dialogText());
    }
}
