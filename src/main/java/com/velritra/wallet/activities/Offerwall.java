/*
 * Shows a list of earning offers fetched from a server and keeps a rewarded video ad loaded
 * alongside it. onCreate binds the views, creates the shared static ad and posts a refresh that
 * runs loadOffers. loadOffers encrypts device identifiers from the "MyReward" preferences, sends
 * them, decrypts the reply and refills the two lists that the adapter shares. Each offer is
 * checked against installed packages and recorded in the local task store, and stored open tasks
 * become extra rows. A reward from the ad calls requestVideoReward, which reloads the list on
 * success, and the "isItemRemove" flag asks for a reload on resume.
 */
package com.velritra.wallet.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.velritra.wallet.R;
import com.velritra.wallet.adapters.OfferAdapter;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.database.AppOffer;
import com.velritra.wallet.database.EarnMoneyDbHelper;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.model.Booking;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.service.InstallService;
import com.velritra.wallet.utils.AdConfig;
import com.velritra.wallet.utils.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the swipe-to-refresh listener and the rewarded-ad listener itself, so gestures and ad
 * events arrive as the override methods below.
 */
public class Offerwall extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, RewardedVideoAdListener {

    /**
     * Set to this activity in onCreate before anything else uses it, because the API factory,
     * database helper, network checker, crypto calls and AdConfig all take it.
     */
    AppCompatActivity context;

    /**
     * Passed by reference to OfferAdapter in setupViews; loadOffers clears and refills this same
     * list in place and then notifies the adapter, so the field is never reassigned.
     */
    ArrayList<Booking> offers = new ArrayList<>();
    /**
     * Holds the "Vid" of each server offer whose OfferAction is not 1, so its positions do not
     * line up with offers, which also holds action-1 offers and task rows.
     */
    ArrayList<Integer> offerVids = new ArrayList<>();
    RecyclerView recyclerView;
    OfferAdapter offerAdapter;
    MyTextView_lato_regular noDataText;
    LinearLayoutCompat noDataLayout;
    LinearLayoutCompat listLayout;
    ProgressBar progressBar;
    private Toolbar toolbar;
    NetworkChecker networkUtils;
    EarnMoneyDbHelper taskStore;
    /**
     * Its spinner doubles as the loading indicator in showLoading and hideLoading, not only for
     * the pull gesture.
     */
    private SwipeRefreshLayout swipeRefresh;
    private ApiInterface apiInterface;
    /**
     * The "MyReward" preferences, which carry the request identifiers, the block flag and message,
     * and the reload flags this screen reads and writes.
     */
    SharedPreferences prefs;

    static String waitMessage = "Wait for second video ad is loading....";


    /**
     * GeneralDialog gets a transparent window background and no title; it is shown only when the
     * activity is not finishing, because network callbacks can arrive after the user has left.
     */
    private void showMessageDialog(String message) {
        GeneralDialog generalDialog = new GeneralDialog(context, message, getString(R.string.ok), 0);
        generalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        generalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (!isFinishing())
            generalDialog.show();
    }

    /**
     * Compares each running service's class name with the fully qualified name of serviceClass;
     * Integer.MAX_VALUE asks for the list without a size limit.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * The result depends only on whether getPackageInfo throws NameNotFoundException; the
     * GET_ACTIVITIES flag affects only the info that is discarded.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private final String placeholder = "♣♣♣♣Fb♣♣♣♣";

    /**
     * Static so that tryShowRewardedAd can be called without an instance; onCreate replaces it,
     * and onPause, onResume and onDestroy use it without a null check because onCreate has set it
     * first.
     */
    private static RewardedVideoAd rewardedAd;

    /**
     * Returns false only when rewardedAd exists and isLoaded() passes, after calling show() on it.
     * It returns true in every other case, including before any ad was created, so callers read
     * true as "no ad was shown".
     */
    public static boolean tryShowRewardedAd() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();
            return false;
        } else {
            return true;
        }
    }

    private void loadRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is set before loadAd, so the load result reaches this activity's callbacks.
        rewardedAd.setRewardedVideoAdListener(this);
        loadAdRequest();

    }

    private void loadAdRequest() {
        // Each call starts a new load with the ad unit id from AdConfig and a fresh request; it
        // runs on create, after a failed load and after the ad is closed.
        rewardedAd.loadAd(new AdConfig(context).getRewardedAdUnitId(),
                new AdRequest.Builder().build());
    }


    /**
     * Must run after onCreate has bound the view fields and prefs, all of which it uses.
     */
    private void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar title is blanked so that only the custom toolbar_title text is shown.
        getSupportActionBar().setTitle("");

        ((MyTextView_lato_bold) findViewById(R.id.toolbar_title)).setText(getString(R.string.hot_offerwall));

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        offerAdapter = new OfferAdapter(context, offers, offerVids);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(offerAdapter);
        // Posting defers the first load until the refresh layout is attached, so setRefreshing can
        // show its spinner.
        swipeRefresh.post(() -> refreshOffers()
        );
        // commit writes synchronously, so "isActivityLeave" is already false when the first load
        // starts.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isActivityLeave", false);
        editor.commit();
    }

    /**
     * Rebuilds offers and offerVids from the server, or shows the block, network or error text in
     * the no-data layout instead.
     */
    private void loadOffers() {

        // A blocked user gets the stored "BlockMessage", or the block string when none is stored,
        // and no request is sent.
        if (prefs.getBoolean("IsBlock", false)) {
            hideLoading();
            listLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText(prefs.getString("BlockMessage", getString(R.string.block)));
        } else {
            // Clearing "isItemRemove" stops onResume from reloading again until the flag is set
            // once more; the blocked branch above leaves it unchanged.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isItemRemove", false);
            editor.commit();
            showLoading();

            // The rows are emptied and the adapter is told before the request, so stale offers
            // disappear while the spinner shows.
            offers.clear();
            offerVids.clear();
            offerAdapter.notifyDataSetChanged();

            if (networkUtils.isNetworkAvailable()) {
                // Missing identifiers are sent as 0 or an empty string, the getInt and getString
                // defaults.
                JSONObject dataObject = new JSONObject();
                try {
                    dataObject.put("RegisterId", prefs.getInt(
                            "RegisterId", 0));
                    dataObject.put("DeviceId", prefs.getInt(
                            "DeviceId", 0));
                    dataObject.put("UniqueId", prefs.getString(
                            "UniqueId", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody data = null;
                try {
                    // The server receives the encrypted JSON text as a plain-text body, not the
                    // JSON itself.
                    data = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(dataObject.toString(), context));
                } catch (Exception e) {
                }
                Call<String> call = apiInterface.getOffers(data);

                // Retrofit on Android runs these callbacks on the main thread, so they can touch
                // the views directly.
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A transport failure shows the common error and records the throwable
                        // text under the code "1" in the task store.
                        hideLoading();
                        listLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        noDataText.setText(getString(R.string.common_error));
                        try {
                            if (taskStore != null)
                                taskStore.logError("1", t.toString());
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        // Cleared again on arrival, and the adapter told, because another load
                        // may have refilled the lists after the first clear.
                        offers.clear();
                        offerVids.clear();
                        offerAdapter.notifyDataSetChanged();

                        // The HTTP status is compared with the SUCCESS integer resource, not with
                        // a literal.
                        if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {

                            String result = response.body().toString();

                            JSONObject jsonRootObject = null;
                            try {
                                try {
                                    // A decryption or parse failure leaves jsonRootObject null,
                                    // which leads to the common error screen below.
                                    jsonRootObject = new JSONObject(Crypto.decrypt(result, context));
                                } catch (Exception e) {
                                }
                                if (jsonRootObject == null) {
                                    hideLoading();
                                    listLayout.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    noDataText.setText(getString(R.string.common_error));
                                    return;
                                }
                                // These texts are stored before Status is read, so they are kept
                                // even when Status is false. A missing key throws JSONException
                                // into the empty catch; hideLoading still runs, but both layouts
                                // keep their earlier visibility.
                                SharedPreferences shareddetail = getSharedPreferences("MyReward", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = shareddetail.edit();
                                editor.putString("DescriptionAction1", jsonRootObject.getString("DescriptionAction1"));
                                editor.putString("DescriptionAction2", jsonRootObject.getString("DescriptionAction2"));
                                editor.putString("EarnMore", jsonRootObject.getString("EarnMore"));
                                editor.commit();
                                if (jsonRootObject.getBoolean("Status")) {
                                    JSONArray jsonArray = jsonRootObject.getJSONArray("OfferList");
                                    JSONObject jsonObject;
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        jsonObject = jsonArray.getJSONObject(i);

                                        // The key names must match the server's JSON exactly,
                                        // including "OfferTitel"; any missing key ends the whole
                                        // loop through the JSONException catch.
                                        Booking book = new Booking("");
                                        book.setActionType(jsonObject.getInt("OfferAction"));
                                        book.setStatus(jsonObject.getInt("IsActive"));
                                        book.setOfferId(jsonObject.getInt("OfferId"));
                                        book.setPrice(jsonObject.getDouble("OfferPrice"));
                                        book.setDate(jsonObject.getString("OfferDate"));
                                        book.setTitle(jsonObject.getString("OfferName").trim());
                                        book.setAppName(jsonObject.getString("OfferTitel").trim());
                                        book.setPackageName(jsonObject.getString("OfferPackage").trim());
                                        book.setIcon(jsonObject.getString("OfferIcon").trim());
                                        book.setAccount(jsonObject.getString("Account").trim());
                                        book.setKeyword(jsonObject.getString("Keyword").trim());
                                        book.setIsKeyword(jsonObject.getBoolean("IsKeyword"));
                                        book.setIsDownloadDirect(jsonObject.getBoolean("IsDownloadDirect"));
                                        book.setGroupId(jsonObject.getInt("GroupId"));
                                        book.setVersion(jsonObject.getInt("Version"));
                                        // The offer's "Vid" is kept as the required version, and
                                        // the same value feeds offerVids below.
                                        book.setRequiredVersion(jsonObject.getInt("Vid"));

                                        // Installed version code of the offer's package, or 1 if unknown
                                        try {
                                            // The store lookup uses the untrimmed package name
                                            // while PackageManager gets it trimmed. A package
                                            // already in the store gets 1 without asking
                                            // PackageManager, and a package that is not installed
                                            // gets 1 through the catch.
                                            if (!taskStore.hasPackage(jsonObject.getString("OfferPackage")))
                                                book.setInstalledVersion(getPackageManager().getPackageInfo(jsonObject.getString("OfferPackage").trim(), 0).versionCode);
                                            else
                                                book.setInstalledVersion(1);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                            book.setInstalledVersion(1);
                                        }

                                        // For example, offer A with OfferAction 1 not installed
                                        // and offer B with OfferAction 2 give offers [A, B] and
                                        // offerVids [B's Vid].
                                        if (jsonObject.getInt("OfferAction") != 1)
                                            offerVids.add(jsonObject.getInt("Vid"));

                                        // If installed and the action is not 1, the offer is
                                        // listed. If installed with action 1, it is only stored
                                        // with 1 as the second argument. If not installed, it is
                                        // always listed, and with action 1 it is stored with 0.
                                        if (isAppInstalled(jsonObject.getString("OfferPackage"))) {
                                            if (jsonObject.getInt("OfferAction") != 1) {
                                                offers.add(book);
                                            } else if (taskStore.hasPackage(jsonObject.getString("OfferPackage"))) {
                                                taskStore.updateOffer(jsonObject.getInt("OfferId"), 1, jsonObject.getString("OfferPackage"), 1);
                                            } else
                                                taskStore.insertOffer(jsonObject.getInt("OfferId"), 1, jsonObject.getString("OfferPackage"), 1, 0);
                                        } else {
                                            offers.add(book);
                                            // Offers whose action is not 1 are listed but never
                                            // written to the task store.
                                            if (jsonObject.getInt("OfferAction") != 1) {
                                            } else if (taskStore.hasPackage(jsonObject.getString("OfferPackage"))) {
                                                taskStore.updateOffer(jsonObject.getInt("OfferId"), 0, jsonObject.getString("OfferPackage"), 1);
                                            } else
                                                taskStore.insertOffer(jsonObject.getInt("OfferId"), 0, jsonObject.getString("OfferPackage"), 1, 0);
                                        }
                                    }
                                    // Stored open tasks whose app is still installed go on top of the list
                                    List<AppOffer> openTasks = new ArrayList<>();
                                    if (taskStore != null)
                                        openTasks = taskStore.getVisitOpenPackages();
                                    // Each stored task whose app is installed becomes an
                                    // action-type-5 row priced from "OtherOpenOfferPoint".
                                    // Inserting at index 0 reverses store order, so stored [P, Q]
                                    // gives [Q row, P row, server offers].
                                    if (openTasks.size() > 0) {
                                        for (AppOffer task : openTasks) {
                                            if (!isAppInstalled(task.getPackageName()))
                                                continue;
                                            Booking taskRow = new Booking("");
                                            taskRow.setActionType(5);
                                            taskRow.setStatus(1);
                                            taskRow.setTitle("Today Task");
                                            taskRow.setPrice(jsonRootObject.getDouble("OtherOpenOfferPoint"));
                                            taskRow.setDate(task.getDate());
                                            taskRow.setPackageName(task.getPackageName());
                                            offers.add(0, taskRow);
                                        }
                                    }
                                    // An empty list, with no offers and no installed tasks, shows
                                    // the server's "Message" instead.
                                    if (offers.size() <= 0) {
                                        listLayout.setVisibility(View.GONE);
                                        noDataLayout.setVisibility(View.VISIBLE);
                                        noDataText.setText(jsonRootObject.getString("Message"));
                                    } else {
                                        listLayout.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noDataLayout.setVisibility(View.GONE);

                                        // The adapter last saw an empty list through
                                        // notifyDataSetChanged, so every row is reported as
                                        // inserted from position 0.
                                        offerAdapter.notifyItemRangeInserted(0, offers.size());
                                    }
                                } else {
                                    // With Status false no server offers are parsed; only
                                    // installed open tasks can fill the list, priced from the same
                                    // root field.
                                    List<AppOffer> openTasks = new ArrayList<>();
                                    if (taskStore != null)
                                        openTasks = taskStore.getVisitOpenPackages();
                                    if (openTasks.size() > 0) {
                                        for (AppOffer task : openTasks) {
                                            if (!isAppInstalled(task.getPackageName()))
                                                continue;
                                            Booking taskRow = new Booking("");
                                            taskRow.setActionType(5);
                                            taskRow.setStatus(1);
                                            taskRow.setTitle("Today Task");
                                            taskRow.setPrice(jsonRootObject.getDouble("OtherOpenOfferPoint"));
                                            taskRow.setDate(task.getDate());
                                            taskRow.setPackageName(task.getPackageName());
                                            offers.add(0, taskRow);
                                        }
                                    }
                                    if (offers.size() <= 0) {
                                        listLayout.setVisibility(View.GONE);
                                        noDataLayout.setVisibility(View.VISIBLE);
                                        noDataText.setText(jsonRootObject.getString("Message"));
                                    } else {
                                        listLayout.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noDataLayout.setVisibility(View.GONE);

                                        offerAdapter.notifyItemRangeInserted(0, offers.size());
                                    }
                                }
                            } catch (JSONException e) {

                            }

                            // Runs after the parse, including after a swallowed JSONException, so
                            // the spinner always stops on a successful response.
                            hideLoading();
                        } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                            hideLoading();
                            listLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            noDataText.setText(getString(R.string.common_error));
                        } else {
                            hideLoading();
                            try {
                                // Other status codes show the error body's "Message"; an
                                // unreadable body or a missing key falls back to the common error.
                                JSONObject errorObj = new JSONObject(response.errorBody().string());
                                listLayout.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                noDataText.setText(errorObj.getString("Message"));
                            } catch (Exception e) {
                                listLayout.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                noDataText.setText(getString(R.string.common_error));
                            }
                        }
                    }
                });
            } else {
                // No network means no request is made, and the internet error text is shown.
                hideLoading();
                listLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataText.setText(getString(R.string.internet_error));
            }
        }
    }

    /**
     * Sends the same identifiers plus the "VOfferId" preference (0 when unset) to the video
     * endpoint and answers through dialogs, not the no-data layout.
     */
    private void requestVideoReward() {
        showLoading();

        if (networkUtils.isNetworkAvailable()) {
            JSONObject dataObject = new JSONObject();
            try {
                dataObject.put("RegisterId", prefs.getInt(
                        "RegisterId", 0));
                dataObject.put("DeviceId", prefs.getInt(
                        "DeviceId", 0));
                dataObject.put("UniqueId", prefs.getString(
                        "UniqueId", ""));
                dataObject.put("OfferId", prefs.getInt(
                        "VOfferId", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody data = null;
            try {
                data = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(dataObject.toString(), context));
            } catch (Exception e) {
            }
            Call<String> call = apiInterface.video(data);
            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    hideLoading();
                    showMessageDialog(getString(R.string.common_error));
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The spinner stops first on every response code, so later branches show only
                    // a dialog.
                    hideLoading();
                    if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {

                        String result = response.body().toString();

                        JSONObject jsonRootObject = null;
                        try {
                            try {
                                jsonRootObject = new JSONObject(Crypto.decrypt(result, context));
                            } catch (Exception e) {
                            }
                            if (jsonRootObject == null) {
                                showMessageDialog(getString(R.string.common_error));
                            } else if (jsonRootObject.getBoolean("Status")) {
                                // On success the whole list is reloaded from the server, and
                                // loadOffers shows its own spinner again.
                                loadOffers();
                            } else {
                                // A false Status shows the server's "Message"; a decryption
                                // failure shows the common error, and a missing key is swallowed
                                // with no dialog.
                                showMessageDialog(jsonRootObject.getString("Message"));
                            }
                        } catch (JSONException e) {

                        }
                    } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                        hideLoading();
                        showMessageDialog(getString(R.string.common_error));
                    } else {
                        hideLoading();
                        try {
                            JSONObject errorObj = new JSONObject(response.errorBody().string());
                            showMessageDialog(errorObj.getString("Message"));
                        } catch (Exception e) {
                            showMessageDialog(getString(R.string.common_error));
                        }
                    }
                }
            });


        } else {
            hideLoading();
            showMessageDialog(getString(R.string.internet_error));
        }
    }

    /**
     * Runs after each failed load and requests another ad at once with the same unit id.
     */
    private void retryAdAfterFailure() {

        loadAdRequest();
    }

    /**
     * Reached only from onRewarded, so the server call follows an earned reward.
     */
    private void claimVideoReward() {
        requestVideoReward();

    }

    /**
     * A rewarded ad that has been shown cannot be shown again, so a new one is loaded for the next
     * tryShowRewardedAd call.
     */
    private void reloadAdAfterClose() {

        loadAdRequest();
    }

    /**
     * Used for the first load; it shows the spinner before loadOffers, which also turns it on
     * through showLoading.
     */
    private void refreshOffers() {

        swipeRefresh.setRefreshing(true);
        loadOffers();
    }

    @Override
    public void onRefresh() {
        loadOffers();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Each ad callback runs its work through runOnUiThread, so the ad calls happen on the main
        // thread whatever thread the SDK uses.
        runOnUiThread(() -> retryAdAfterFailure());
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        runOnUiThread(() -> claimVideoReward());
    }

    /**
     * The empty callbacks are required by RewardedVideoAdListener; opening, starting, leaving,
     * completing and loading need no action here.
     */
    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // This is the one listener callback, besides failure and reward, that reloads an ad.
        runOnUiThread(() -> reloadAdAfterClose());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    /**
     * The recycler is hidden while loading; which of the list and no-data layouts is shown is
     * decided by the callers.
     */
    public void showLoading() {

        swipeRefresh.setRefreshing(true);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Makes the recycler visible even when listLayout is gone, so listLayout alone decides what
     * the user sees.
     */
    public void hideLoading() {
        recyclerView.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        // Any "from_where" extra, whatever its value, makes back start MainActivity and finish
        // this screen instead of the default back handling.
        if (getIntent().hasExtra("from_where")) {
            startActivity(new Intent(context, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: context must be set before the helpers, and views and prefs must be
        // bound before setupViews, which triggers the first load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offerwall1);
        context = this;
        apiInterface = ApiFactory.createApi(context);
        taskStore = new EarnMoneyDbHelper(context);

        networkUtils = new NetworkChecker(context);
        prefs = getSharedPreferences("MyReward", Context.MODE_PRIVATE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noDataText = (MyTextView_lato_regular) findViewById(R.id.nodata);
        noDataLayout = (LinearLayoutCompat) findViewById(R.id.ll_nodata);
        listLayout = (LinearLayoutCompat) findViewById(R.id.ll_listview);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        // Runs before setupViews, so the ad load is already under way when the offer list is
        // requested.
        loadRewardedAd();

        setupViews();
        // On Android O and above, InstallService is started only when a running service with its
        // class name is not found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            if (!isServiceRunning(InstallService.class))
                startService(new Intent(context, InstallService.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The info_menu item is handled in onOptionsItemSelected, which opens the help screen.
        getMenuInflater().inflate(R.menu.info_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the static ad, then resets "isItemRemove" so a later screen does not start with
        // a pending reload.
        rewardedAd.destroy(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isItemRemove", false);
        editor.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // super is called first; the method returns true for every item, including ones it does
        // not handle.
        super.onOptionsItemSelected(item);
        if (id == R.id.info) {
            Intent dialogIntent = new Intent(context, HelpActivity.class);
            // The help screen gets the stored "offerwall_url", or an empty string when none is
            // stored.
            dialogIntent.putExtra("url", prefs.getString("offerwall_url", ""));
            startActivity(dialogIntent);
        }

        return true;
    }

    @Override
    protected void onPause() {
        // Called before super.onPause, while onResume calls resume(this) only after the optional
        // reload.
        rewardedAd.pause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {

        // When another screen has set "isItemRemove", the list is reloaded; loadOffers clears the
        // flag again unless the user is blocked.
        if (prefs.getBoolean("isItemRemove", false)) {
            loadOffers();
        }
        rewardedAd.resume(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
