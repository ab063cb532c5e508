/*
 * Shows two switches bound to the show_quiz_dialog and show_share_dialog booleans in the
 * "MyReward" preferences, the same file ReleasePayment uses. onCreate sets up the toolbar and
 * calls MainActivity.showInterstitialIfNeeded, then bindSwitches loads each switch from its key,
 * false when unset, before attaching listeners. Each toggle commits the new value immediately.
 */
package com.velritra.wallet.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MySwitch_Roboto_medium;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;

public class Settings extends AppCompatActivity {

    private Toolbar toolbar;
    private MySwitch_Roboto_medium quizSwitch, shareSwitch;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        preferences = Settings.this.getSharedPreferences("MyReward", Context.MODE_PRIVATE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        ((MyTextView_lato_bold) findViewById(R.id.toolbar_title)).setText(getString(R.string.action_settings));

        toolbar.setNavigationOnClickListener(view -> {
            onBackClicked(view);
        });

        // Static call made on each creation of this screen, before the switches are bound.
        MainActivity.showInterstitialIfNeeded();
        bindSwitches();
    }

    private void bindSwitches(){
        quizSwitch = (MySwitch_Roboto_medium) findViewById(R.id.quiz_action_switch);
        shareSwitch = (MySwitch_Roboto_medium) findViewById(R.id.share_action_switch);
        // Initial states are set before the listeners are attached, so loading them writes nothing
        // back to preferences.
        if(preferences.getBoolean("show_quiz_dialog",false)){
            quizSwitch.setChecked(true);
        }else {
            quizSwitch.setChecked(false);
        }
        if(preferences.getBoolean("show_share_dialog",false)){
            shareSwitch.setChecked(true);
        }else {
            shareSwitch.setChecked(false);
        }
        quizSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onQuizSwitchChanged(buttonView, isChecked);
        });
        shareSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onShareSwitchChanged(buttonView, isChecked);
        });

    }

    /**
     * Both branches store isChecked itself under show_quiz_dialog, and commit writes it
     * synchronously.
     */
    private void onQuizSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor;
        if(isChecked){
            editor = preferences.edit();
            editor.putBoolean("show_quiz_dialog",true);
        }else {
            editor = preferences.edit();
            editor.putBoolean("show_quiz_dialog",false);
        }
        editor.commit();
    }

    /**
     * Same pattern as the quiz switch, for show_share_dialog.
     */
    private void onShareSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor;
        if(isChecked){
            editor = preferences.edit();
            editor.putBoolean("show_share_dialog",true);
        }else {
            editor = preferences.edit();
            editor.putBoolean("show_share_dialog",false);
        }
        editor.commit();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }
}
