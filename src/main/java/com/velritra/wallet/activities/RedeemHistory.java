/*
 * Lists the user's past redemptions fetched from the server, with pull-to-refresh. onCreate sets
 * up the toolbar, wraps RedeemHistoryAdapter in AdInterleavedAdapter for the RecyclerView, hides
 * the content and starts loadRedeemHistory; onRefresh runs it again. loadRedeemHistory empties the
 * shared redeemItems list, posts an encrypted request with RegisterId and UniqueId when a network
 * is available, turns the decrypted RedeemList into Listing objects and notifies the adapter. The
 * failure, error and success branches stop the spinner and show the main layout, and messages go
 * into errorText.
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
import com.velritra.wallet.R;
import com.velritra.wallet.adapters.AdInterleavedAdapter;
import com.velritra.wallet.adapters.RedeemHistoryAdapter;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.model.Listing;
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

public class RedeemHistory extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener
{

    AppCompatActivity activity;
    SharedPreferences preferences;
    NetworkChecker networkChecker;
    private ApiInterface apiService;
    private Toolbar toolbar;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the most recently enqueued history request.
     */
    Call<String> historyCall;

    LinearLayoutCompat mainLayout;
    MyTextView_lato_regular errorText;

    RedeemHistoryAdapter historyAdapter;
    /**
     * The same list instance is handed to RedeemHistoryAdapter, so loadRedeemHistory changes it in
     * place and must call notifyDataSetChanged after each change.
     */
    ArrayList<Listing> redeemItems = new ArrayList<Listing>();

    private AdInterleavedAdapter wrappedAdapter;
    RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_history);
        activity = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold mTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.redeem_history));


        apiService = ApiFactory.createApi(activity);
        networkChecker = new NetworkChecker(activity);
        preferences = getSharedPreferences("MyReward", Context.MODE_PRIVATE);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mainLayout = (LinearLayoutCompat) findViewById(R.id.mainLinear);
        errorText = (MyTextView_lato_regular) findViewById(R.id.error_tx);


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        //ADAPTER
        historyAdapter = new RedeemHistoryAdapter(redeemItems, activity);

        // The RecyclerView gets this ad-interleaving wrapper, built from the AdConfig native
        // placement id around historyAdapter.
        wrappedAdapter = AdInterleavedAdapter.AdAdapterBuilder.forPlacement(new AdConfig(this).getNativePlacementId(), historyAdapter)
                .setForceLoad(false)
                .build();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(wrappedAdapter);

        swipeRefreshLayout.setOnRefreshListener(this);

        // The main layout stays hidden until the first load reaches one of its outcome branches,
        // which call showContent.
        hideContent();

        this.adContainer = (LinearLayout) this.findViewById(R.id.adView);
        if(new AdConfig(activity).getBannerAdUnitId() != null)
        {
            setupAds();
        }
        else
        {
            adContainer.setVisibility(View.GONE);
        }

        loadRedeemHistory();
    }

    @Override
    public void onRefresh()
    {
        loadRedeemHistory();
    }

    private void loadRedeemHistory()
    {
        // Shows the spinner for the first load as well, not only after a swipe.
        swipeRefreshLayout.setRefreshing(true);
        errorText.setVisibility(View.GONE);

        // Old rows are cleared before the connectivity check, so going offline leaves an empty
        // list with the internet error below it.
        redeemItems.clear();
        historyAdapter.notifyDataSetChanged();

        if (networkChecker.isConnected())
        {
            hideContent();

            JSONObject jsonBody = new JSONObject();
            try {
                // Same account identifiers that ProfileActivity sends, read from the shared
                // "MyReward" preferences with the given defaults.
                jsonBody.put("RegisterId", preferences.getInt("RegisterId", 0));
                jsonBody.put("UniqueId", preferences.getString("UniqueId",""));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody requestBody = null;
            try
            {
                // Encrypted with Crypto just like the profile update, and the reply is decrypted
                // the same way below.
                requestBody = RequestBody.create(MediaType.parse("application/plain; charset=utf-8"), Crypto.encrypt(jsonBody.toString(), activity));
            }catch (Exception e){}

            historyCall = apiService.redeemhistory(requestBody);

            historyCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    swipeRefreshLayout.setRefreshing(false);
                    showContent();
                    showMessage(getString(R.string.common_error));
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (activity != null) {
                        if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                            String data = response.body().toString();
                            JSONObject jsonObject = null;

                            try {

                                try
                                {
                                    jsonObject = new JSONObject(Crypto.decrypt(data, activity));
                                }catch (Exception e){}

                                if (jsonObject == null) {
                                    showMessage(getString(R.string.common_error));
                                } else if (jsonObject.getBoolean("Status")) {
                                    JSONArray redeemArray = jsonObject.getJSONArray("RedeemList");
                                    // Each array entry becomes a "redeem" Listing. A missing key
                                    // makes getInt or getString throw JSONException, which ends
                                    // parsing and jumps to the catch below.
                                    for (int i = 0; i < redeemArray.length(); i++) {
                                        JSONObject jsonObj = redeemArray.getJSONObject(i);
                                        Listing item = new Listing("redeem");
                                        item.setType(jsonObj.getInt("Type"));
                                        item.setStatus(jsonObj.getInt("Status"));
                                        item.setRedeemNumber(jsonObj.getString("RedeemNumber"));
                                        item.setCost(jsonObj.getDouble("RedeemPrice"));
                                        item.setRedeemDate(jsonObj.getString("RedeemDate"));
                                        item.setCurrencyType(jsonObj.getString("CurrencyType"));
                                        redeemItems.add(item);
                                    }
                                    if (!redeemItems.isEmpty()) {
                                        // Reverses the server's order; for example, an array of A,
                                        // B, C is shown as C, B, A.
                                        Collections.reverse(redeemItems);
                                        historyAdapter.notifyDataSetChanged();
                                    }
                                    else
                                    {
                                        // A Status true reply with an empty RedeemList still shows
                                        // the server's Message in errorText.
                                        showMessage(jsonObject.getString("Message"));
                                    }
                                } else {
                                    showMessage(jsonObject.getString("Message"));
                                }
                            } catch (JSONException e) {


                            }
                            swipeRefreshLayout.setRefreshing(false);
                            showContent();
                        } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                            swipeRefreshLayout.setRefreshing(false);
                            showContent();
                            // Prefixes the generic error text with the SERVER_404 integer
                            // resource.
                            showMessage(getResources().getInteger(R.integer.SERVER_404) + ": " + getString(R.string.common_error));
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            showContent();
                            try {
                                // The error body is expected to be JSON with a Message field; any
                                // failure reading or parsing it falls back to the generic error.
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                showMessage(jObjError.getString("Message"));
                            } catch (Exception e) {
                                showMessage(getString(R.string.common_error));
                            }
                        }
                    }
                }
            });
        } else {
            swipeRefreshLayout.setRefreshing(false);
            showContent();
            showMessage(getString(R.string.internet_error));
        }
    }


    AdView adView;
    LinearLayout adContainer;
    /**
     * Same banner setup as ProfileActivity: a standard banner with the AdConfig unit id, added to
     * adContainer and loaded with test devices.
     */
    public void setupAds() {
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(new AdConfig(activity).getBannerAdUnitId());
        adContainer.addView(adView);


        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build();

        adView.loadAd(adRequest);
    }

    public void hideContent() {
        mainLayout.setVisibility(View.GONE);
    }

    public void showContent() {
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Always makes errorText visible, but a null message keeps whatever text it already had.
     */
    private void showMessage(String msg)
    {
        errorText.setVisibility(View.VISIBLE);
        if(msg != null)
        {
            errorText.setText(msg);
        }
    }

}
