/*
 * Shows a scrolling grid of images loaded page by page from an API whose request and reply bodies
 * go through Crypto. onCreate builds the API service and network checker before calling
 * setupViews, which needs them because it starts the first loadImages call. loadImages sends the
 * current page number, decrypts the reply, appends a Record for each entry to the shared images
 * list and advances pageStart. The scroll listener calls loadImages again when the end of the list
 * shows, until pageStart passes totalPages. Every failure path hides the grid and puts a message
 * in the no-data layout.
 */
package com.velritra.wallet.play;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.velritra.wallet.R;
import com.velritra.wallet.adapters.ImageAdapter;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.model.Record;
import com.velritra.wallet.retrofit.ActionApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.utils.AdConfig;
import com.velritra.wallet.utils.NetworkChecker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GalleryActivity extends AppCompatActivity {
    /**
     * Static list that is recreated in setupViews, so each new activity starts empty; loadImages
     * appends to it before notifying the inner adapter.
     */
    public static ArrayList<Record> images;
    AppCompatActivity context;
    SharedPreferences prefs;
    NetworkChecker connectionChecker;
    MyTextView_lato_regular noDataText;
    /**
     * Stays null until the first successful reply, and the scroll listener reads null as no known
     * page limit.
     */
    Integer totalPages;
    GridLayoutManager layoutManager;
    LinearLayoutCompat noDataLayout;
    RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * One-based number of the next page to request; it rises on every HTTP response, including
     * error codes, so a failed page is not asked for again.
     */
    private int pageStart = 1;
    private ApiInterface apiService;
    private ImageAdapter adapter;
    private ProgressBar progressBar;

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold toolbarTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.gallery));
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));
        noDataText = (MyTextView_lato_regular) findViewById(R.id.nodata);
        noDataLayout = (LinearLayoutCompat) findViewById(R.id.ll_nodata);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.gridView);
        images = new ArrayList<>();
        // A span count of 1 lays the grid out as a single column.
        layoutManager = new GridLayoutManager(this, 1);
        adapter = new ImageAdapter(this, images);
        // This local shadows the field: the RecyclerView gets the ad wrapper, while
        // notifyDataSetChanged in loadImages goes to the inner ImageAdapter held in the field.
        com.velritra.wallet.adapters.AdInterleavedAdapter adapter = com.velritra.wallet.adapters.AdInterleavedAdapter.AdAdapterBuilder.forPlacement(new AdConfig(this).getNativePlacementId(), this.adapter).setForceLoad(false).build();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(createScrollListener());
        // Requests page 1 as soon as the views are ready, without waiting for a scroll.
        loadImages();
    }

    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {
                super.onScrolled(v, dx, dy);
                // Example: 5 children shown, first visible at position 15 and 20 items in all
                // gives 5 + 15 >= 20, so the next page is requested.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Request the next page once the end of the list is visible
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                    // Skips the call while the layout has no attached children and reports
                    // position -1, while a page is loading (the progress bar shows), and after
                    // the last page.
                    if (firstVisibleItemPosition >= 0 && progressBar.getVisibility() != View.VISIBLE
                            && (totalPages == null || pageStart <= totalPages)) {
                        loadImages();
                    }
                }
            }
        };
    }

    private void loadImages() {
        // The visible progress bar is the in-flight flag the scroll listener checks; showLoading
        // also makes the grid visible again after an earlier error hid it.
        showLoading();
        if (connectionChecker.isConnected()) {
            JSONObject object = new JSONObject();
            try {
                // The plain request is a JSON object such as {"PageStart":1}, encrypted below and
                // sent as text.
                object.put("PageStart", pageStart);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = null;
            try {
                // If encryption throws, body stays null and the call below is still made with it.
                body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(object.toString(), context));
            } catch (Exception ignored) {
            }
            apiService.load(body).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    pageStart++;
                    // Status codes are compared with integer resources, not literals.
                    if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                        String responseData = response.body().toString();
                        try {
                            JSONObject jsonObject = null;
                            try {
                                // The reply body is decrypted with the same context-based Crypto
                                // used for the request before it is parsed as JSON.
                                jsonObject = new JSONObject(Crypto.decrypt(responseData, context));
                            } catch (Exception ignored) {
                            }
                            // A reply that can't be decrypted or parsed shows the same error as a
                            // failed call.
                            if (jsonObject == null) {
                                recyclerView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                noDataText.setText(getString(R.string.common_error));
                            } else if (jsonObject.getBoolean("Status")) {
                                // Overwritten on each successful page, so the latest reply sets
                                // the stop point for scrolling.
                                totalPages = jsonObject.getInt("Pages");
                                JSONArray jsonArray = jsonObject.getJSONArray("LoadImages");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                                    Integer id = jsonObjectSub.getInt("Id");
                                    String url = jsonObjectSub.getString("Data");
                                    Record image = new Record();
                                    image.setId(id);
                                    image.setUrl(url);
                                    images.add(image);
                                }
                                // An empty page leaves the adapter unnotified.
                                if (!images.isEmpty()) adapter.notifyDataSetChanged();
                            } else {
                                hideLoading();
                                recyclerView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                // A reply with Status false shows the server's Message in place of
                                // the grid.
                                noDataText.setText(jsonObject.getString("Message"));
                            }
                        } catch (JSONException ignored) {
                        }
                        // Runs after every success-code branch, also when a missing JSON key ended
                        // parsing early, so the scroll listener can request again.
                        hideLoading();
                    } else {
                        if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                            // A 404 only hides the progress bar, then falls through to the generic
                            // error below.
                            hideLoading();
                        } else {
                            hideLoading();
                            try {
                                // The error body is read as plain JSON without decryption; when it
                                // holds a Message that text is shown and the return skips the
                                // generic error, otherwise any exception falls through to it.
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                recyclerView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                noDataText.setText(jsonObject.getString("Message"));
                                return;
                            } catch (Exception ignored) {
                            }
                        }
                        recyclerView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        noDataText.setText(getString(R.string.common_error));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Network or conversion failure: the page number is not advanced here, so a
                    // later scroll retries the same page.
                    hideLoading();
                    recyclerView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText(getString(R.string.common_error));
                }
            });
        } else {
            // Offline, no request is made and the internet error text is shown instead.
            hideLoading();
            recyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText(getString(R.string.internet_error));
        }
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        // Only the progress bar changes; the grid's visibility is left to the callers.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        context = this;
        prefs = getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        apiService = ActionApiFactory.createActionApi(context);
        connectionChecker = new NetworkChecker(context);
        // Must come after apiService and connectionChecker are set, because setupViews calls
        // loadImages, which uses both.
        setupViews();
    }
}
