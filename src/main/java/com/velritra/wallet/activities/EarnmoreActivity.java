/*
 * Shows the user's referral code, read from the "MyReward" preferences, and lets them copy it or
 * share it. onCreate opens the preferences and finds the views before calling setupViews, which
 * depends on both being set. The copy and share handlers each read the code from the preferences
 * again when clicked, falling back to "0" when none is stored.
 */
package com.velritra.wallet.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_semiBold;

public class EarnmoreActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private AppCompatActivity context;
    private SharedPreferences preferences;

    private AppCompatButton inviteButton;

    MyTextView_lato_semiBold referralCodeText;
    LinearLayout copyLayout;

     /**
      * Sets the toolbar title and wires the two click handlers. It must run only after onCreate
      * has assigned toolbar, referralCodeText, inviteButton, copyLayout and preferences.
      */
     private void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold mTitle = findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.invite_friends));
        referralCodeText.setText(preferences.getString("ReferralCode","0"));

        inviteButton.setOnClickListener(v -> shareReferralCode(v));
        copyLayout.setOnClickListener(v -> copyReferralCode(v));
    }
     /**
      * Puts the code on the clipboard as plain text, then confirms with a short toast.
      */
     private void copyReferralCode(View view) {
         ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
         ClipData clip = ClipData.newPlainText("Refferal code", preferences.getString("ReferralCode","0"));
         clipboard.setPrimaryClip(clip);
         Toast.makeText(context,getString(R.string.copied),Toast.LENGTH_SHORT).show();
     }

     /**
      * Replaces every "ccc" in the invite text with the code, so code AB12 turns "Use ccc" into
      * "Use AB12". It then opens a chooser listing any app that accepts plain text.
      */
     private void shareReferralCode(View view) {
         String shareText=getString(R.string.invite_text).replace("ccc",preferences.getString("ReferralCode","0"));
         Intent sendIntent = new Intent();
         sendIntent.setAction(Intent.ACTION_SEND);
         sendIntent.setType("text/plain");
         sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
         startActivity(Intent.createChooser(sendIntent, "Share via"));
     }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earnmore);
        context = this;
        preferences = getSharedPreferences("MyReward", MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        inviteButton = findViewById(R.id.invite_btn);
        referralCodeText=findViewById(R.id.referral_code);
        copyLayout=findViewById(R.id.img_copy);

        setupViews();

        // The back arrow behaves like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
