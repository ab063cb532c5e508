/*
 * A text view counting down from the time set with setInitialTime, updating about once a second
 * through a CountDownTimer and calling its listener once at zero. start cancels any current timer
 * and begins again from initialTime, not from the time still shown, and stop cancels without
 * calling the listener.
 */
package com.velritra.wallet.countdownview.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velritra.wallet.countdownview.core.CountDownListener;

import java.util.Locale;

/**
 * Shows the time left as mm:ss, one tick a second, and tells its listener when it reaches zero.
 */
public class CountDownView extends TextView {
    private CountDownListener listener;
    private CountDownTimer timer;
    private long initialTime;
    private boolean running;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void setInitialTime(long millis) {
        initialTime = millis;
        show(millis);
    }

    public void start() {
        stop();
        running = true;
        timer = new CountDownTimer(initialTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                running = false;
                show(0);
                if (listener != null) {
                    listener.onTimeout();
                }
            }
        }.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    private void show(long millis) {
        // Rounds up to whole seconds, so 1500 ms shows 00:02 and 1 ms shows 00:01, reaching 00:00
        // only at zero; 125000 ms is 125 s, shown as 02:05.
        long seconds = (millis + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
