/*
 * Hosts the main pages in one container, starting with the dashboard, and switches them from the
 * toolbar menu; other menu items and the notification button start separate activities. onCreate
 * stores this instance, the title view and the notification button in static fields, so static
 * helpers and other classes can reach them. updateUserName writes the stored name into the title,
 * and showInterstitialIfNeeded shows a preloaded interstitial when the ad counter equals its
 * limit; that ad loads only if a placement id is configured and reloads on each dismissal. Back
 * goes first to a page that handles it, otherwise to an exit dialog.
 */
package com.velritra.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.dialog.BackPressHandler;
import com.velritra.wallet.dialogs.ExitDialog;
import com.velritra.wallet.fragments.AboutUsFragment;
import com.velritra.wallet.fragments.DashboardFragment;
import com.velritra.wallet.fragments.DeviceFragment;
import com.velritra.wallet.fragments.EarningHistoryFragment;
import com.velritra.wallet.fragments.PaymentProofFragment;
import com.velritra.wallet.fragments.PolicyFragment;
import com.velritra.wallet.fragments.TermsFragment;
import com.velritra.wallet.utils.AdConfig;

/**
 * The home screen: shows the dashboard first, reaches the other pages from the toolbar menu, and
 * holds the notification button that the dashboard's tooltip points at.
 */
public class MainActivity extends AppCompatActivity {

    /** The notification button; the dashboard anchors its new-notification tooltip to it. */
    public static View fab;

    /**
     * The static helpers reach preferences and AdConfig through this instance; before onCreate
     * they do nothing, because their own null checks fail first.
     */
    private static MainActivity activity;
    private static MyTextView_lato_bold toolbarTitle;
    /**
     * Stays null when no placement id is configured, and then showInterstitialIfNeeded never shows
     * anything.
     */
    private static InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        toolbarTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        // Runs after toolbarTitle is assigned; called earlier, its null check would skip the
        // update.
        updateUserName();
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> startActivity(new Intent(this, Notification.class)));
        // A null placement id skips ad loading altogether.
        if (new AdConfig(this).getInterstitialPlacementId() != null) {
            loadInterstitial();
        }
        showFragment(new DashboardFragment());
    }

    private void showFragment(Fragment fragment) {
        // replace without addToBackStack leaves one page in the container and records no back
        // stack, so switching pages cannot be undone with Back.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private static void loadInterstitial() {
        // A new ad object is built on every load, with the placement id read again from AdConfig.
        interstitialAd = new InterstitialAd(activity, new AdConfig(activity).getInterstitialPlacementId());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissing an ad starts loading the next one, so a fresh ad can be ready the
                // next time the limit is reached.
                loadInterstitial();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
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

    /**
     * Shows the loaded interstitial when the ad count of AdConfig reaches its limit.
     */
    public static void showInterstitialIfNeeded() {
        // All conditions must hold: the ad exists, has loaded, is not invalidated and the count
        // equals the limit exactly; with limit 3 it shows at count 3 but not at 2 or 4.
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()
                && new AdConfig(activity).getInterstitialCount() == new AdConfig(activity).getInterstitialLimit()) {
            interstitialAd.show();
        }
    }

    /**
     * Shows the stored user name in the toolbar.
     */
    public static void updateUserName() {
        if (toolbarTitle != null) {
            // Falls back to the app name while no "Name" is stored in "MyReward".
            toolbarTitle.setText(activity.getSharedPreferences("MyReward", Context.MODE_PRIVATE)
                    .getString("Name", activity.getString(R.string.app_name)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Page items swap the fragment inside this activity, the later items start their own
        // activities, and unknown ids go to the superclass.
        if (id == R.id.nav_home) {
            showFragment(new DashboardFragment());
        } else if (id == R.id.nav_devices) {
            showFragment(new DeviceFragment());
        } else if (id == R.id.nav_earning_history) {
            showFragment(new EarningHistoryFragment());
        } else if (id == R.id.nav_payment_proof) {
            showFragment(new PaymentProofFragment());
        } else if (id == R.id.nav_about_us) {
            showFragment(new AboutUsFragment());
        } else if (id == R.id.nav_privacy_policy) {
            showFragment(new PolicyFragment());
        } else if (id == R.id.nav_terms) {
            showFragment(new TermsFragment());
        } else if (id == R.id.nav_play_task) {
            startActivity(new Intent(this, PlayTaskActivity.class));
        } else if (id == R.id.nav_ipl) {
            startActivity(new Intent(this, IPLActivity.class));
        } else if (id == R.id.nav_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(this, Settings.class));
        } else if (id == R.id.nav_notifications) {
            startActivity(new Intent(this, Notification.class));
        } else if (id == R.id.nav_uninstall) {
            startActivity(new Intent(this, UnInstallActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The page shown in the container; null before the first committed transaction has run,
        // which fails the instanceof test.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // A web page steps back through its own history first.
        if (current instanceof BackPressHandler && ((BackPressHandler) current).handleBackPress()) {
            return;
        }
        // super.onBackPressed is never called, so Back alone never closes this activity; the exit
        // dialog takes over.
        ExitDialog exitDialog = new ExitDialog(this, getString(R.string.exit_message));
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            exitDialog.show();
        }
    }
}
