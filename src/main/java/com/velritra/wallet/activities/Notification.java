/*
 * Shows the user's notification list. onCreate wires the views, a NotificationAdapter wrapped in
 * an AdInterleavedAdapter, and the banner and interstitial ads, then calls loadNotifications;
 * swipe-to-refresh also calls it. loadNotifications encrypts a JSON body built from stored
 * preferences and posts it through ApiInterface.getnotification. It then decrypts the reply,
 * merges three server lists into one Product list and records each (id, type) pair in the local
 * database. The list is sorted by its date strings and shown, and failure paths show a message in
 * errorText instead. The static activity and interstitialAd fields are shared with
 * NotificationDetail, which calls showInterstitial, so they are only usable after onCreate here
 * has run.
 */
package com.velritra.wallet.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velritra.wallet.R;
import com.velritra.wallet.adapters.AdInterleavedAdapter;
import com.velritra.wallet.adapters.NotificationAdapter;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.database.EarnMoneyDbHelper;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.model.Product;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.utils.AdConfig;
import com.velritra.wallet.utils.NetworkChecker;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Notification extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static so that the static showInterstitial can reach a Context. It is set in onCreate and
     * used for every AdConfig and Crypto call, so it refers to the most recently created
     * Notification screen.
     */
    static AppCompatActivity activity;
    /**
     * Shared by all instances and replaced each time loadInterstitial runs.
     */
    private static InterstitialAd interstitialAd;
    NetworkChecker connectionChecker;
    SharedPreferences prefs;
    LinearLayoutCompat mainLayout;
    MyTextView_lato_regular errorText;
    RecyclerView recyclerView;
    NotificationAdapter listAdapter;
    EarnMoneyDbHelper notificationDb;
    AdView adView;
    LinearLayout adContainer;
    AdInterleavedAdapter recyclerAdapter;
    private Toolbar toolbar;
    private ApiInterface apiService;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Backing list handed to NotificationAdapter by reference, so it is changed in place and the
     * adapter is notified rather than rebuilt.
     */
    ArrayList<Product> notifications = new ArrayList<>();

    /**
     * With a null message the text is made visible but keeps whatever it showed before.
     */
    private void showError(String errorMessageTxt) {
        errorText.setVisibility(View.VISIBLE);
        if (errorMessageTxt != null) {
            errorText.setText(errorMessageTxt);
        }
    }

    /**
     * To show interstitial if available
     */
    public static void showInterstitial() {
        // interstitialAd stays null until loadInterstitial has run, which onCreate only does when
        // an interstitial ad id is configured.
        if (Notification.interstitialAd != null && interstitialAd.isLoaded())
            // Only show once the counter reaches the configured value
            if (new AdConfig(activity).getInterstitialCount() == new AdConfig(activity).getInterstitialLimit()) {
                // The check uses exact equality, so nothing is shown once the count has passed the
                // limit.
                interstitialAd.show();
            }
    }

    private void loadNotifications() {
        // Starts the spinner. Each outer branch below (success, 404, other codes, failure,
        // offline) stops it and calls showContent.
        swipeRefresh.setRefreshing(true);

        errorText.setVisibility(View.GONE);
        // The list is emptied and the adapter told before the request, so old rows disappear even
        // when the request then fails.
        notifications.clear();
        listAdapter.notifyDataSetChanged();
        if (connectionChecker.isConnected()) {
            // The whole content layout is hidden while the request is in flight.
            hideContent();

            JSONObject dataobj = new JSONObject();
            try {
                // If the preferences lack these keys, the defaults 0 and the empty string are
                // sent.
                dataobj.put("RegisterId", prefs.getInt("RegisterId", 0));
                dataobj.put("UniqueId", prefs.getString("UniqueId", ""));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If encryption throws, requestBody stays null and the call is still made with no body.
            RequestBody requestBody = null;
            try {
                // The JSON text is encrypted through Crypto with the activity context and sent
                // with a plain-text media type rather than as JSON.
                requestBody = RequestBody.create(MediaType.parse("application/plain; charset=utf-8"), Crypto.encrypt(dataobj.toString(), activity));
            } catch (Exception e) {
            }
            Call<String> call = apiService.getnotification(requestBody);
            // The request is asynchronous, so code after enqueue cannot assume the list has been
            // filled.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Status codes are compared with integer resources rather than literals.
                    if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                        String body = response.body().toString();
                        JSONObject data = null;
                        try {

                            try {
                                // If decryption or parsing fails, data stays null and the common
                                // error is shown below.
                                data = new JSONObject(Crypto.decrypt(body, activity));
                            } catch (Exception e) {

                            }
                            if (data == null) {
                                showError(getString(R.string.common_error));
                            } else if (data.getBoolean("Status")) {
                                // Item type: 1 = notification, 2 = admin notification, 3 = contact-us message
                                JSONArray notification = data.getJSONArray("NotificationList");
                                // Each item is stored in the local table once per (id, type), so
                                // repeated refreshes keep the read state that NotificationDetail
                                // sets. The sort compares the dates.
                                for (int i = 0; i < notification.length(); i++) {
                                    JSONObject entry = notification.getJSONObject(i);
                                    if (!notificationDb.hasNotification(entry.getInt("NotificationId"), 1)) {
                                        notificationDb.insertNotification(entry.getInt("NotificationId"), 1);
                                    }
                                    Product item = new Product();
                                    item.setDate(entry.getString("NotificationDate").trim());
                                    item.setName(entry.getString("Title").trim());
                                    item.setMessage(entry.getString("Message").trim());
                                    // The id is the server id and the type is 1, 2
                                    // or 3. These must match the type used for the database row.
                                    item.setId(entry.getInt("NotificationId"));
                                    // Plain and admin notifications carry no answer, so their
                                    // subtitle is cleared.
                                    item.setSubtitle(null);
                                    item.setType(1);
                                    notifications.add(item);
                                }
                                JSONArray adminnotification = data.getJSONArray("AdminNotificationList");
                                for (int i = 0; i < adminnotification.length(); i++) {
                                    JSONObject entry = adminnotification.getJSONObject(i);
                                    if (!notificationDb.hasNotification(entry.getInt("NotificationId"), 2)) {
                                        notificationDb.insertNotification(entry.getInt("NotificationId"), 2);
                                    }
                                    Product item = new Product();
                                    item.setDate(entry.getString("NotificationDate").trim());
                                    item.setName(entry.getString("Title").trim());
                                    item.setMessage(entry.getString("Message").trim());
                                    item.setSubtitle(null);
                                    item.setId(entry.getInt("NotificationId"));
                                    item.setType(2);
                                    notifications.add(item);
                                }
                                JSONArray contactusnotification = data.getJSONArray("ContactusList");
                                for (int i = 0; i < contactusnotification.length(); i++) {
                                    JSONObject entry = contactusnotification.getJSONObject(i);
                                    // Contact-us entries use other keys: Id, Created and Subject,
                                    // plus Answer, which is kept as the subtitle.
                                    if (!notificationDb.hasNotification(entry.getInt("Id"), 3)) {
                                        notificationDb.insertNotification(entry.getInt("Id"), 3);
                                    }
                                    Product item = new Product();
                                    item.setDate(entry.getString("Created").trim());
                                    item.setName(entry.getString("Subject").trim());
                                    item.setMessage(entry.getString("Message").trim());
                                    item.setSubtitle(entry.getString("Answer").trim());
                                    item.setId(entry.getInt("Id"));
                                    item.setType(3);
                                    notifications.add(item);
                                }
                                // If all three lists are empty, the server's Message is shown
                                // instead of an empty list.
                                if (!notifications.isEmpty()) {
                                    // Sorting after all three loops merges the three types into
                                    // one order.
                                    Collections.sort(notifications, (first, second) -> compareByDate(first, second));
                                    listAdapter.notifyDataSetChanged();
                                } else {
                                    showError(data.getString("Message"));
                                }

                            } else {
                                showError(data.getString("Message"));
                            }
                        } catch (JSONException e) {

                        }

                        swipeRefresh.setRefreshing(false);
                        showContent();
                    } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                        swipeRefresh.setRefreshing(false);
                        showContent();
                        // The code is put in front of the text, giving "<404 value>: " followed by
                        // the common error string.
                        showError(getResources().getInteger(R.integer.SERVER_404) + ": " + getString(R.string.common_error));
                    } else {
                        swipeRefresh.setRefreshing(false);
                        showContent();
                        try {
                            // For any other code, the error body is parsed as JSON and its Message
                            // is shown. Any failure to read or parse it falls back to the common
                            // error.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            showError(jObjError.getString("Message"));
                        } catch (Exception e) {
                            showError(getString(R.string.common_error));
                        }

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    swipeRefresh.setRefreshing(false);
                    showContent();
                    // Network or conversion failure. No server message is available, so the common
                    // error is shown.
                    showError(getString(R.string.common_error));
                }
            });
        } else {
            swipeRefresh.setRefreshing(false);
            showContent();
            // When offline, no request is made and the internet error is shown at once.
            showError(getString(R.string.internet_error));
        }
    }

    private void loadInterstitial() {
        // Each call creates a new InterstitialAd and overwrites the static field, so any ad not
        // yet shown is dropped.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(new AdConfig(activity).getInterstitialAdId());
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("").build();
        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
        // When an ad is closed, a fresh one is loaded so that one is ready for the next
        // showInterstitial, as long as an ad id is still configured.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (new AdConfig(activity).getInterstitialAdId() != null) {// Load the next interstitial.
                    loadInterstitial();
                }
            }
        });


    }

    /**
     * The arguments are swapped: another is compared to item, so larger strings sort first. With
     * dates "B" and "A", compareByDate(A, B) is positive, so B comes before A. The comparison is
     * plain string order, so it follows time only if the server's format sorts that way.
     */
    private static int compareByDate(Product item, Product another) {
        return another.getDate().compareTo(item.getDate());

    }

    @Override
    public void onRefresh() {
        loadNotifications();
    }

    /**
     * Each call builds a new banner and appends it to adContainer. onCreate calls it once, and
     * only when a banner id exists.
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

    public void hideContent() {
        mainLayout.setVisibility(View.GONE);
    }

    public void showContent() {
        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold pageTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        pageTitle.setText(getString(R.string.notification));
        // Must be set before the database, API, network and preference helpers below, since each
        // is built from it.
        activity = this;
        notificationDb = new EarnMoneyDbHelper(activity);
        apiService = ApiFactory.createApi(activity);
        connectionChecker = new NetworkChecker(activity);
        prefs = activity.getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mainLayout = (LinearLayoutCompat) findViewById(R.id.mainLinear);
        errorText = (MyTextView_lato_regular) findViewById(R.id.error_tx);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        listAdapter = new NotificationAdapter(notifications, activity);

        // The RecyclerView is given this wrapper, built around listAdapter with the native
        // placement id from AdConfig.
        recyclerAdapter = AdInterleavedAdapter.AdAdapterBuilder.forPlacement(new AdConfig(this).getNativePlacementId(), listAdapter).setForceLoad(false).build();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);
        swipeRefresh.setOnRefreshListener(this);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each time the screen opens, the stored NotificationIndex is copied into
        // NotificationIndexUpdate. commit writes it synchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("NotificationIndexUpdate", prefs.getInt("NotificationIndex", 0));
        editor.commit();
        // Content stays hidden until loadNotifications reaches a branch that calls showContent.
        hideContent();
        if (new AdConfig(activity).getInterstitialAdId() != null)
            loadInterstitial();
        // Must be found before showBannerAd, which adds the banner into it.
        adContainer = (LinearLayout) findViewById(R.id.adView);
        if (new AdConfig(activity).getBannerAdUnitId() != null) {
            showBannerAd();
        } else {
            adContainer.setVisibility(View.GONE);
        }
        // Runs last, after every view, adapter and helper it uses has been set up.
        loadNotifications();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the screen returns with items loaded, the RecyclerView is switched from the
        // interleaving wrapper to the bare listAdapter, so native ads are no longer mixed in after
        // that.
        if (notifications.size() > 0 && listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            recyclerView.setAdapter(listAdapter);
        }

    }
}
