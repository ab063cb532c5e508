/*
 * Runs the phone verification step: on creation it asks the server to send a one-time code for the
 * mobile number saved in shared preferences, then shows a code form with a countdown, and checks
 * either a typed code or one delivered by a local "Earnmoney" broadcast. Both requests build a
 * JSON object from stored values, encrypt it with Crypto, post it as text/plain, and decrypt the
 * answer. requestOtp must succeed before verifyOtp can work, because it saves the SessionId that
 * verifyOtp sends. A verified code sets IsVerify, opens MainActivity and closes this screen; a
 * countdown timeout brings back the resend link.
 */
package com.velritra.wallet.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.dialogs.ServerErrorDialog;
import com.velritra.wallet.countdownview.core.CountDownListener;
import com.velritra.wallet.countdownview.widget.CountDownView;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyEditText;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_medium;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements CountDownListener so the countdown view can call onTimeout on this activity when the
 * timer ends.
 */
public class OTPActivity extends AppCompatActivity implements CountDownListener {
    /**
     * Keeps a reference to this activity so the anonymous callbacks can pass it as a Context to
     * Crypto and to the dialogs.
     */
    AppCompatActivity activity;
    private Toolbar toolbar;
    private ApiInterface apiInterface;
    SharedPreferences sharedPreferences;
    MyEditText phone, enterOtp;
    MyButton_lato_bold sendOtp, verify;
    MyTextView_lato_bold titleOtp;
    LinearLayout mobileNumberLayout, otpLayout, timerLayout, resendLayout, mainLayout;
    MyTextView_lato_regular descOtp, descResend, resendOtpDesc;
    MyTextView_lato_regular resendOtp;
    MyTextView_lato_medium descChangeNo;
    CountDownView countDownView;
    ScrollView scrollView;
    ProgressBar progressBar;

    /**
     * Set up in onCreate, but registered only between onResume and onPause, so a code broadcast
     * while the screen is paused is not received.
     */
    private BroadcastReceiver otpReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        activity = this;
        // Private preferences shared with other screens; this class reads RegisterId,
        // MobileNumber, UniqueId and SessionId, and writes SessionId and IsVerify.
        sharedPreferences = getSharedPreferences("MyReward", MODE_PRIVATE);
        apiInterface = ApiFactory.createApi(activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold toolbar_title = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.app_name));

        phone = findViewById(R.id.phone);
        enterOtp = findViewById(R.id.enter_otp);
        sendOtp = findViewById(R.id.send_otp);
        verify = findViewById(R.id.verify);
        titleOtp = findViewById(R.id.title_otp);
        mobileNumberLayout = findViewById(R.id.mobile_number_layout);
        otpLayout = findViewById(R.id.otp_layout);
        timerLayout = findViewById(R.id.timer_layout);
        resendLayout = findViewById(R.id.resend_layout);
        mainLayout = findViewById(R.id.mainLayout);
        descOtp = findViewById(R.id.desc_otp);
        descResend = findViewById(R.id.desc_resend);
        resendOtpDesc = findViewById(R.id.resend_otp_d);
        resendOtp = findViewById(R.id.resend_otp);
        descChangeNo = findViewById(R.id.desc_changeno);
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.pbar);

        SpannableString content = new SpannableString(getResources().getString(R.string.otp_resend));
        // The underline covers the whole string, from index 0 to its length, so every character of
        // the resend label is underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        resendOtp.setText(content);

        countDownView = findViewById(R.id.countdownview);
        countDownView.setListener(this);
        verify.setOnClickListener(v -> onVerifyClick(v));
        // The click handler sits on the whole resend layout, not just the label, and works only
        // while that layout is enabled after a timeout.
        resendLayout.setOnClickListener(v -> onResendClick(v));

        otpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is matched ignoring case, in addition to the IntentFilter used in
                // onResume.
                if (intent.getAction().equalsIgnoreCase("Earnmoney")) {
                    final String message = intent.getStringExtra("message");
                    enterOtp.setText(message);
                    // A received code is submitted at once, without a tap on the verify button.
                    verifyOtp(enterOtp.getText().toString().trim());
                }
            }
        };
        // A code is requested each time onCreate runs, before the user does anything.
        requestOtp();
    }

    private void onResendClick(View view) {
        requestOtp();
    }

    /**
     * Sends the code along with the stored ids and the SessionId saved by requestOtp; keys that
     * were never saved fall back to 0 for RegisterId and to fixed strings for the others.
     */
    private void verifyOtp(String otp) {
        showProgress();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("RegisterId", sharedPreferences.getInt("RegisterId", 0));
            jsonObject.put("MobileNumber", sharedPreferences.getString("MobileNumber", "1"));
            jsonObject.put("UniqueId", sharedPreferences.getString("UniqueId", "1323gfd"));
            jsonObject.put("OTP", otp);
            jsonObject.put("SessionId", sharedPreferences.getString("SessionId", "1323gfd"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = null;
        try {
            // The JSON is encrypted into a string before it is wrapped, so the server receives
            // ciphertext labelled as UTF-8 plain text.
            body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(jsonObject.toString(), activity));
        } catch (Exception ee) {
        }
        Call<String> stringCall = apiInterface.verify(body);
        stringCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Three branches follow: the SUCCESS resource code, the SERVER_404 resource code,
                // and any other code; each one hides the progress bar.
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    String responseBody = response.body().toString();
                    JSONObject responseJson = null;
                    try {
                        responseJson = new JSONObject(Crypto.decrypt(responseBody, activity));
                    } catch (Exception e) {
                    }
                    // A body that could not be decrypted leaves responseJson null and shows the common error
                    if (responseJson == null) {
                        hideProgress();
                        showErrorDialog(getString(R.string.common_error));
                        return;
                    }
                    try {
                        // The verified flag is written with commit, which saves synchronously,
                        // before MainActivity starts and this screen finishes.
                        if (responseJson.getBoolean("Status")) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("IsVerify", true);
                            editor.commit();
                            Toast.makeText(OTPActivity.this, getString(R.string.successfully_verified), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(activity, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // A false Status keeps the user on this screen and shows the server's
                            // own Message.
                            showMessageDialog(responseJson.getString("Message"));
                        }
                    } catch (Exception e) {
                    }
                    // Also reached when reading Status or Message throws, because that exception
                    // is swallowed.
                    hideProgress();
                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    hideProgress();
                    showDetailDialog(getString(R.string.common_error), String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                } else {
                    hideProgress();
                    try {
                        // For other codes the error body is read as plain, unencrypted JSON with a
                        // Message field; if it is not, the general error is shown.
                        JSONObject errorObj = new JSONObject(response.errorBody().string());
                        showDetailDialog(errorObj.getString("Message"), String.valueOf(response.code()), null);
                    } catch (Exception ee) {
                        showErrorDialog(getString(R.string.common_error));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable e) {
                // Runs when the call gets no HTTP response at all, so only the general error can
                // be shown.
                hideProgress();
                showErrorDialog(getString(R.string.common_error));
            }
        });
    }

    /**
     * Builds a non-cancelable server error dialog with a transparent window background; it is
     * shown only while the activity is not finishing, since network callbacks can arrive after
     * finish.
     */
    private void showDetailDialog(String message, String errorCode, String title) {
        ServerErrorDialog serverErrorDialog = new ServerErrorDialog(activity, message, errorCode, title, 1);
        serverErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        serverErrorDialog.setCancelable(false);
        serverErrorDialog.setCanceledOnTouchOutside(false);
        serverErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (!isFinishing()) {
            serverErrorDialog.show();
        }
    }

    private void onVerifyClick(View v) {
        // Trimming first means input made only of spaces counts as empty and is never sent to the
        // server.
        if (enterOtp.getText().toString().trim().isEmpty()) {
            showMessageDialog(getString(R.string.otpSent));
        } else {
            verifyOtp(enterOtp.getText().toString().trim());
        }
    }

    /**
     * Differs from showMessageDialog only in the extra integer passed to the GeneralDialog
     * constructor.
     */
    private void showErrorDialog(String message) {
        GeneralDialog generalDialog = new GeneralDialog(activity, message, getString(R.string.ok), 1, 1);
        generalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        generalDialog.setCancelable(false);
        generalDialog.setCanceledOnTouchOutside(false);
        generalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (!isFinishing()) {
            generalDialog.show();
        }
    }

    private void showMessageDialog(String message) {
        GeneralDialog generalDialog = new GeneralDialog(activity, message, getString(R.string.ok), 1);
        generalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        generalDialog.setCancelable(false);
        generalDialog.setCanceledOnTouchOutside(false);
        generalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (!isFinishing()) {
            generalDialog.show();
        }
    }

    /**
     * Hides the main form until a response arrives, so the user cannot type a code before a
     * request has been answered.
     */
    private void requestOtp() {
        showProgress();
        mainLayout.setVisibility(View.GONE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("RegisterId", sharedPreferences.getInt("RegisterId", 0));
            jsonObject.put("MobileNumber", sharedPreferences.getString("MobileNumber", "1"));
            jsonObject.put("UniqueId", sharedPreferences.getString("UniqueId", "1323gfd"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = null;
        try {
            body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(jsonObject.toString(), activity));
        } catch (Exception e) {
        }
        // Same encrypted body scheme as verifyOtp, but without OTP or SessionId, since no session
        // exists yet.
        Call<String> stringCall = apiInterface.sentotp(body);
        stringCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    String responseBody = response.body().toString();
                    JSONObject responseJson = null;
                    try {
                        responseJson = new JSONObject(Crypto.decrypt(responseBody, activity));
                    } catch (Exception e) {
                    }
                    // As in verifyOtp, an undecryptable body stops here, before the form is shown
                    // or the timer starts.
                    if (responseJson == null) {
                        hideProgress();
                        showErrorDialog(getString(R.string.common_error));
                        return;
                    }
                    try {
                        if (responseJson.getBoolean("Status")) {
                            // Every "bbb" in the description text is replaced with the stored
                            // number; when none is saved, the default "1" appears in its place.
                            descOtp.setText(getString(R.string.otpDesc).replace("bbb", sharedPreferences.getString("MobileNumber", "1")));
                            mainLayout.setVisibility(View.VISIBLE);
                            // 100 * 1000 gives 100000, the value the countdown is started from.
                            long time = 100 * 1000;
                            countDownView.setInitialTime(time);
                            countDownView.start();

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // SessionId is saved only when Status is true; if the field is
                            // missing, getString throws, the exception is swallowed, and the steps
                            // after it in this block are skipped.
                            editor.putString("SessionId", responseJson.getString("SessionId"));
                            editor.commit();
                            resendLayout.setVisibility(View.GONE);
                            timerLayout.setVisibility(View.VISIBLE);
                            countDownView.setVisibility(View.VISIBLE);

                            // Resend stays disabled while the timer runs; onTimeout enables it
                            // again.
                            resendLayout.setEnabled(false);
                            resendOtpDesc.setEnabled(false);
                            resendOtp.setEnabled(false);
                        } else {
                            showErrorDialog(responseJson.getString("Message"));
                        }
                    } catch (Exception e) {
                    }
                    // The OTP form and timer are shown whatever the Status said
                    descOtp.setText(getString(R.string.otpDesc).replace("bbb", sharedPreferences.getString("MobileNumber", "1")));
                    mainLayout.setVisibility(View.VISIBLE);
                    long time = 100 * 1000;
                    countDownView.setInitialTime(time);
                    countDownView.start();
                    resendLayout.setVisibility(View.GONE);
                    timerLayout.setVisibility(View.VISIBLE);
                    countDownView.setVisibility(View.VISIBLE);

                    resendLayout.setEnabled(false);
                    resendOtpDesc.setEnabled(false);
                    resendOtp.setEnabled(false);
                    // Called last, so the scroll view holding the form becomes visible again only
                    // after the form has been filled in.
                    hideProgress();
                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    hideProgress();
                    showDetailDialog(getString(R.string.common_error), String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                } else {
                    hideProgress();
                    try {
                        JSONObject errorObj = new JSONObject(response.errorBody().string());
                        showDetailDialog(errorObj.getString("Message"), String.valueOf(response.code()), null);
                    } catch (Exception ee) {
                        showErrorDialog(getString(R.string.common_error));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable e) {
                hideProgress();
                showErrorDialog(getString(R.string.common_error));
            }
        });
    }

    /**
     * The progress bar and the scroll view are always toggled together, so only one of them is
     * visible at a time.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTimeout() {
        // Swaps the timer area for the resend area and enables all three resend views, so a new
        // request is possible only after the countdown ends.
        countDownView.stop();

        countDownView.setVisibility(View.GONE);
        timerLayout.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);

        resendLayout.setEnabled(true);
        resendOtpDesc.setEnabled(true);
        resendOtp.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // While the countdown runs, back is blocked and a reminder toast is shown instead.
        if (countDownView.isRunning()) {
            Toast.makeText(OTPActivity.this, getString(R.string.otpSent), Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered here as well as in onPause.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(otpReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(otpReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registered with the same "Earnmoney" action that onReceive checks, and registered again
        // on every resume after onPause removed it.
        LocalBroadcastManager.getInstance(OTPActivity.this).registerReceiver(otpReceiver, new IntentFilter("Earnmoney"));
        super.onResume();
    }
}
