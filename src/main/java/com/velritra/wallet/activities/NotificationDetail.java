/*
 * Shows one message taken from its Intent extras (title, message, date and an optional answer) and
 * marks its (notification_id, type) row read in the local database. It adds a banner ad when a
 * banner id is configured. On creation it first asks Notification to show the shared interstitial,
 * which depends on static state set in Notification's onCreate.
 */
package com.velritra.wallet.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velritra.wallet.R;
import com.velritra.wallet.database.EarnMoneyDbHelper;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_light;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.utils.AdConfig;

public class NotificationDetail extends AppCompatActivity {
    MyTextView_lato_regular messageText;
    MyTextView_lato_bold titleText;
    MyTextView_lato_light dateText;
    EarnMoneyDbHelper notificationDb;
    AppCompatActivity activity;
    AdView adView;
    LinearLayout adContainer;
    private Toolbar toolbar;
    private LinearLayout answerLayout;
    private MyTextView_lato_regular answerText;

    /**
     * Builds a new banner each call and appends it to adContainer. It is called once, from
     * onCreate, when a banner id exists.
     */
    public void showBannerAd() {
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(new AdConfig(activity).getBannerAdUnitId());

        adContainer.addView(adView);

        // Request for ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("").build();     // Load the banner ad.
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        // Runs before activity is set here. showInterstitial uses Notification's own static
        // activity, not this one.
        Notification.showInterstitial();
        // Must come before notificationDb and the banner, which are both built from it.
        activity = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        notificationDb = new EarnMoneyDbHelper(activity);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold pageTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        pageTitle.setText(getString(R.string.message));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        messageText = (MyTextView_lato_regular) findViewById(R.id.notification_msg);
        titleText = (MyTextView_lato_bold) findViewById(R.id.notification_title);
        dateText = (MyTextView_lato_light) findViewById(R.id.notification_date);
        answerLayout = (LinearLayout) findViewById(R.id.answer_layout);
        answerText = (MyTextView_lato_regular) findViewById(R.id.notification_answer);
        messageText.setText(getIntent().getStringExtra("msg"));
        titleText.setText(getIntent().getStringExtra("title"));
        dateText.setText(getIntent().getStringExtra("date"));
        // Missing id or type extras default to 0. The row is marked read only when its status is
        // 0, so reopening an item already read writes nothing.
        if (notificationDb.getReadStatus(getIntent().getIntExtra("notification_id", 0), getIntent().getIntExtra("type", 0)) == 0)
            notificationDb.markNotificationRead(getIntent().getIntExtra("notification_id", 0), getIntent().getIntExtra("type", 0));
        // The section depends only on whether the extra is present. An empty answer extra still
        // shows it.
        if (getIntent().hasExtra("answer")) {
            answerLayout.setVisibility(View.VISIBLE);
            answerText.setText(getIntent().getStringExtra("answer"));
        } else
            answerLayout.setVisibility(View.GONE);
        // Found before showBannerAd, which adds the banner into it. It is hidden when no banner id
        // is configured.
        adContainer = (LinearLayout) findViewById(R.id.adView);
        if (new AdConfig(activity).getBannerAdUnitId() != null) {
            showBannerAd();
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

}
