/*
 * Stores a bonus flag and finishes at once without showing a layout: "IsBonus" is set to true and
 * the "OfferId" extra (0 when absent) goes into the "MyReward" preferences.
 */
package com.velritra.wallet.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BonusUpdateActivity extends AppCompatActivity {

    AppCompatActivity activity;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        preferences = getSharedPreferences("MyReward", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IsBonus", true);
        editor.putInt("offerId", getIntent().getIntExtra("OfferId", 0));
        // commit writes synchronously, so both values are saved before finish closes the screen.
        editor.commit();
        finish();
    }
}
