/*
 * Shows the wallet's balance breakdown from values cached in the "MyReward" shared preferences,
 * and offers a link to the redeem history that can be gated behind an interstitial ad. onCreate
 * binds every view, then initViews fills them: each show method reads preference strings, rounds
 * them to whole numbers, puts the figure into the main_coins string and shrinks its tail. The
 * activity field must be set before initViews, because every AdConfig is built from it. Ads are
 * created only when AdConfig returns a placement id, and they are released in onDestroy.
 */
package com.velritra.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.customfonts.MyTextView_lato_semiBold;
import com.velritra.wallet.utils.AdConfig;

public class BalanceDetailsActivity extends AppCompatActivity {
    AppCompatActivity activity;
    private Toolbar toolbar;
    MyTextView_lato_bold toolbarTitle;
    MyTextView_lato_bold mainBalanceText;
    MyTextView_lato_regular incomeText;
    MyTextView_lato_regular referralIncomeText;
    MyTextView_lato_semiBold totalText;
    MyTextView_lato_semiBold redeemText;
    MyTextView_lato_semiBold availableText;
    SharedPreferences preferences;
    ImageView redeemHistoryIcon;

    private InterstitialAd interstitialAd;
    AdView bannerAdView;
    LinearLayout adContainer;

    private void goBack(View v){
        onBackPressed();
    }
    /**
     * Substitutes the figure for the "sss" placeholder of the main_coins string, then renders the
     * final five characters at 70% size; the figures below use 90%. Any exception is swallowed and
     * leaves the view's existing text. This includes the text being shorter than five characters,
     * which makes the span start negative.
     */
    private void showMainBalance(String points) {
        try {
            String text = getString(R.string.main_coins).replace("sss",points);
            int start = text.length()-5;
            int end = text.length();
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            str.setSpan(new RelativeSizeSpan(0.7f), start, end, 0);
            mainBalanceText.setText(str);
        } catch (Exception e) {}
    }
    private void initViews(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        toolbarTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.balance_details));
        // Preference values are stored as decimal strings and default to "0.00" when missing. For
        // example, Balance "12.6", Bonus "0.00" and RefferalTotal "3.2" sum to 15.8, and
        // Math.round gives 16, which both the headline and the total show. A non-numeric stored
        // value throws NumberFormatException from this line.
        double balanceSum = Double.parseDouble(preferences.getString("Balance", "0.00"))
                + Double.parseDouble(preferences.getString("Bonus", "0.00"))
                + Double.parseDouble(preferences.getString("RefferalTotal", "0.00"));
        showMainBalance(String.valueOf(Math.round(balanceSum)));
        showTotal(String.valueOf(Math.round(balanceSum)));
        showIncome();
        showReferralIncome();
        showRedeem();
        showAvailable();
        redeemHistoryIcon.setOnClickListener(view -> {
            onRedeemClick(view);
        });
        toolbar.setNavigationOnClickListener(view -> {
            goBack(view);
        });
        adContainer = (LinearLayout) findViewById(R.id.adView);
        // The banner loads only when a placement id is configured; otherwise its container is
        // hidden so it takes no space.
        if(new AdConfig(activity).getBannerPlacementId()!=null) {
            loadBannerAd();
        }
        else{
            adContainer.setVisibility(View.GONE);
        }
        // Preloads the interstitial so it can be ready by the time the redeem history icon is
        // tapped.
        if(new AdConfig(activity).getInterstitialPlacementId()!=null) {
            loadInterstitialAd();
        }
    }
    /**
     * The interstitial is shown only when it is loaded, still valid, and AdConfig's interstitial
     * count equals its limit; showing it returns early, and the history then opens from
     * onInterstitialDismissed. When no usable ad exists, a new one is requested if a placement is
     * configured, and the history opens straight away. A ready ad whose count differs from the
     * limit stays unshown, and the history opens directly.
     */
    private void onRedeemClick(View view) {
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
            if(new AdConfig(activity).getInterstitialCount()==new AdConfig(activity).getInterstitialLimit()) {
                interstitialAd.show();
                return;
            }
        }
        else if(new AdConfig(activity).getInterstitialPlacementId()!=null){
            loadInterstitialAd();
        }
        openRedeemHistory();
    }
    private void showTotal(String points) {
        try {
            String text = getString(R.string.main_coins).replace("sss", points);
            int start = text.length() - 5;
            int end = text.length();
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            str.setSpan(new RelativeSizeSpan(0.9f), start, end, 0);
            totalText.setText(str);
        } catch (Exception e) {
        }
    }
    private void showIncome() {
        try {
            // Balance and Bonus are rounded separately before adding, so "10.4" and "5.6" give 10
            // + 6 = 16. Math.round yields a long, so the string round trip through
            // Integer.parseInt throws for values outside the int range; the catch then leaves the
            // view unchanged.
            int mainIncome = Integer.parseInt(String.valueOf(Math.round(Double.parseDouble(preferences.getString("Balance", "0.00"))))) +
                    Integer.parseInt(String.valueOf(Math.round(Double.parseDouble(preferences.getString("Bonus", "0.00")))));
            String text = getString(R.string.main_coins).replace("sss", String.valueOf(mainIncome));
            int start = text.length() - 5;
            int end = text.length();
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            str.setSpan(new RelativeSizeSpan(0.9f), start, end, 0);
            incomeText.setText(str);
        } catch (Exception e) {
        }
    }
    private void showReferralIncome() {
        try {
            String text = getString(R.string.main_coins).replace("sss", String.valueOf(Math.round(Double.parseDouble(preferences.getString("RefferalTotal", "0.00")))));
            int start = text.length() - 5;
            int end = text.length();
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            str.setSpan(new RelativeSizeSpan(0.9f), start, end, 0);
            referralIncomeText.setText(str);
        } catch (Exception e) {
        }
    }
    private void showRedeem() {
        try {
            // Redeemed and invalid amounts together count as spent, so Redeem "50.0" and
            // InvalidBalance "10.0" show as 60.
            int redeem = Integer.parseInt(String.valueOf(Math.round(Double.parseDouble(preferences.getString("Redeem", "0.00")))))+
                    Integer.parseInt(String.valueOf(Math.round(Double.parseDouble(preferences.getString("InvalidBalance", "0.00")))));
            String text = getString(R.string.main_coins).replace("sss", String.valueOf(redeem));
            int start = text.length() - 5;
            int end = text.length();
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            str.setSpan(new RelativeSizeSpan(0.9f), start, end, 0);
            redeemText.setText(str);
        } catch (Exception e) {}
    }
    private void showAvailable() {
        try {
            // AvailableBalance is shown as stored rather than recomputed here. BankActivity writes
            // it as the earned figures minus the spent ones.
            String text = getString(R.string.main_coins).replace("sss", String.valueOf(Math.round(Double.parseDouble(preferences.getString("AvailableBalance", "0.00")))));
            int start = text.length() - 5;
            int end = text.length();
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            str.setSpan(new RelativeSizeSpan(0.9f), start, end, 0);
            availableText.setText(str);
        } catch (Exception e) {
        }
    }
    /**
     * Each call builds a new ad for the configured placement, replaces the field with it and
     * starts loading it. Its listener decides what happens after the ad is displayed.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, new AdConfig(activity).getInterstitialPlacementId());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // After the ad closes, a fresh one is requested for the next tap, and then the
                // history opens, completing the navigation that onRedeemClick deferred.
                if(new AdConfig(activity).getInterstitialPlacementId()!=null) {
                    loadInterstitialAd();
                }
                openRedeemHistory();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }
    private void openRedeemHistory(){
        Intent intent = new Intent(activity, RedeemHistory.class);
        startActivity(intent);
    }
    /**
     * Builds a 50-dp-high banner for the configured placement, adds it to the container and starts
     * loading it.
     */
    public void loadBannerAd() {
        bannerAdView = new AdView(this, new AdConfig(activity).getBannerPlacementId(), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(bannerAdView);
        bannerAdView.loadAd();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_details);

        activity = this;
        preferences = this.getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mainBalanceText = (MyTextView_lato_bold) findViewById(R.id.main_balance_tv);
        incomeText = (MyTextView_lato_regular) findViewById(R.id.tv_income_rs);
        referralIncomeText  =  (MyTextView_lato_regular) findViewById(R.id.tv_refferal_income_rs);
        totalText = (MyTextView_lato_semiBold) findViewById(R.id.tv_total_rs);
        redeemText =  (MyTextView_lato_semiBold) findViewById(R.id.tv_redeem_rs);
        availableText =  (MyTextView_lato_semiBold) findViewById(R.id.tv_available_rs);
        redeemHistoryIcon = (ImageView) findViewById(R.id.redeem_history);
        initViews();
    }
    /**
     * Releases both ad objects before the superclass call; either can be null when its placement
     * id was not configured.
     */
    @Override
    protected void onDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
