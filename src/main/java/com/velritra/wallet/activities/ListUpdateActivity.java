/*
 * Sets up no layout: it sets isItemRemove in MyReward, writes the stored position back (0 if
 * unset), returns RESULT_OK with Data set to "Success" on its own intent, and finishes at once.
 */
package com.velritra.wallet.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ListUpdateActivity extends AppCompatActivity {
    SharedPreferences prefs;
    AppCompatActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity =this;
        prefs = getSharedPreferences("MyReward", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isItemRemove",true);
        editor.putInt("position",prefs.getInt("position",0));
        editor.commit();

        Intent data = getIntent();
        data.putExtra("Data","Success");
        setResult(RESULT_OK,data);
        finish();
    }
}
