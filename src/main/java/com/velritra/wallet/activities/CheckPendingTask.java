/*
 * Checks whether the user still has pending tasks on any registered device and, when none remain,
 * shows a performance score applied to the available balance. onCreate binds every view and then
 * initToolbar calls fetchPendingDevices, which posts the stored RegisterId and UniqueId to the
 * Pending endpoint. A successful reply with devices shows them and offers the Offerwall. A
 * successful reply with an empty Device array chains into loadPerformance, which posts the same
 * body to the Performance endpoint, stores balances and score in the "MyReward" preferences, and
 * points the OK button at a payout screen chosen by the "type" extra. Both requests run
 * asynchronously and update the views from their callbacks.
 */
package com.velritra.wallet.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_Roboto_Light;
import com.velritra.wallet.customfonts.MyTextView_Roboto_Medium;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.model.Transaction;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.utils.NetworkChecker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckPendingTask extends AppCompatActivity {

    /**
     * Filled from the Pending response; it is cleared before each request and again when the reply
     * arrives, so each reply starts from an empty list.
     */
    ArrayList<Transaction> pendingDevices = new ArrayList<>();
    MyTextView_lato_regular pendingTaskDeviceText;
    MyTextView_lato_regular noDataText;
    LinearLayout singleDeviceLayout;
    LinearLayout deviceList;
    /**
     * Holds only the most recently inflated row; each pass of the loop in showPendingDevices
     * replaces it.
     */
    View rowView;
    LinearLayoutCompat noDataLayout;
    AppCompatActivity context;
    MyButton_lato_bold okButton;
    SharedPreferences preferences;
    /**
     * True only between startLoading and stopLoading, that is while the Performance request is in
     * flight; onBackPressed ignores back presses while it is set. The Pending fetch uses
     * showProgress, which leaves it false.
     */
    Boolean isLoading = false;
    NetworkChecker connectionDetector;
    ProgressBar progressBar;
    MyTextView_lato_bold toolbarTitle;
    private Toolbar toolbar;
    private LinearLayout performanceLayout;
    private MyTextView_lato_regular performanceDetailText;
    private ApiInterface apiInterface;
    private MyTextView_lato_regular performanceDelayText;
    /**
     * Kept so onStop can cancel the Performance request; the Pending request is not held in a
     * field.
     */
    Call<String> performanceCall;

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * Inflates one row_pending_task per device into deviceList, showing its label, pending task
     * count and last-login text, then reveals the OK button wired to the Offerwall. Rows are
     * appended, not replaced, so a second call would show each device twice.
     */
    private void showPendingDevices(ArrayList<Transaction> pendingDevices) {
        for (Transaction device : pendingDevices) {
            // Inflating with a null parent drops the row root's layout_* attributes, so deviceList
            // gives the row its default layout params when it is added.
            rowView = getLayoutInflater().inflate(R.layout.row_pending_task, null);
            MyTextView_Roboto_Medium daysText = (MyTextView_Roboto_Medium) rowView.findViewById(R.id.txt_completed1);
            MyTextView_Roboto_Medium deviceText = (MyTextView_Roboto_Medium) rowView.findViewById(R.id.txt_devicename);
            MyTextView_Roboto_Light lastLoginText = (MyTextView_Roboto_Light) rowView.findViewById(R.id.last_login);
            deviceText.setText(device.getLabel());
            daysText.setText(String.valueOf(device.getPendingTasks()));
            // Days counts from the last login. At 0 the whole "ddd day ago" phrase becomes the "today"
            // string; otherwise only the "ddd" placeholder takes the number of days.
            lastLoginText.setText(device.getDays() == 0 ? getString(R.string.last_login_ago).replace("ddd day ago", getString(R.string.today)) : getString(R.string.last_login_ago).replace("ddd", String.valueOf(device.getDays())));
            deviceList.addView(rowView);
        }
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(view -> openOfferwall(view));
    }

    /**
     * finish() removes this screen, so backing out of the Offerwall does not return here.
     */
    private void openOfferwall(View view) {
        Intent offerwall = new Intent(context, Offerwall.class);
        startActivity(offerwall);
        finish();
    }

    /**
     * Routes the toolbar up arrow through onBackPressed, so it is also ignored while isLoading is
     * true.
     */
    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * toolbarTitle is bound here before the request starts because the Pending and Performance
     * callbacks retitle it; the first request is started at the end.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbarTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.nav_home));
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        fetchPendingDevices();
    }

    /**
     * Sends the Pending request and chooses between the pending-device views and the performance
     * step. No network shows internet_error; a transport failure, the SERVER_404 code or an
     * unreadable body shows common_error; other non-success codes show the error body's "Message"
     * when it parses; a false Status shows the reply's Message.
     */
    private void fetchPendingDevices() {
        showProgress();
        pendingDevices.clear();
        if (connectionDetector.isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Missing preferences fall back to RegisterId 0 and an empty UniqueId, and the
                // request is still sent with those values.
                jsonObject.put("RegisterId", preferences.getInt("RegisterId", 0));
                jsonObject.put("UniqueId", preferences.getString("UniqueId", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If Crypto.encrypt throws, finalData stays null and that null body is what Pending
            // receives.
            RequestBody finalData = null;
            try {
                finalData = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(jsonObject.toString(), context));
            } catch (Exception ex) {
            }
            // Retrofit on Android delivers onResponse and onFailure on the main thread, which is
            // why the callbacks change views directly.
            apiInterface.Pending(finalData).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    pendingDevices.clear();
                    // The status code is compared with the integer resource SUCCESS; only that
                    // code reaches the decrypt-and-parse path.
                    if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                        String responseString = response.body().toString();
                        try {
                            JSONObject jsonObject = null;
                            try {
                                // If decryption fails, jsonObject stays null and the generic error
                                // is shown.
                                jsonObject = new JSONObject(Crypto.decrypt(responseString, context));
                            } catch (Exception Ex) {
                            }
                            if (jsonObject == null) {
                                hideProgress();
                                deviceList.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                noDataText.setText(getString(R.string.common_error));
                                return;
                            }
                            // getBoolean throws JSONException if "Status" is missing; the outer
                            // catch then skips every view change below and only hideProgress runs.
                            Boolean status = jsonObject.getBoolean("Status");
                            if (status) {
                                JSONArray devices = jsonObject.getJSONArray("Device");
                                // A true Status with an empty Device array means no pending tasks,
                                // and control passes to loadPerformance instead.
                                if (devices.length() > 0) {
                                    toolbarTitle.setText(getString(R.string.Pending_task));
                                    for (int i = 0; i < devices.length(); i++) {
                                        JSONObject deviceJson = devices.getJSONObject(i);
                                        Transaction pendingDevice = new Transaction();
                                        // Each label is "Brand (Model)": Brand "A" and Model "B1"
                                        // give "A (B1)". A missing key on any device throws and
                                        // aborts the whole list.
                                        pendingDevice.setLabel(deviceJson.getString("Brand") + " (" + deviceJson.getString("Model") + ")");
                                        pendingDevice.setPendingTasks(deviceJson.getInt("Pending"));
                                        pendingDevice.setDeviceId(deviceJson.getInt("DeviceId"));
                                        pendingDevice.setDays(deviceJson.getInt("Days"));
                                        pendingDevices.add(pendingDevice);
                                    }
                                    if (pendingDevices.size() > 0) {
                                        // A single device gets a sentence instead of a list: its
                                        // pending count fills "ttt", and when it is not this
                                        // device its label also fills "ppp". For example, Pending
                                        // 3 on device 9 while the stored DeviceId is 7 gives the
                                        // other-device text with "3" and "A (B1)".
                                        if (pendingDevices.size() == 1) {
                                            singleDeviceLayout.setVisibility(View.VISIBLE);
                                            deviceList.setVisibility(View.GONE);
                                            noDataLayout.setVisibility(View.GONE);
                                            // The stored "DeviceId" defaults to 0, so if it was
                                            // never saved, any reply device id other than 0 is
                                            // treated as another device.
                                            if (pendingDevices.get(0).getDeviceId() != preferences.getInt("DeviceId", 0)) {
                                                pendingTaskDeviceText.setText(getString(R.string.pendingtask_device_other).replace("ttt", String.valueOf(pendingDevices.get(0).getPendingTasks())).replace("ppp", pendingDevices.get(0).getLabel()));
                                            } else {
                                                pendingTaskDeviceText.setText(getString(R.string.pendingtask_device).replace("ttt", String.valueOf(pendingDevices.get(0).getPendingTasks())));
                                            }
                                            okButton.setVisibility(View.VISIBLE);
                                            okButton.setOnClickListener(view -> openOfferwall(view));
                                        } else {
                                            // With several devices the sentence becomes the
                                            // generic pending_list_text and showPendingDevices
                                            // builds one row per device below it.
                                            singleDeviceLayout.setVisibility(View.VISIBLE);
                                            deviceList.setVisibility(View.VISIBLE);
                                            noDataLayout.setVisibility(View.GONE);
                                            pendingTaskDeviceText.setText(getString(R.string.pending_list_text));
                                            showPendingDevices(pendingDevices);
                                        }
                                    } else {
                                        deviceList.setVisibility(View.GONE);
                                        noDataLayout.setVisibility(View.VISIBLE);
                                        noDataText.setText(jsonObject.getString("Message"));
                                    }
                                } else {
                                    // The Performance request is only enqueued here; this callback
                                    // carries on to hideProgress without waiting for its reply.
                                    loadPerformance();
                                }
                            } else {
                                deviceList.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                noDataText.setText(jsonObject.getString("Message"));
                            }
                        } catch (JSONException ex) {
                        }
                        // Reached after the status branches and after a caught JSONException
                        // alike; the unreadable-body case has already returned after its own
                        // hideProgress.
                        hideProgress();
                    } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                        hideProgress();
                        deviceList.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        noDataText.setText(getString(R.string.common_error));
                    } else {
                        hideProgress();
                        try {
                            // The error body may be missing or not JSON; any exception, I/O or
                            // parsing, falls back to common_error.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            deviceList.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            noDataText.setText(jObjError.getString("Message"));
                        } catch (Exception e) {
                            deviceList.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            noDataText.setText(getString(R.string.common_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // onFailure covers transport errors and a cancelled call; no response code is
                    // available here.
                    hideProgress();
                    deviceList.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText(getString(R.string.common_error));
                }
            });
        } else {
            // Without a connection no request is made, and the screen goes straight to
            // internet_error.
            hideProgress();
            deviceList.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText(getString(R.string.internet_error));
        }
    }

    /**
     * Fetches the user's balances and score from the Performance endpoint with the same RegisterId
     * and UniqueId body, caches them in preferences, and shows the score applied to the available
     * balance. Error handling mirrors fetchPendingDevices, but each error path also turns the OK
     * button into a close button through setCloseListener.
     */
    private void loadPerformance() {
        // Sets isLoading so back presses are ignored until stopLoading runs in a callback or in
        // the offline branch.
        startLoading();
        if (connectionDetector.isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("RegisterId", preferences.getInt("RegisterId", 0));
                jsonObject.put("UniqueId", preferences.getString("UniqueId", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody finalData = null;
            try {
                finalData = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(jsonObject.toString(), context));
            } catch (Exception ex) {
            }
            // Held in performanceCall so onStop can cancel it; a cancelled call reports through
            // onFailure, which calls stopLoading.
            performanceCall = apiInterface.Performance(finalData);
            performanceCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                        String responseString = response.body().toString();
                        try {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(Crypto.decrypt(responseString, context));
                            } catch (Exception Ex) {
                            }
                            if (jsonObject == null) {
                                stopLoading();
                                // stopLoading makes the OK button visible, so each error path
                                // rewires it to close the screen; otherwise the visible button
                                // would have no listener or keep an earlier one.
                                setCloseListener();
                                deviceList.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                noDataText.setText(getString(R.string.common_error));
                                return;
                            }
                            // Balances are stored before Status is read, so preferences are
                            // updated whether Status turns out true or false.
                            JSONObject userDetail = jsonObject.getJSONObject("UserDetail");
                            SharedPreferences.Editor editor = preferences.edit();
                            // Locale.US fixes the decimal separator as '.', so the stored strings
                            // parse back with Double.parseDouble below on any device locale;
                            // "0.00" keeps exactly two decimals, so 5 becomes "5.00".
                            DecimalFormat twoPlaces = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                            editor.putString("Balance", String.valueOf(twoPlaces.format(userDetail.getDouble("Balance"))));
                            editor.putString("Bonus", String.valueOf(twoPlaces.format(userDetail.getDouble("Bonus"))));
                            editor.putString("InvalidBalance", String.valueOf(twoPlaces.format(userDetail.getDouble("InvalidBalance"))));
                            editor.putString("Redeem", String.valueOf(twoPlaces.format(userDetail.getDouble("Redeem"))));
                            editor.putString("RefferalTotal", String.valueOf(twoPlaces.format(userDetail.getDouble("RefferalTotal"))));
                            Double AvailableBalance;
                            // Available = Balance + Bonus + RefferalTotal − (Redeem +
                            // InvalidBalance), computed from the raw doubles rather than the
                            // formatted strings; for example 100 + 10 + 5 − (20 + 3) = 92, stored
                            // as "92.00".
                            AvailableBalance = userDetail.getDouble("Balance") + userDetail.getDouble("Bonus") + userDetail.getDouble("RefferalTotal") - (userDetail.getDouble("Redeem") + userDetail.getDouble("InvalidBalance"));
                            editor.putString("AvailableBalance", String.valueOf(twoPlaces.format(AvailableBalance)));
                            editor.commit();
                            // Reads back the just-committed string and rounds it to a whole number
                            // with Math.round: "92.00" gives 92, "92.50" gives 93, "-0.40" gives
                            // 0.
                            int balance = Integer.parseInt(String.valueOf(Math.round(Double.parseDouble(preferences.getString("AvailableBalance", "0.00")))));
                            Boolean status = jsonObject.getBoolean("Status");
                            if (status) {
                                toolbarTitle.setText(getString(R.string.performance));
                                int percentage = jsonObject.getInt("Score");
                                // Integer arithmetic truncates: balance 92 and Score 40 give 3680
                                // / 100 = 36, and balance 7 with Score 50 gives 350 / 100 = 3.
                                int largestAmount = (balance * percentage) / 100;
                                SharedPreferences.Editor scoreEditor = preferences.edit();
                                scoreEditor.putInt("Score", percentage);
                                // LastBalance is stored as the string form of that whole number,
                                // next to Score stored as an int.
                                scoreEditor.putString("LastBalance", String.valueOf(largestAmount));
                                scoreEditor.commit();
                                performanceLayout.setVisibility(View.VISIBLE);
                                singleDeviceLayout.setVisibility(View.GONE);
                                deviceList.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.GONE);
                                performanceDelayText.setVisibility(View.GONE);
                                // The template's "ppp", "yyy" and "aaa" placeholders take the
                                // score, the rounded balance and the computed amount, in that
                                // order.
                                performanceDetailText.setText(getString(R.string.performance_recharge).replace("ppp", String.valueOf(percentage)).replace("yyy", String.valueOf(balance)).replace("aaa", String.valueOf(largestAmount)));
                                okButton.setVisibility(View.VISIBLE);
                                okButton.setText(getString(R.string.ok));
                                // With a true Status the delay text stays hidden and OK opens the
                                // payout screen; the false branch below computes and stores the
                                // same figures but also shows the reply's Message in
                                // performanceDelayText.
                                okButton.setOnClickListener(view -> openSelectedTypeOnClick(view));
                            } else {
                                toolbarTitle.setText(getString(R.string.performance));
                                int percentage = jsonObject.getInt("Score");
                                int largestAmount = (balance * percentage) / 100;
                                SharedPreferences.Editor scoreEditor = preferences.edit();
                                scoreEditor.putInt("Score", percentage);
                                scoreEditor.putString("LastBalance", String.valueOf(largestAmount));
                                scoreEditor.commit();
                                performanceLayout.setVisibility(View.VISIBLE);
                                singleDeviceLayout.setVisibility(View.GONE);
                                deviceList.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.GONE);
                                performanceDelayText.setVisibility(View.VISIBLE);
                                performanceDetailText.setText(getString(R.string.performance_recharge).replace("ppp", String.valueOf(percentage)).replace("yyy", String.valueOf(balance)).replace("aaa", String.valueOf(largestAmount)));
                                performanceDelayText.setText(jsonObject.getString("Message"));
                                okButton.setVisibility(View.VISIBLE);
                                okButton.setText(getString(R.string.ok));
                                okButton.setOnClickListener(view -> openSelectedType(view));
                            }
                        } catch (JSONException ex) {
                        }
                        // stopLoading also sets deviceList to GONE, which keeps the device list
                        // hidden under the performance view.
                        stopLoading();
                    } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                        stopLoading();
                        setCloseListener();
                        deviceList.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        noDataText.setText(getString(R.string.common_error));
                    } else {
                        stopLoading();
                        setCloseListener();
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            deviceList.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            noDataText.setText(jObjError.getString("Message"));
                        } catch (Exception e) {
                            deviceList.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            noDataText.setText(getString(R.string.common_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    stopLoading();
                    setCloseListener();
                    deviceList.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText(getString(R.string.common_error));
                }
            });
        } else {
            stopLoading();
            setCloseListener();
            deviceList.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText(getString(R.string.internet_error));
        }
    }

    /**
     * Maps the "type" extra to a payout screen: 1 RechargeActivity, 2 PaytmActivity, 3
     * BankActivity, 4 GiftCardListActivity, 5 PaypalActivity, 6 GiftCardListActivityOther. A
     * missing extra counts as 1; any other value returns without navigating and leaves this screen
     * open.
     */
    private void openSelectedType(View view) {
        Intent payoutScreen = null;
        if (getIntent().getIntExtra("type", 1) == 1) {
            payoutScreen = new Intent(context, RechargeActivity.class);
        } else if (getIntent().getIntExtra("type", 1) == 2) {
            payoutScreen = new Intent(context, PaytmActivity.class);
        } else if (getIntent().getIntExtra("type", 1) == 3) {
            payoutScreen = new Intent(context, BankActivity.class);
        } else if (getIntent().getIntExtra("type", 1) == 4) {
            payoutScreen = new Intent(context, GiftCardListActivity.class);
        } else if (getIntent().getIntExtra("type", 1) == 5) {
            payoutScreen = new Intent(context, PaypalActivity.class);
        } else if (getIntent().getIntExtra("type", 1) == 6) {
            payoutScreen = new Intent(context, GiftCardListActivityOther.class);
        } else {
            return;
        }
        startActivity(payoutScreen);
        finish();
    }

    /**
     * Holds the same type-to-screen mapping as openSelectedType and serves the true-Status branch,
     * so any change to the mapping has to be made in both methods.
     */
    private void openSelectedTypeOnClick(View view) {
        Intent payoutScreen = null;
        if (getIntent().getIntExtra("type", 1) == 1) {
            payoutScreen = new Intent(context, RechargeActivity.class);
        } else if (getIntent().getIntExtra("type", 1) == 2) {
            payoutScreen = new Intent(context, PaytmActivity.class);
        } else if (getIntent().getIntExtra("type", 1) == 3) {
            payoutScreen = new Intent(context, BankActivity.class);
        } else if (getIntent().getIntExtra("type", 1) == 4) {
            payoutScreen = new Intent(context, GiftCardListActivity.class);
        } else if (getIntent().getIntExtra("type", 1) == 5) {
            payoutScreen = new Intent(context, PaypalActivity.class);
        } else if (getIntent().getIntExtra("type", 1) == 6) {
            payoutScreen = new Intent(context, GiftCardListActivityOther.class);
        } else {
            return;
        }
        startActivity(payoutScreen);
        finish();
    }

    /**
     * Called on every Performance error path so the OK button closes the screen.
     */
    private void setCloseListener() {
        okButton.setOnClickListener(view -> onCloseClicked(view));
    }

    /**
     * Used for the Pending request; unlike startLoading it leaves isLoading false, so back still
     * works while that request runs.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        deviceList.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
    }

    /**
     * Makes deviceList visible again but not okButton; the branches that need the button show it
     * themselves.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        deviceList.setVisibility(View.VISIBLE);
    }

    public void startLoading() {
        isLoading = true;
        deviceList.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows okButton unconditionally, so callers set its listener themselves or call
     * setCloseListener next to it.
     */
    public void stopLoading() {
        isLoading = false;
        deviceList.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back presses are dropped while the Performance request runs, and the toolbar up arrow
        // also goes through here.
        if (!isLoading) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_pending_task);
        context = this;
        connectionDetector = new NetworkChecker(context);
        apiInterface = ApiFactory.createApi(context);
        preferences = getSharedPreferences("MyReward", MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        singleDeviceLayout = (LinearLayout) findViewById(R.id.single_device_layout);
        deviceList = (LinearLayout) findViewById(R.id.linear_device_task_list);
        // Rows added by showPendingDevices stack top to bottom.
        deviceList.setOrientation(LinearLayout.VERTICAL);
        pendingTaskDeviceText = (MyTextView_lato_regular) findViewById(R.id.pending_task_device);
        noDataText = (MyTextView_lato_regular) findViewById(R.id.nodata);
        noDataLayout = (LinearLayoutCompat) findViewById(R.id.ll_nodata);
        performanceLayout = (LinearLayout) findViewById(R.id.performance_layout);
        performanceDetailText = (MyTextView_lato_regular) findViewById(R.id.performance_detail_text);
        performanceDelayText = (MyTextView_lato_regular) findViewById(R.id.performance_delay);
        okButton = (MyButton_lato_bold) findViewById(R.id.btn_ok);
        initToolbar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // isExecuted is true once enqueue has been called, so only a started Performance request
        // is cancelled. Leaving the screen while it runs cancels it, and coming back does not
        // restart it.
        if (performanceCall != null) {
            if (performanceCall.isExecuted()) {
                performanceCall.cancel();
            }
        }
    }
}
