/*
 * Collects a name, mobile number, amount and email to redeem a gift card against the user's coin
 * balance. A TextWatcher turns each amount edit into a coin cost of 100 per unit and stores it
 * under "coins" in the "MyReward" preferences. onSubmitClicked validates the form,
 * showRedeemDialog asks for confirmation, and redeemGiftCard sends the encrypted request; on
 * success the returned balances are written back to the preferences. pendingCall and
 * requestInProgress block back while the call runs, and a banner ad loads only when an ad unit id
 * is configured.
 */
package com.velritra.wallet.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import okhttp3.RequestBody;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.dialogs.RechargeErrorDialog;
import com.velritra.wallet.dialogs.RechargeSuccessDialog;
import com.velritra.wallet.dialogs.ServerErrorDialog;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyEditText;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.utils.AdConfig;
import com.velritra.wallet.utils.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GiftCardDetailActivity extends AppCompatActivity {
    LinearLayout adContainer;
    AdView adView;
    NetworkChecker networkChecker;
    AppCompatActivity context;
    private Toolbar toolbar;
    private ApiInterface apiInterface;

    MyEditText nameInput;

    MyEditText mobileInput;
    MyEditText amountInput;

    MyEditText emailInput;

    MyButton_lato_bold rechargeButton;
    ProgressBar progressBar;
    Call<String> pendingCall;
    boolean requestInProgress;
    SharedPreferences preferences;
    /**
     * Minimum gift card amount, parsed in onCreate from the intent's "ammount" extra.
     */
    int amountLimit;

    LinearLayout detailsLayout;

    /**
     * Shows the coin cost of the amount typed so far.
     */
    MyTextView_lato_bold coinsText;

    /**
     * Takes a View only so that it fits a click-listener lambda.
     */
    private static void dismissDialog(Dialog redeemDialog, View view) {
        redeemDialog.dismiss();
    }

    /**
     * The checks run in order and the first failure wins: an empty name, email or amount, then an
     * amount below amountLimit, then a stored LastBalance below the stored coin cost, then the
     * email format. With amountLimit 100, an entry of 50 shows the "less" message with 100 filled
     * in. An entry of 150 costs 15000 coins and needs a LastBalance of at least 15000. The mobile
     * number is not checked here, and passing every check opens the confirmation dialog instead of
     * a message.
     */
    private void onSubmitClicked(View view) {
        String message;
        // An amount that an int can't hold is more than any balance: it gets the balance message.
        try {
            if (nameInput.getText().toString().equals("") || emailInput.getText().toString().equals("")
                    || amountInput.getText().toString().trim().equals("")) {
                message = getString(R.string.Hint_enter_details);
            } else if (amountLimit > Integer.parseInt(amountInput.getText().toString().trim())) {
                message = getString(R.string.Hint_alert_less).replace("bbb", String.valueOf(amountLimit));
            } else if (Double.parseDouble(preferences.getString("LastBalance", "0")) < Double.valueOf(preferences.getString("coins", "0"))){
                message = getString(R.string.alert_balance).replace("aaa", preferences.getString("LastBalance", "0"));
            }  else if (!isValidEmail(emailInput.getText().toString().trim())) {
                message = getString(R.string.Hint_enter_email);
            }  else {
                showRedeemDialog();
                return;
            }
        } catch (NumberFormatException e) {
            message = getString(R.string.alert_balance).replace("aaa", preferences.getString("LastBalance", "0"));
        }
        showMessageDialog(message, 0);
    }

    /**
     * Recurses into every descendant, so each child is enabled or disabled, not only the
     * container.
     */
    private void setViewTreeEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                setViewTreeEnabled(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Shown only when the server reports a successful redemption.
     */
    private void showSuccessDialog(String dialogMsg) {
        RechargeSuccessDialog rechargeSuccessDialog = new RechargeSuccessDialog(context, dialogMsg);
        rechargeSuccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rechargeSuccessDialog.setCancelable(false);
        rechargeSuccessDialog.setCanceledOnTouchOutside(false);
        rechargeSuccessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            rechargeSuccessDialog.show();
        }

    }


    /**
     * Every validation and network message in this class passes closeAtEnd 0. The dialog can't be
     * dismissed by back or an outside touch, and it is skipped once the activity is finishing.
     */
    private void showMessageDialog(String message, int closeAtEnd) {
        GeneralDialog generalDialog = new GeneralDialog(context, message, getString(R.string.ok), 1, closeAtEnd);
        generalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        generalDialog.setCancelable(false);
        generalDialog.setCanceledOnTouchOutside(false);
        generalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            generalDialog.show();
        }
    }

    /**
     * Used for HTTP statuses other than success, with the status code passed as text.
     */
    private void showErrorDialog(String message, String errorCode, String title) {
        ServerErrorDialog errDialog = new ServerErrorDialog(context, message, errorCode, title, 1);
        errDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errDialog.setCancelable(false);
        errDialog.setCanceledOnTouchOutside(false);
        errDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            errDialog.show();
        }
    }
    /**
     * Null or empty input is rejected before the pattern match, and the whole text must match
     * Android's EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Connectivity is checked before the request starts. The confirmation dialog closes either
     * way, and when offline the user gets the internet error instead.
     */
    private void onRedeemConfirmed(Dialog redeemDialog, View view) {
        if (networkChecker.isConnected()) {
            redeemGiftCard();
            redeemDialog.dismiss();
        } else {
            redeemDialog.dismiss();
            showMessageDialog(getString(R.string.internet_error), 0);
        }
    }

    /**
     * Used when the server answers with Status false, to show its message.
     */
    private void showInfoDialog(String message, int closeAtEnd) {
        RechargeErrorDialog rechargeErrorDialog = new RechargeErrorDialog(context, message, closeAtEnd);
        rechargeErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rechargeErrorDialog.setCancelable(false);
        rechargeErrorDialog.setCanceledOnTouchOutside(false);
        rechargeErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            rechargeErrorDialog.show();
        }
    }
    /**
     * Fills "bbb" in the dialog text with the stored "coins" value. Yes goes on to
     * onRedeemConfirmed, and No just closes the dialog.
     */
    private void showRedeemDialog() {
        Dialog redeemDialog = new Dialog(context, R.style.WeekDialog);
        redeemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        redeemDialog.setContentView(R.layout.dialog_redeem);
        redeemDialog.setCanceledOnTouchOutside(false);
        if (!isFinishing())
            redeemDialog.show();

        MyTextView_lato_bold title = (MyTextView_lato_bold) redeemDialog.findViewById(R.id.title_dialog);
        MyTextView_lato_bold message = (MyTextView_lato_bold) redeemDialog.findViewById(R.id.message);
        MyButton_lato_bold yesButton = (MyButton_lato_bold) redeemDialog.findViewById(R.id.btn_yes);
        MyButton_lato_bold noButton = (MyButton_lato_bold) redeemDialog.findViewById(R.id.btn_no);
        message.setText(getString(R.string.redeem_dialog).replace("bbb", preferences.getString("coins", "0")));
        yesButton.setOnClickListener(view -> onRedeemConfirmed(redeemDialog, view));

        noButton.setOnClickListener(view -> dismissDialog(redeemDialog, view));

    }

    /**
     * Builds the plain JSON from the preferences, the launching intent and the form, and sends two
     * amounts. AmountInCurrency is the entered amount as an integer and Amount is the coin cost
     * from the preferences, e.g. 150 and 15000.0. RegisterId and DeviceId default to 0 when not
     * stored.
     */
    private void redeemGiftCard() {

        showProgress();
        JSONObject object = new JSONObject();
        // If a put throws, the exception is printed and the object is sent with only the fields
        // added up to that point.
        try {
            object.put("RegisterId", preferences.getInt("RegisterId", 0));
            object.put("DeviceId", preferences.getInt("DeviceId", 0));
            object.put("GCCode", getIntent().getStringExtra("op_id"));
            object.put("GCName", getIntent().getStringExtra("giftcard_name"));
            object.put("UserName", nameInput.getText().toString().trim());
            object.put("MobileNumber", mobileInput.getText().toString().trim());
            object.put("AmountInCurrency", Integer.parseInt(amountInput.getText().toString().trim()));
            object.put("Amount", Double.parseDouble(preferences.getString("coins", "0")));
            object.put("CurrencyType", getResources().getString(R.string.inr));
            object.put("Email", emailInput.getText().toString().trim());
            object.put("UniqueId", preferences.getString("UniqueId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = null;
        try {
            body = RequestBody.create(okhttp3.MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(object.toString(), context));
        } catch (Exception e) {

        }
        pendingCall = apiInterface.GiftCard(body);
        // Set right after enqueue and cleared first in either callback, so back stays blocked for
        // exactly the life of the call.
        requestInProgress = true;
        pendingCall.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideProgress();
                requestInProgress = false;
                showMessageDialog(getString(R.string.common_error), 0);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                requestInProgress = false;
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    String result = response.body().toString();
                    JSONObject dataObject = null;
                    try {
                        try {
                            dataObject = new JSONObject(Crypto.decrypt(result, context));
                        } catch (Exception e) {

                        }

                        // If decryption failed, dataObject is null and the generic error is shown.
                        if (dataObject == null) {
                            showMessageDialog(getString(R.string.common_error), 0);
                        } else if (dataObject.getBoolean("Status")) {
                            // On success the returned totals replace the stored ones, each saved
                            // as the string form of a double.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("Balance", String.valueOf(dataObject.getDouble("Balance")));
                            editor.putString("Bonus", String.valueOf(dataObject.getDouble("Bonus")));
                            editor.putString("InvalidBalance", String.valueOf(dataObject.getDouble("InvalidBalance")));
                            editor.putString("Redeem", String.valueOf(dataObject.getDouble("Redeem")));
                            editor.putString("RefferalTotal", String.valueOf(dataObject.getDouble("RefferalTotal")));
                            // AvailableBalance is derived as Balance + Bonus + RefferalTotal -
                            // (Redeem + InvalidBalance), e.g. 500 + 50 + 20 - (100 + 10) = 460.
                            editor.putString("AvailableBalance",
                                    String.valueOf(dataObject.getDouble("Balance") + dataObject.getDouble("Bonus") + dataObject.getDouble("RefferalTotal")
                                            - (dataObject.getDouble("Redeem") + dataObject.getDouble("InvalidBalance"))));


                            // commit writes synchronously, so the new balances are stored before
                            // the success dialog appears.
                            editor.commit();
                            showSuccessDialog(dataObject.getString("Message"));
                        } else {
                            showInfoDialog(dataObject.getString("Message"), 0);
                        }
                    } catch (JSONException ignored) {
                    }
                    // Runs even when a field is missing and the JSONException is swallowed. In
                    // that case no dialog is shown and the preference edits are not committed.
                    hideProgress();

                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    hideProgress();
                    // A 404 status gets the common error with that code rather than the response
                    // body.
                    showErrorDialog(getString(R.string.common_error), String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                } else {
                    hideProgress();
                    // Other statuses: the error body is read as JSON for its Message, and anything
                    // unreadable falls back to the common error.
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        showErrorDialog(jsonObject.getString("Message"), String.valueOf(response.code()), null);

                    } catch (Exception e) {
                        showMessageDialog(getString(R.string.common_error), 0);
                    }

                }
            }
        });

    }

    /**
     * Builds the banner at runtime and adds it to adContainer before the request loads. onCreate
     * calls this only when the ad unit id is not null.
     */
    public void loadAd() {
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        AdConfig adConfig = new AdConfig(context);
       String unit_id=
              adConfig.getBannerAdUnitId();

        adView.setAdUnitId(unit_id);

        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")

                .build();


        adView.loadAd(adRequest);

    }

    /**
     * Disabling the whole details tree keeps the form and its button from being used while the
     * request runs.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        setViewTreeEnabled(detailsLayout, false);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        setViewTreeEnabled(detailsLayout, true);
    }

    @Override
    public void onBackPressed() {
        // pendingCall is null until the first redemption, so back works normally before then.
        if (pendingCall != null && pendingCall.isExecuted() && requestInProgress) {
            // back is ignored while the request is still running
        } else {
            super.onBackPressed();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giftcarddeatil);
        context = this;
        networkChecker = new NetworkChecker(context);
        preferences = getSharedPreferences("MyReward", MODE_PRIVATE);
        apiInterface = ApiFactory.createApi(context);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold mTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.giftcards_detail));
        // The back arrow goes through onBackPressed, so the same blocking rule applies to it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.pbar);
        nameInput = findViewById(R.id.e_name);
        mobileInput = findViewById(R.id.e_mobilenum);
        amountInput = findViewById(R.id.e_amount);
        emailInput = findViewById(R.id.e_email);
        coinsText = (MyTextView_lato_bold) findViewById(R.id.coins);
        // Prefills the mobile number from the preferences, with a fixed fallback when none is
        // stored.
        mobileInput.setText(preferences.getString("MobileNumber", "1234567890"));
        // The launching intent must carry "ammount" as integer text; surrounding spaces are
        // trimmed before parsing.
        amountLimit = Integer.parseInt(getIntent().getStringExtra("ammount").trim());
        rechargeButton = findViewById(R.id.rechage_button);
        rechargeButton.setText(getString(R.string.submit));
        nameInput.setHint(getString(R.string.hint_name));
        mobileInput.setHint(getString(R.string.hint_mobilenumber));
        amountInput.setHint(getString(R.string.hint_gift_amt));
        emailInput.setHint(getString(R.string.hint_email_id));

        detailsLayout = findViewById(R.id.details_layout);
        rechargeButton.setOnClickListener(view -> onSubmitClicked(view));


        // Only afterTextChanged does any work.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The coin cost is saved on every valid edit, because onSubmitClicked,
                // showRedeemDialog and redeemGiftCard read it back from the preferences rather
                // than from the field. Clearing the field leaves the last stored cost and label in
                // place. Text that isn't an int, such as a number too large to fit, shows a toast
                // and leaves them unchanged too.
                try {
                    long coins = 0;
                    if (!amountInput.getText().toString().trim().isEmpty()) {
                        // 100 coins per unit of the entered amount, in a long so it can't wrap
                        coins = Integer.parseInt(amountInput.getText().toString().trim()) * 100L;
                        // The same text is parsed again for the label, so an entry of 150 shows as
                        // 15000 coins for 150.
                        int rupees = Integer.parseInt(amountInput.getText().toString().trim());
                        coinsText.setText(getResources().getString(R.string.coins_recharge).replace("aaa", String.valueOf(coins)).replace("rrr", String.valueOf(rupees)));
                        SharedPreferences.Editor editor = preferences.edit();


                        editor.putString("coins", String.valueOf(coins));
                        editor.commit();


                    }

                } catch (NumberFormatException e) {
                    Toast.makeText(context, getString(R.string.somthing_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
        adContainer = (LinearLayout) findViewById(R.id.adView);
        AdConfig adConfig = new AdConfig(context);
        String unit_id =
                adConfig.getBannerAdUnitId();

        // A null ad unit id hides the container, and no ad is requested.
        if (unit_id != null) {
            loadAd();


        } else {
            adContainer.setVisibility(View.GONE);

            //hide ad view
        }

    }
}
