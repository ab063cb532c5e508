/*
 * Lists the devices registered to the current account and shows a banner ad. loadDevices builds a
 * JSON object from RegisterId and UniqueId in the "MyReward" preferences, encrypts it with Crypto
 * and sends it through apiService.mydevice. It then decrypts the reply and turns each
 * "MyDeviceList" entry into a Transaction for DeviceListAdapter. Swipe-to-refresh always reloads,
 * while onResume reloads only when the "isItemRemoveD" flag is set. The same swipe spinner,
 * mainLayout and errorText are shared by every load path, and onStop cancels the pending call.
 */
package com.velritra.wallet.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.velritra.wallet.adapters.DeviceListAdapter;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.model.Transaction;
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

public class DeviceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View rootView;
    NetworkChecker connectionDetector;
    SharedPreferences preferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    LinearLayoutCompat mainLayout;
    MyTextView_lato_regular errorText;
    RecyclerView recyclerView;
    private ApiInterface apiService;
    /**
     * One list is reused across loads. loadDevices clears it (telling the adapter that shows it),
     * and each reply clears it again before filling it, so two loads running at once don't list a
     * phone twice; it is then handed to a new DeviceListAdapter.
     */
    ArrayList<Transaction> devices = new ArrayList<>();
    /**
     * Holds the most recent request so onStop can cancel it. Each loadDevices replaces it.
     */
    Call<String> call;
    AdView adView;
    LinearLayout adContainer;

    /**
     * Always makes errorText visible. A null message keeps whatever text it already shows.
     */
    private void showError(String error) {
        errorText.setVisibility(View.VISIBLE);
        if (error != null) {
            errorText.setText(error);
        }

    }

    private void loadDevices() {

        // The spinner starts and the old error is hidden before the connectivity check, so the
        // offline branch below must stop the spinner itself.
        swipeRefreshLayout.setRefreshing(true);
        errorText.setVisibility(View.GONE);
        devices.clear();
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        if (connectionDetector.isConnected()) {
            // The content is hidden while the request is in flight. Every response, failure and
            // offline branch calls showContent again.
            hideContent();
            JSONObject requestJson = new JSONObject();
            try {
                // 0 is used when no RegisterId is stored.
                requestJson.put("RegisterId", preferences.getInt("RegisterId", 0));
                requestJson.put("UniqueId", preferences.getString("UniqueId", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody requestBody = null;
            try {
                // The request JSON is encrypted with Crypto.encrypt, using the activity as
                // context, before being sent to mydevice.
                requestBody = RequestBody.create(MediaType.parse("application/plain; charset=utf-8"),
                        Crypto.encrypt(requestJson.toString(), getActivity()));
            } catch (Exception ex) {

            }

            call = apiService.mydevice(requestBody);

            // enqueue runs the request asynchronously and delivers onFailure or onResponse later
            // on the main thread, after onCreateView has returned.
            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // onStop cancels a running request; its failure then reaches a fragment that has left.
                    if (getActivity() == null) {
                        return;
                    }

                    // A network failure stops the spinner, restores the content and shows the
                    // generic error.
                    swipeRefreshLayout.setRefreshing(false);
                    showContent();
                    showError(getString(R.string.common_error));

                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The reply can arrive after the fragment has left its activity. In that case
                    // all UI work is skipped, because getResources and getString need an attached
                    // fragment.
                    if (getActivity() != null) {
                        if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                            String webresponse = response.body().toString();
                            SharedPreferences.Editor editor = preferences.edit();
                            // Resetting "isItemRemoveD" on every successful reply stops onResume
                            // from reloading again until the flag is set to true once more.
                            editor.putBoolean("isItemRemoveD", false);
                            editor.commit();
                            try {
                                JSONObject jobj = null;
                                try {
                                    // The reply body is encrypted text and is decrypted with the
                                    // same Crypto class before being parsed as JSON.
                                    jobj = new JSONObject(Crypto.decrypt(webresponse, getActivity()));
                                } catch (Exception ex) {

                                }
                                // A reply that can't be read shows the generic error, as a failed
                                // request does. When "Status" is false, the server's "Message" is
                                // shown and the list is left empty.
                                if (jobj == null) {
                                    showError(getString(R.string.common_error));
                                } else if (jobj.getBoolean("Status")) {
                                    devices.clear();
                                    JSONArray jsonArray = jobj.getJSONArray("MyDeviceList");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        Transaction transaction = new Transaction();
                                        // Brand "B" and Model "M" give the label "B (M)".
                                        transaction.setLabel(jsonObject.getString("Brand") + " (" + jsonObject.getString("Model") + ")");
                                        transaction.setLastLogin(jsonObject.getString("LastLogin"));
                                        transaction.setRegisteredDate(jsonObject.getString("RegisteredDate"));
                                        transaction.setDeviceId(jsonObject.getInt("DeviceId"));
                                        devices.add(transaction);
                                    }


                                    // A new adapter is built on every successful load, so a
                                    // refresh replaces the old rows entirely.
                                    if (!devices.isEmpty()) {
                                        DeviceListAdapter deviceListAdapter = new DeviceListAdapter(devices, getActivity());
                                        recyclerView.setHasFixedSize(true);
                                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        recyclerView.setAdapter(deviceListAdapter);


                                    } else {
                                        // A successful reply with no devices shows the server's
                                        // "Message" instead of an empty list.
                                        showError(jobj.getString("Message"));
                                    }
                                } else {
                                    showError(jobj.getString("Message"));
                                }


                            } catch (JSONException e) {

                            }
                            // This point is reached even when parsing throws a JSONException, so
                            // the spinner always stops and the content reappears.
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
                                // For any other status code, the error body is read as JSON and
                                // its "Message" is shown. If that fails, the generic error is
                                // shown.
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
            // Offline: no request is made, and the internet error replaces the list.
            swipeRefreshLayout.setRefreshing(false);
            showContent();
            showError(getString(R.string.internet_error));

        }
    }


    @Override
    public void onRefresh() {
        // A swipe always reloads, whatever the "isItemRemoveD" flag says.
        loadDevices();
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


    /**
     * Hides only mainLayout. The swipe spinner and errorText are controlled separately.
     */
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
        rootView = inflater.inflate(R.layout.fragment_devicelist, container, false);

        apiService = ApiFactory.createApi(getActivity());
        connectionDetector = new NetworkChecker(getActivity());
        preferences = getActivity().getSharedPreferences("MyReward", Context.MODE_PRIVATE);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mainLayout = (LinearLayoutCompat) rootView.findViewById(R.id.mainLinear);
        errorText = (MyTextView_lato_regular) rootView.findViewById(R.id.error_tx);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(this);

        hideContent();
        // The first load starts before the ad container is bound. The ad code does not depend on
        // the device list.
        loadDevices();
        adContainer = (LinearLayout) rootView.findViewById(R.id.adView);
        AdConfig adConfig = new AdConfig(getActivity());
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
    public void onResume() {
        super.onResume();
        // onResume also runs right after the first onCreateView. A reload happens then only if the
        // flag was left true.
        if (preferences.getBoolean("isItemRemoveD", false)) {
            loadDevices();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != call) {//the call may cause NullPointerException if we don't check it
            // Only a request that has been executed is cancelled. Because call holds only the
            // latest request, an earlier one is not tracked here.
            if (call.isExecuted()) {
                call.cancel();
            }

        }

    }
}
