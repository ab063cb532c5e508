package com.velritra.wallet.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Has no screen of its own: opening it records isvisitSuccess and the visit's time (last_timing) in the shared "MyReward" preferences
 * and closes at once.
 */
public class VisitUpdateActivity extends AppCompatActivity {
    AppCompatActivity activity;
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        prefs = getSharedPreferences("MyReward", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isvisitSuccess", true);
        editor.putLong("last_timing", System.currentTimeMillis());
        editor.commit();
        finish();
    }
}
