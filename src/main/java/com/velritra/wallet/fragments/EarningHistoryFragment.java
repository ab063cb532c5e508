/*
 * Shows the user's earning history as an endless, paginated list with ads mixed in, and a banner
 * below it. loadPage fetches a page of earnings from apiService.earninghistory. Each "OfferTran"
 * entry becomes a Booking, which is shown by a TransactionListAdapter wrapped in an
 * AdInterleavedAdapter. When the adapter asks for more, currentPage goes up and loadNextPage
 * appends a "load" placeholder row. It then requests that page, swaps the placeholder for the new
 * rows and turns auto-load off when a page comes back empty or fails (see endNextPage). The items
 * list is shared between the fragment and every adapter built here, and currentPage goes back to 1
 * on refresh.
 */
package com.velritra.wallet.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velritra.wallet.R;
import com.velritra.wallet.adapters.AdInterleavedAdapter;
import com.velritra.wallet.adapters.TransactionListAdapter;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.model.Booking;
import com.velritra.wallet.retrofit.ApiFactory;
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

public class EarningHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View rootView;
    NetworkChecker connectionDetector;
    SharedPreferences preferences;
    LinearLayoutCompat mainLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The page most recently requested. The first load uses 1, and each load-more adds 1 before
     * the request is sent.
     */
    int currentPage = 1;
    /**
     * Created once in onCreateView, then only cleared and appended to, so every adapter built on
     * it sees the same rows.
     */
    ArrayList<Booking> items;
    MyTextView_lato_regular errorText;
    RecyclerView recyclerView;
    private ApiInterface apiService;
    /**
     * A first instance is created in onCreateView so loadPage can call notifyDataSetChanged before
     * any reply arrives. A successful first page replaces it with a new instance on the same list.
     */
    private TransactionListAdapter earningAdapter;
    protected Handler handler;
    Call<String> call;
    AdView adView;
    LinearLayout adContainer;
    /**
     * The adapter actually set on recyclerView. It wraps earningAdapter, with ads configured by
     * AdConfig.getNativePlacementId.
     */
    AdInterleavedAdapter wrappedAdapter;

    /**
     * Loads one page from scratch. It shows the spinner, hides the content and rebuilds both
     * adapters. onCreateView and onRefresh both call it with currentPage equal to 1.
     */
    private void loadPage(int pageIndex) {
        swipeRefreshLayout.setRefreshing(true);
        errorText.setVisibility(View.GONE);
        // The old rows are cleared and the current adapter is notified, so the list does not show
        // stale rows while the reload runs.
        items.clear();
        earningAdapter.notifyDataSetChanged();
        if (connectionDetector.isConnected()) {
            hideContent();
            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("RegisterId", preferences.getInt("RegisterId", 0));
                requestJson.put("DeviceId", preferences.getInt("DeviceId", 0));
                // The server pages the history by PageIndex, which here equals currentPage.
                requestJson.put("PageIndex", pageIndex);
                requestJson.put("UniqueId", preferences.getString("UniqueId", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody requestBody = null;
            try {
                // The request JSON is encrypted with Crypto.encrypt before being sent. The reply
                // is decrypted the same way below.
                requestBody = RequestBody.create(MediaType.parse("application/plain; charset=utf-8"),
                        Crypto.encrypt(requestJson.toString(), getActivity()));
            } catch (Exception ex) {

            }

            call = apiService.earninghistory(requestBody);

            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // onStop cancels a running request; its failure then reaches a fragment that has left.
                    if (getActivity() == null) {
                        return;
                    }

                    swipeRefreshLayout.setRefreshing(false);
                    showContent();
                    showError(getString(R.string.common_error));

                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A reply arriving after the fragment has left its activity is ignored,
                    // because getResources and getString need an attached fragment.
                    if (getActivity() != null) {
                        if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                            String webresponse = response.body().toString();
                            try {
                                JSONObject jobj = null;
                                try {
                                    jobj = new JSONObject(Crypto.decrypt(webresponse, getActivity()));
                                } catch (Exception ex) {

                                }
                                // A reply that can't be read shows the generic error, as a failed
                                // request does. When "Status" is false, the server's "Message" is
                                // shown instead of a list.
                                if (jobj == null) {
                                    showError(getString(R.string.common_error));
                                } else if (jobj.getBoolean("Status")) {
                                    JSONArray jsonArray = jobj.getJSONArray("OfferTran");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        // Each row is a Booking of type "earning". "Point" goes
                                        // into the price, "TranDate" into the date and
                                        // "OfferType" into the offer type.
                                        Booking booking = new Booking("earning");
                                        booking.setPrice(jsonObject.getDouble("Point"));
                                        booking.setDate(jsonObject.getString("TranDate"));
                                        booking.setOfferType(jsonObject.getInt("OfferType"));
                                        items.add(booking);
                                    }
                                    if (!items.isEmpty()) {

                                        // A new adapter is built on the same items list. The
                                        // load-more listener and auto-load state start fresh, so a
                                        // refresh undoes an earlier setAutoLoadEnabled(false).
                                        earningAdapter = new TransactionListAdapter(getActivity(), items);

                                        // The data adapter is wrapped so the recycler shows it
                                        // with ads mixed in, using the id from AdConfig.getNativePlacementId
                                        // and with setForceLoad(false).
                                        wrappedAdapter = AdInterleavedAdapter.AdAdapterBuilder.forPlacement(
                                                new AdConfig(getActivity()).getNativePlacementId(),
                                                earningAdapter)
                                                .setForceLoad(false)

                                                .build();



                                        // The listener posts its work to recyclerView, so the page
                                        // increment and the placeholder insert happen on a later
                                        // main-thread turn, outside whatever callback called
                                        // onLoadMore.
                                        earningAdapter.setLoadMoreListener(new TransactionListAdapter.LoadMoreListener() {
                                            @Override
                                            public void onLoadMore() {
                                                recyclerView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // After the first page, the first load-more asks for
                                                        // page 2 and the next asks for page 3. A refresh
                                                        // resets the count to 1.
                                                        currentPage++;
                                                        loadNextPage(currentPage);
                                                    }
                                                });
                                            }
                                        });

                                        recyclerView.setHasFixedSize(true);
                                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        // The wrapper, not earningAdapter, is what the recycler
                                        // displays.
                                        recyclerView.setAdapter(wrappedAdapter);
                                        earningAdapter.finishLoading();
                                    } else {
                                        // A successful reply with an empty first page shows the
                                        // server's "Message".
                                        showError(jobj.getString("Message"));
                                    }
                                } else {
                                    showError(jobj.getString("Message"));
                                }
                            } catch (JSONException e) {

                            }
                            // Reached even after a JSONException, so the spinner always stops and
                            // the content reappears for a successful status code.
                            swipeRefreshLayout.setRefreshing(false);
                            showContent();

                        } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                            swipeRefreshLayout.setRefreshing(false);
                            showContent();
                            // The text is the SERVER_404 integer resource, then ": ", then the
                            // common error string.
                            showError(getResources().getInteger(R.integer.SERVER_404) + ": " + getString(R.string.common_error));

                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            showContent();
                            try {
                                // For any other status code, the "Message" from the JSON error
                                // body is shown. If reading it fails, the generic error is shown.
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                showError(jsonObject.getString("Message"));
                            } catch (Exception e) {
                                showError(getString(R.string.common_error));
                            }
                        }
                    }


                }
            });
        } else {
            // Offline: no request is made, and the internet error is shown.
            swipeRefreshLayout.setRefreshing(false);
            showContent();
            showError(getString(R.string.internet_error));

        }
    }

    private void showError(String error) {
        errorText.setVisibility(View.VISIBLE);
        if (error != null) {
            errorText.setText(error);
        }

    }

    /**
     * Ends a next-page load that brought no page (it failed, was refused, or came back unreadable,
     * with "Status" false or a field missing): the placeholder row goes, paging stops as after the
     * last page, so a refresh starts again from page 1, and the error shows above the list.
     * Finishing alone would rebind the last row at once and ask for the page after it.
     */
    private void endNextPage(String error) {
        if (!items.isEmpty() && items.get(items.size() - 1).reference.equals("load")) {
            items.remove(items.size() - 1);
        }
        earningAdapter.setAutoLoadEnabled(false);
        earningAdapter.finishLoading();
        showError(error);
    }

    /**
     * Appends the next page below the existing rows. Unlike loadPage, it does not touch the
     * spinner or mainLayout; only the trailing placeholder row shows progress, and errorText
     * shows why a page failed.
     */
    private void loadNextPage(final int pageIndex) {
        // placeholder row shown while the next page loads
        items.add(new Booking("load"));
        // The placeholder goes at the end. For example, with 10 rows it takes index 10, and the
        // adapter is told about that one insert.
        earningAdapter.notifyItemInserted(items.size() - 1);

        if (connectionDetector.isConnected()) {

            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("RegisterId", preferences.getInt("RegisterId", 0));
                requestJson.put("DeviceId", preferences.getInt("DeviceId", 0));
                requestJson.put("PageIndex", pageIndex);
                requestJson.put("UniqueId", preferences.getString("UniqueId", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            RequestBody requestBody = null;
            try {
                requestBody = RequestBody.create(MediaType.parse("application/plain; charset=utf-8"),
                        Crypto.encrypt(requestJson.toString(), getActivity()));
            } catch (Exception ex) {

            }

            // This replaces the field, so onStop cancels only this latest page request.
            call = apiService.earninghistory(requestBody);

            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // onStop cancels a running request; its failure then reaches a fragment that has left.
                    if (getActivity() == null) {
                        return;
                    }
                    endNextPage(getString(R.string.common_error));
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A reply can reach a fragment that has left too; getResources needs it attached.
                    if (getActivity() == null) {
                        return;
                    }

                    if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                        String webresponse = response.body().toString();
                        try {
                            JSONObject jobj = null;
                            try {
                                jobj = new JSONObject(Crypto.decrypt(webresponse, getActivity()));
                            } catch (Exception ex) {

                            }

                            // The reply is used only when "Status" is true. One that can't be
                            // read, or has "Status" false, ends the paging with the error.
                            if (jobj == null) {
                                endNextPage(getString(R.string.common_error));
                            } else if (jobj.getBoolean("Status")) {
                                // remove loading view
                                if (items.size() > 0) {
                                    // Removes the last row, expected to be the placeholder added
                                    // above. The size check avoids an index error if the list was
                                    // cleared in the meantime by a refresh.
                                    items.remove(items.size() - 1);
                                }


                                JSONArray jsonArray = jobj.getJSONArray("OfferTran");
                                // New rows are appended after the existing ones, keeping the order
                                // of earlier pages.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        Booking booking = new Booking("earning");
                                        booking.setPrice(jsonObject.getDouble("Point"));
                                        booking.setDate(jsonObject.getString("TranDate"));
                                        booking.setOfferType(jsonObject.getInt("OfferType"));
                                        items.add(booking);

                                    }

                                } else {
                                    //stop loading
                                    earningAdapter.setAutoLoadEnabled(false);
                                }
                                // Called whether or not rows were added, after the placeholder
                                // removal and any appends.
                                earningAdapter.finishLoading();

                            } else {
                                endNextPage(jobj.getString("Message"));
                            }
                        } catch (JSONException e) {
                            // A field is missing: the rows read so far stay.
                            endNextPage(getString(R.string.common_error));
                        }

                    } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                        endNextPage(getResources().getInteger(R.integer.SERVER_404) + ": " + getString(R.string.common_error));
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            endNextPage(jsonObject.getString("Message"));
                        } catch (Exception e) {
                            endNextPage(getString(R.string.common_error));
                        }
                    }


                }
            });
        } else {
            endNextPage(getString(R.string.internet_error));
        }


    }


    @Override
    public void onRefresh() {
        // A swipe starts over from page 1, and loadPage rebuilds the adapters on the cleared list.
        currentPage = 1;
        loadPage(currentPage);
    }

    public void loadAd() {
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        AdConfig adConfig = new AdConfig(getActivity());
        adView.setAdUnitId(adConfig.getBannerAdUnitId());
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice("YOUR_TEST_DEVICE_ID").
                addTestDevice("").
                build();

        adView.loadAd(adRequest);

    }

    public void hideContent() {

        mainLayout.setVisibility(View.GONE);
    }

    public void showContent() {

        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_earninghs, container, false);
        apiService = ApiFactory.createApi(getActivity());
        preferences = getActivity().getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        connectionDetector = new NetworkChecker(getActivity());
        handler = new Handler();


        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mainLayout = (LinearLayoutCompat) rootView.findViewById(R.id.mainLinear);
        errorText = (MyTextView_lato_regular) rootView.findViewById(R.id.error_tx);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        items = new ArrayList<>();
        // This first adapter exists only so loadPage can notify it before any data arrives.
        earningAdapter = new TransactionListAdapter(getActivity(), items);
        swipeRefreshLayout.setOnRefreshListener(this);

        hideContent();
        // The first request uses currentPage, which is still 1 here.
        loadPage(currentPage);

        adContainer = (LinearLayout) rootView.findViewById(R.id.adView);
        AdConfig adConfig = new AdConfig(getActivity());
        // The banner is created only when AdConfig gives a banner id. Otherwise its container is
        // hidden.
        if (adConfig.getBannerAdUnitId() != null) {
            loadAd();
        } else {
            adContainer.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != call) {//the call may cause NullPointerException if we don't check it
            // Only the latest request is held in call. If it has been executed, it is cancelled
            // when the fragment stops.
            if (call.isExecuted()) {
                call.cancel();
            }

        }

    }
}
