/*
 * Removes one device from the account: the target device comes from the "device_id" extra, while
 * RegisterId and UniqueId come from the "MyReward" preferences. deregister checks connectivity,
 * shows a spinner in place of the button, encrypts the JSON request and enqueues it. The callback
 * restores the button and then either records the removal in preferences and finishes, or shows a
 * dialog with the server's or the generic error text. The call is kept in a field so onStop can
 * cancel it when the screen goes away, and onFailure stays silent for such a cancelled call.
 */
package com.velritra.wallet.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.utils.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks to confirm, then removes the device of the "device_id" extra from the account. On success it
 * sets "isItemRemoveD" (and "positionD") in "MyReward", so DeviceFragment reloads on its return.
 */
public class DeregisterDevice extends AppCompatActivity {

    /**
     * This activity itself, set in onCreate and used for the network checker, the API client,
     * Crypto and the dialogs.
     */
    AppCompatActivity context;
    SharedPreferences prefs;
    NetworkChecker connectionChecker;
    MyButton_lato_bold deregisterButton;
    ProgressBar progressBar;
    private ApiInterface apiInterface;
    /**
     * The last enqueued request; null until the first tap, and read by onStop to cancel it.
     */
    Call<String> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deregister_device);
        context = DeregisterDevice.this;

        connectionChecker = new NetworkChecker(context);
        apiInterface = ApiFactory.createApi(context);
        prefs = getSharedPreferences("MyReward", MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold title = findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.deregister_device));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        progressBar = findViewById(R.id.pbar);
        deregisterButton = findViewById(R.id.btn_deregister);
        deregisterButton.setOnClickListener(v -> deregister());
    }

    private void deregister() {
        // Without a connection nothing is sent and the button stays visible, because showLoading
        // has not run yet.
        if (!connectionChecker.isConnected()) {
            showMessage(getString(R.string.internet_error));
            return;
        }
        showLoading();
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("RegisterId", prefs.getInt("RegisterId", 0));
            // DeviceId is the device being removed, taken from the launching intent (0 if the
            // extra is missing), not the DeviceId that ContactUs reads from preferences.
            requestJson.put("DeviceId", getIntent().getIntExtra("device_id", 0));
            requestJson.put("UniqueId", prefs.getString("UniqueId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = null;
        try {
            // The encrypted JSON string is the whole body, labelled application/plain in UTF-8.
            body = RequestBody.create(MediaType.parse("application/plain; charset=utf-8"), Crypto.encrypt(requestJson.toString(), context));
        } catch (Exception e) {
        }

        // Stored in the field before enqueue so onStop can reach it while it is still in flight.
        call = apiInterface.DeRegisterDevice(body);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The button is restored before any branch runs, including the success path where
                // finish follows.
                hideLoading();
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    try {
                        JSONObject responseJson = new JSONObject(Crypto.decrypt(response.body(), context));
                        // Only Status true changes preferences; false shows the server's Message
                        // and keeps the screen open for another try.
                        if (responseJson.getBoolean("Status")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            // The two keys tell the launching screen that a row is gone and which
                            // one, using the "positionD" extra (0 if missing).
                            editor.putBoolean("isItemRemoveD", true);
                            editor.putInt("positionD", getIntent().getIntExtra("positionD", 0));
                            // commit writes synchronously, so both values are stored before finish
                            // returns the user to the previous screen.
                            editor.commit();
                            // A toast outlives finish(), whereas showMessage would skip its dialog
                            // once the activity is finishing.
                            Toast.makeText(context, responseJson.getString("Message"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            showMessage(responseJson.getString("Message"));
                        }
                    } catch (Exception e) {
                        showMessage(getString(R.string.common_error));
                    }
                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    // The text is built from the resource value, e.g. "404: " followed by the
                    // generic error string.
                    showMessage(getResources().getInteger(R.integer.SERVER_404) + ": " + getString(R.string.common_error));
                } else {
                    try {
                        // Error bodies are parsed as plain JSON without decrypting; a missing or
                        // malformed body falls back to the generic text.
                        JSONObject responseJson = new JSONObject(response.errorBody().string());
                        showMessage(responseJson.getString("Message"));
                    } catch (Exception e) {
                        showMessage(getString(R.string.common_error));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideLoading();
                // A failure caused by onStop's cancel shows no dialog, but hideLoading has already
                // run.
                if (!call.isCanceled()) {
                    showMessage(getString(R.string.common_error));
                }
            }
        });
    }

    private void showMessage(String message) {
        // Uses the four-argument GeneralDialog constructor and, unlike ContactUs, leaves the
        // dialog cancelable by Back.
        GeneralDialog alert = new GeneralDialog(context, message, getString(R.string.ok), 0);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            alert.show();
        }
    }

    private void showLoading() {
        deregisterButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        deregisterButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // isExecuted is true once enqueue has run, so a call that never started is left alone;
        // cancelling one in flight makes onFailure run with isCanceled true.
        if (call != null && call.isExecuted()) {
            call.cancel();
        }
    }
}
