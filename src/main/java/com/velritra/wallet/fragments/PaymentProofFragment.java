/*
 * Shows a paged list of the user's payment records fetched from the server, with pull-to-refresh
 * and an optional banner ad. onCreateView and onRefresh call loadPage for page 1. loadPage clears
 * the shared payments list, sends an encrypted request holding the page index and the stored
 * UniqueId, and on success attaches a fresh adapter chain to the RecyclerView. When that adapter
 * asks for more, loadNextPage appends a placeholder row and fetches the next page into the same
 * list, then either adds its rows or stops paging through endNextPage. Both loads keep their
 * request in call, which onStop cancels.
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
import com.velritra.wallet.adapters.PaymentProofAdapter;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.model.Listing;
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

public class PaymentProofFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View rootView;
    private SwipeRefreshLayout swipeRefresh;
    NetworkChecker networkChecker;
    private ApiInterface api;
    /**
     * Holds the request from the latest loadPage or loadNextPage; each load overwrites it, so
     * onStop can cancel only the most recent one.
     */
    Call<String> call;
    SharedPreferences prefs;
    LinearLayoutCompat contentLayout;
    MyTextView_lato_regular errorText;
    RecyclerView recyclerView;
    /**
     * Page last requested: starts at 1, onRefresh resets it to 1, and each load-more callback
     * increments it before calling loadNextPage; the parameters of both load methods shadow this
     * field.
     */
    int pageIndex = 1;
    /**
     * The one list both the fragment and paymentAdapter work on: rows of kind "payment", plus a
     * trailing "load" placeholder while a next page is being fetched.
     */
    ArrayList<Listing> payments;
    /**
     * Replaced by a new adapter over the same list after each first page that has rows; the one
     * from onCreateView only receives onLoadFinished calls until then.
     */
    private PaymentProofAdapter paymentAdapter;
    /**
     * The adapter actually set on the RecyclerView, wrapping paymentAdapter.
     */
    AdInterleavedAdapter adapter;
    protected Handler handler;

    /*------------------------------------------
        Ads variable
    ________________________________________*/
    AdView adView;
    LinearLayout adContainer;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_paymentproof, container, false);
        api = ApiFactory.createApi(getActivity());
        // The UniqueId sent with every page request is read from this preferences file.
        prefs = getActivity().getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        networkChecker = new NetworkChecker(getActivity());
        handler = new Handler();

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        contentLayout = (LinearLayoutCompat) rootView.findViewById(R.id.mainLinear);
        errorText = (MyTextView_lato_regular) rootView.findViewById(R.id.error_tx);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The list and adapter must exist before loadPage runs, because loadPage clears payments
        // and calls paymentAdapter.onLoadFinished at once.
        payments = new ArrayList<>();
        paymentAdapter = new PaymentProofAdapter(getActivity(), payments);
        swipeRefresh.setOnRefreshListener(this);

        // The content stays hidden until the first response, a failure or the offline check calls
        // showContent.
        hideContent();
        loadPage(pageIndex);

        adContainer = (LinearLayout) rootView.findViewById(R.id.adView);
        // The banner is built only when AdConfig supplies an ad unit id; otherwise the container
        // is removed from the layout.
        if (new AdConfig(getActivity()).getBannerAdUnitId() != null) {
            loadAd();
        }else{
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
        // isExecuted is true once enqueue has run, so a call that was never sent is skipped; a
        // cancelled call ends in onFailure.
        if (call != null && call.isExecuted()) {
            call.cancel();
        }
    }


    /**
     * Always called with page 1 in this code; it empties the list and rebuilds the adapter, so a
     * refresh replaces the rows rather than appending to them.
     */
    private void loadPage(int pageIndex) {
        swipeRefresh.setRefreshing(true);
        errorText.setVisibility(View.GONE);
        payments.clear();
        paymentAdapter.onLoadFinished();
        // When offline, no request is made: the spinner stops and the content shows with the
        // internet error.
        if (networkChecker.isConnected()) {
            hideContent();
            RequestBody body = null;
            JSONObject json = new JSONObject();
            try {
                // The request is a JSON object {"PageIndex": n, "UniqueId": stored id}, encrypted
                // with Crypto and sent as the body of the paymentproof call.
                json.put("PageIndex", pageIndex);
                json.put("UniqueId", prefs.getString("UniqueId", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                body = RequestBody.create(MediaType.parse("application/plain; charset=utf-8"), Crypto.encrypt(json.toString(),getActivity()));
            } catch (Exception e) {}
            call = api.paymentproof(body);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A null activity means the fragment has left while the request ran; nothing
                    // is touched then, since getResources and getString need an attached fragment.
                    if(getActivity()!=null) {
                        if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                            // The body is the encrypted reply as a string, decrypted before it is
                            // parsed.
                            String jsonStr = response.body().toString();
                            try {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(Crypto.decrypt(jsonStr, getActivity()));
                                } catch (Exception e) {}

                                // A reply that can't be read shows the generic error, as a failed
                                // request does. When Status is false, the server's Message is
                                // shown instead of a list.
                                if (jsonObject == null) {
                                    showError(getString(R.string.common_error));
                                } else if (jsonObject.getBoolean("Status")) {
                                    // Each RedeemList entry must have all six fields read below; a
                                    // missing or mistyped one throws JSONException and stops the
                                    // loop.
                                    JSONArray jsonArray = jsonObject.getJSONArray("RedeemList");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        Listing paymentItem = new Listing("payment");
                                        paymentItem.setCost(obj.getDouble("RedeemPrice"));
                                        paymentItem.setRedeemDate(obj.getString("RedeemDate"));
                                        paymentItem.setRedeemNumber(obj.getString("RedeemNumber"));
                                        paymentItem.setType(obj.getInt("Type"));
                                        paymentItem.setCurrencyType(obj.getString("CurrencyType"));
                                        paymentItem.setName(obj.getString("Name"));
                                        payments.add(paymentItem);
                                    }

                                    // With Status true but an empty RedeemList, the server's
                                    // Message is shown too, in place of an empty list.
                                    if (!payments.isEmpty()) {
                                        // The new adapter wraps the same payments list, so rows
                                        // that loadNextPage adds later appear in it; it is then
                                        // wrapped for the native placement id from AdConfig.
                                        paymentAdapter = new PaymentProofAdapter(getActivity(), payments);
                                        adapter = AdInterleavedAdapter.AdAdapterBuilder.forPlacement(new AdConfig(getActivity()).getNativePlacementId(),
                                                paymentAdapter).setForceLoad(false).build();
                                        paymentAdapter.setLoadMoreListener(new PaymentProofAdapter.LoadMoreListener() {
                                            @Override
                                            public void onLoadMore() {
                                                // Posting to the RecyclerView defers the increment
                                                // and the next request until after the current
                                                // layout or scroll pass, since RecyclerView does not
                                                // accept adapter change notifications during one.
                                                recyclerView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Worked example: after page 1 loads, the first
                                                        // load-more requests page 2, and the next one page
                                                        // 3.
                                                        PaymentProofFragment.this.pageIndex++;
                                                        loadNextPage(PaymentProofFragment.this.pageIndex);
                                                    }
                                                });
                                            }
                                        });
                                        // The layout manager and adapter are set again on every
                                        // first page that has rows, so a refresh swaps the whole
                                        // adapter chain.
                                        recyclerView.setHasFixedSize(true);
                                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        recyclerView.setAdapter(adapter);

                                        paymentAdapter.onLoadFinished();
                                    }else {
                                        showError(jsonObject.getString("Message"));
                                    }
                                } else {
                                    showError(jsonObject.getString("Message"));
                                }

                            } catch (JSONException e1) {
                            }
                            // Reached after a parsed reply and after a caught JSONException alike,
                            // so the spinner always stops here; any error text set above stays
                            // visible.
                            swipeRefresh.setRefreshing(false);
                            showContent();
                        } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                            swipeRefresh.setRefreshing(false);
                            showContent();
                            showError(getResources().getInteger(R.integer.SERVER_404) + ": " + getString(R.string.common_error));
                        } else {
                            swipeRefresh.setRefreshing(false);
                            showContent();
                            try {
                                // For any other code, the error body is parsed as JSON for its
                                // Message; a failure to read or parse it falls back to the generic
                                // error.
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());

                                showError(jsonObject.getString("Message"));
                            } catch (Exception e) {
                                showError(getString(R.string.common_error));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // onStop cancels a running request; its failure then reaches a fragment that has left.
                    if (getActivity() == null) {
                        return;
                    }
                    swipeRefresh.setRefreshing(false);
                    showContent();
                    showError(getString(R.string.common_error));
                }
            });
        } else {
            swipeRefresh.setRefreshing(false);
            showContent();
            showError(getString(R.string.internet_error));
        }
    }

    /**
     * errorText is hidden again only when loadPage starts, so an error from a later page stays
     * visible above the list until a refresh.
     */
    private void showError(String message) {
        errorText.setVisibility(View.VISIBLE);
        // A null message leaves whatever text the view already held.
        if (message != null)
            errorText.setText(message);
    }

    /**
     * Ends a following-page load that brought no page (it failed, was refused, or came back
     * unreadable, with Status false or a field missing): the placeholder row goes, paging stops as
     * after the last page, so a refresh starts again from page 1, and the error shows above the
     * list. Finishing alone would rebind the last row at once and ask for the page after it.
     */
    private void endNextPage(String message) {
        // Only a trailing "load" row is removed, so rows of a page that was partly read before an
        // error stay in the list.
        if (!payments.isEmpty() && payments.get(payments.size() - 1).kind.equals("load")) {
            payments.remove(payments.size() - 1);
        }
        paymentAdapter.setHasMore(false);
        paymentAdapter.onLoadFinished();
        showError(message);
    }

    /**
     * Fetches one following page into payments; it is called only from the load-more listener,
     * after pageIndex has been incremented.
     */
    private void loadNextPage(int pageIndex) {
        // Adds the placeholder row and notifies its insertion at the last index; with 10 rows, for
        // example, it sits at index 10.
        payments.add(new Listing("load"));
        paymentAdapter.notifyItemInserted(payments.size() - 1);
        if (networkChecker.isConnected()) {
            JSONObject json = new JSONObject();
            try {
                json.put("PageIndex", pageIndex);
                json.put("UniqueId", prefs.getString("UniqueId", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = null;
            try {
                body = RequestBody.create(MediaType.parse("application/plain; charset=utf-8"), Crypto.encrypt(json.toString(),getActivity()));
            } catch (Exception e) {
            }
            // Replaces call, so onStop now cancels this request instead of the first-page one.
            call = api.paymentproof(body);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if(getActivity()!=null) {
                        if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                            String jsonStr = response.body().toString();
                            try {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(Crypto.decrypt(jsonStr,getActivity()));
                                } catch (Exception e) {}

                                if(getActivity()!=null) {
                                    // One that can't be read, or has Status false, ends the
                                    // paging with the error.
                                    if (jsonObject == null) {
                                        endNextPage(getString(R.string.common_error));
                                    } else if (jsonObject.getBoolean("Status")) {
                                        // Here the last row is removed by position without
                                        // checking its kind, unlike in endNextPage; it is the
                                        // placeholder added above.
                                        if (payments.size() > 0) {
                                            payments.remove(payments.size() - 1);
                                        }
                                        JSONArray jsonArray = jsonObject.getJSONArray("RedeemList");
                                        // An empty page means the server has no more rows: the
                                        // placeholder is already gone and paging stops.
                                        if (jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject obj = jsonArray.getJSONObject(i);
                                                Listing paymentItem = new Listing("payment");
                                                paymentItem.setCost(obj.getDouble("RedeemPrice"));
                                                paymentItem.setRedeemDate(obj.getString("RedeemDate"));
                                                paymentItem.setRedeemNumber(obj.getString("RedeemNumber"));
                                                paymentItem.setType(obj.getInt("Type"));
                                                paymentItem.setName(obj.getString("Name"));
                                                paymentItem.setCurrencyType(obj.getString("CurrencyType"));
                                                payments.add(paymentItem);
                                            }
                                        } else {
                                            paymentAdapter.setHasMore(false);
                                        }
                                        // Runs after the new rows are added; no per-row insert
                                        // notification is sent here.
                                        paymentAdapter.onLoadFinished();
                                    } else {
                                        endNextPage(jsonObject.getString("Message"));
                                    }
                                }
                            } catch (JSONException e1) {
                                // A field is missing: the rows read so far stay.
                                endNextPage(getString(R.string.common_error));
                            }
                        } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                            // The same 404 message as in loadPage, but through endNextPage, so the
                            // placeholder goes and paging stops.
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
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // onStop cancels a running request; its failure then reaches a fragment that has left.
                    if (getActivity() == null) {
                        return;
                    }
                    endNextPage(getString(R.string.common_error));
                }
            });
        } else {
            // When offline, the placeholder just added is removed at once and the internet error
            // shows.
            endNextPage(getString(R.string.internet_error));
        }
    }

    @Override
    public void onRefresh() {
        // Resetting the index means the next load-more after a refresh requests page 2 again.
        pageIndex = 1;
        loadPage(pageIndex);
    }
    /**
     * Builds a banner AdView in code with the unit id from AdConfig, adds it to the container and
     * requests an ad; each call adds another view, and onCreateView calls it once.
     */
    public void loadAd(){
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(new AdConfig(getActivity()).getBannerAdUnitId());
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build();
        adView.loadAd(adRequest);
    }

    public void hideContent() {
        // Hidden while the first page is requested, so the old list is not shown during a refresh.
        contentLayout.setVisibility(View.GONE);
    }

    public void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
    }

}
