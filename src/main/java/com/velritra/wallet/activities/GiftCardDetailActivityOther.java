/*
 * Collects a recipient's name, mobile number, email and gift amount, prices that amount in coins,
 * and sends an encrypted redeem request. onCreate wires the views, pre-fills the mobile number
 * from preferences and reads the minimum amount from the intent. The amount watcher stores the
 * coin price under "coins" in preferences, and that value is then read by onSubmitClick, the
 * confirm dialog and redeemGiftCard. A submit passes validation, a yes/no dialog and a
 * connectivity check before the call is enqueued. Its callback updates the stored balances and
 * picks a dialog, and requestPending makes back presses do nothing while the call runs.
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
import okhttp3.MediaType;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.dialogs.ServerErrorDialog;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.dialogs.RechargeErrorDialog;
import com.velritra.wallet.dialogs.RechargeSuccessDialog;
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

public class GiftCardDetailActivityOther extends AppCompatActivity {

    private Toolbar toolbar;
    MyEditText nameInput, mobileInput, amountInput, emailInput;
    MyTextView_lato_bold coinsText, currencyText;
    /**
     * Minimum currency amount for this card, parsed in onCreate; onSubmitClick rejects any entered
     * amount below it.
     */
    int requiredAmount;
    MyButton_lato_bold submitButton;
    SharedPreferences preferences;
    /**
     * Holds this activity as the Context passed to dialogs, toasts, AdConfig, NetworkChecker, the
     * API factory and Crypto.
     */
    AppCompatActivity activity;
    ProgressBar progressBar;
    NetworkChecker networkChecker;
    /**
     * Assigned in redeemGiftCard; onBackPressed reads it with requestPending to decide whether
     * back is allowed.
     */
    Call<String> redeemCall;
    /**
     * Set to true just before enqueue and cleared at the start of both onResponse and onFailure.
     */
    boolean requestPending;
    /**
     * detailsLayout is disabled recursively while a request is in flight; adContainer receives the
     * banner.
     */
    LinearLayout adContainer, detailsLayout;
    private ApiInterface apiInterface;
    AdView adView;


    /**
     * Builds a banner using the unit id from AdConfig and adds it to adContainer, so adContainer
     * must already be assigned. onCreate calls this only when that id is non-null.
     */
    public void loadAd() {
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        AdConfig adConfig = new AdConfig(activity);
        adView.setAdUnitId(adConfig.getBannerAdUnitId());
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("").build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giftcarddeatil);
        activity = this;
        networkChecker = new NetworkChecker(activity);

        // Private preferences store holding every key this screen reads or writes: MobileNumber,
        // coins, LastBalance, the ids and the balance fields.
        preferences = getSharedPreferences("MyReward", MODE_PRIVATE);

        apiInterface = ApiFactory.createApi(activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold toolbar_title = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.giftcards_detail));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.pbar);

        nameInput = (MyEditText) findViewById(R.id.e_name);
        mobileInput = (MyEditText) findViewById(R.id.e_mobilenum);
        amountInput = (MyEditText) findViewById(R.id.e_amount);
        emailInput = (MyEditText) findViewById(R.id.e_email);

        coinsText = (MyTextView_lato_bold) findViewById(R.id.coins);
        currencyText = (MyTextView_lato_bold) findViewById(R.id.e_Ruppes);

        // When no number is stored, the field is filled with a fixed placeholder number.
        mobileInput.setText(preferences.getString("MobileNumber", "1234567890"));
        // Initial label for one unit: "aaa" becomes the per-unit coin rate and "rrr" becomes 1, so
        // a rate of 100 reads as 100 coins for 1.
        coinsText.setText(getResources().getString(R.string.coins_recharge_other).
                replace("aaa", String.valueOf(getResources().getInteger(R.integer.currency_amount_other))).replace("rrr", "1"));
        // Requires a numeric "ammount" extra. If it is missing, trim throws; if it is not numeric,
        // parseInt throws, and either one stops onCreate.
        requiredAmount = Integer.parseInt(getIntent().getStringExtra("ammount").trim());

        submitButton = (MyButton_lato_bold) findViewById(R.id.rechage_button);
        submitButton.setText(getString(R.string.submit));
        currencyText.setText(getString(R.string.us));
        nameInput.setHint(getString(R.string.hint_name));
        mobileInput.setHint(getString(R.string.hint_mobilenumber));
        amountInput.setHint(getString(R.string.hint_gift_amt));
        emailInput.setHint(getString(R.string.hint_email_id));

        detailsLayout = (LinearLayout) findViewById(R.id.details_layout);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick(v);
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Clearing the field changes neither the label nor the stored "coins", so the
                    // last computed price stays in preferences.
                    if (!amountInput.getText().toString().trim().isEmpty()) {
                        // long multiply, so a very large amount times the rate can't wrap.
                        // Non-numeric input is caught below and only shows a toast.
                        long coins = (Integer.parseInt(amountInput.getText().toString().trim()) *
                                (long) getResources().getInteger(R.integer.currency_amount_other));
                        // Worked case: an amount of 25 at a rate of 100 gives 2500 coins, and the
                        // label shows 2500 and 25.
                        int amount = Integer.parseInt(amountInput.getText().toString().trim());

                        coinsText.setText(getResources().getString(R.string.coins_recharge_other).
                                replace("aaa", String.valueOf(coins)).replace("rrr", String.valueOf(amount)));

                        // The stored coin string is what the balance check, the confirm dialog
                        // text and the request's Amount field all use.
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("coins", String.valueOf(coins));
                        edit.commit();
                    }
                } catch (NumberFormatException np) {
                    Toast.makeText(activity, getString(R.string.somthing_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Assigned here, before loadAd runs, because loadAd adds the banner to this container.
        adContainer = (LinearLayout) findViewById(R.id.adView);
        AdConfig adConfig = new AdConfig(activity);
        String bannerId = adConfig.getBannerAdUnitId();
        if (bannerId != null) {
            loadAd();
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the checks in a fixed order, and the first one that fails sets the message. The order
     * is: blank field, amount below requiredAmount, LastBalance below the stored coins, then an
     * invalid email. Only when every check passes does it open the confirm dialog and return.
     * Example: with requiredAmount 10 and an entered amount of 5, the message is Hint_alert_less
     * with "bbb" set to 10.
     */
    private void onSubmitClick(View v) {
        String message = "";

        // An amount that an int can't hold is more than any balance: it gets the balance message.
        try {
            // Name and email are compared untrimmed here, so input made only of spaces gets past
            // this check; the amount is trimmed.
            if (nameInput.getText().toString().equals("") || emailInput.getText().toString().equals("")
                    || amountInput.getText().toString().trim().equals("")) {
                message = getString(R.string.Hint_enter_details);
            } else if (requiredAmount > Integer.parseInt(amountInput.getText().toString().trim())) {
                message = getString(R.string.Hint_alert_less).replace("bbb", String.valueOf(requiredAmount));
            } else if (Double.parseDouble(preferences.getString("LastBalance", "0")) < Double.valueOf(preferences.getString("coins", "0"))) {
                message = getString(R.string.alert_balance).replace("aaa",
                        preferences.getString("LastBalance", "0"));
            } else if (!isValidEmail(emailInput.getText().toString().trim())) {
                message = getString(R.string.Hint_enter_email);
            } else {
                showRedeemDialog();
                return;
            }
        } catch (NumberFormatException e) {
            message = getString(R.string.alert_balance).replace("aaa",
                    preferences.getString("LastBalance", "0"));
        }

        // Reached only when a check failed or the number parse threw; the 0 is passed through as
        // closeActivity.
        showMessageDialog(message, 0);
    }

    /**
     * Depth-first walk that sets the same enabled state on the view and every descendant, so each
     * nested input and button is covered.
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
     * Shows the progress bar and locks the whole form until hideLoading is called from the
     * callback.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        setViewTreeEnabled(detailsLayout, false);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        setViewTreeEnabled(detailsLayout, true);
    }

    ////////////////////CHECK EMAILID///////////////////////
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onBackPressed() {
        // isExecuted is true once the call has been enqueued, and requestPending drops when a
        // callback runs, so back only works before submit or after a reply.
        if (redeemCall != null && redeemCall.isExecuted() && requestPending) {
            // back is ignored while the redeem request is running
        } else {
            super.onBackPressed();
        }
    }

    //////////////REDEEM DIALOG//////////////////
    private void showRedeemDialog() {
        // The dialog is shown only if the activity is not finishing, but its views and listeners
        // are set up in either case.
        final Dialog dialog = new Dialog(activity, R.style.WeekDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_redeem);
        // Touching outside does not close it; the no button dismisses it, and the yes button goes
        // through confirmRedeem, which always dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();
        }

        MyTextView_lato_bold dialogTitle = (MyTextView_lato_bold) dialog.findViewById(R.id.title_dialog);
        MyTextView_lato_bold dialogMessage = (MyTextView_lato_bold) dialog.findViewById(R.id.message);
        MyButton_lato_bold yesButton = (MyButton_lato_bold) dialog.findViewById(R.id.btn_yes);
        MyButton_lato_bold noButton = (MyButton_lato_bold) dialog.findViewById(R.id.btn_no);

        // "bbb" is replaced with the stored coin price, the same value that will be sent as
        // Amount.
        dialogMessage.setText(getString(R.string.redeem_dialog).replace("bbb", preferences.getString("coins", "0")));


        yesButton.setOnClickListener(v -> {
            confirmRedeem(dialog, v);
        });

        noButton.setOnClickListener(v -> {
            dismissDialog(dialog, v);
        });
    }

    /**
     * The view argument is unused; it exists to match the click listener's parameter.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * When online, the request starts before the dialog is dismissed. When offline, the dialog
     * closes and only an internet error message is shown.
     */
    private void confirmRedeem(Dialog dialog, View v) {
        if (networkChecker.isConnected()) {
            redeemGiftCard();
            dialog.dismiss();
        } else {
            dialog.dismiss();
            showMessageDialog(getString(R.string.internet_error), 0);
        }
    }

    /**
     * Builds the request JSON from preferences, intent extras and the form, encrypts it, and
     * enqueues the call. showLoading runs first, so every callback path must call hideLoading.
     */
    private void redeemGiftCard() {
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            // RegisterId and DeviceId fall back to 0 when they are not stored.
            jsonObject.put("RegisterId", preferences.getInt("RegisterId", 0));
            jsonObject.put("DeviceId", preferences.getInt("DeviceId", 0));
            jsonObject.put("GCCode", getIntent().getStringExtra("op_id"));
            jsonObject.put("GCName", getIntent().getStringExtra("giftcard_name"));
            jsonObject.put("UserName", nameInput.getText().toString().trim());
            jsonObject.put("MobileNumber", mobileInput.getText().toString().trim());
            // The amount already passed parseInt in onSubmitClick, but any exception here is
            // caught below and the request is still sent with the fields put before it.
            jsonObject.put("AmountInCurrency", Integer.parseInt(amountInput.getText().toString().trim()));
            // Amount is the coin price from preferences, sent as a double, while AmountInCurrency
            // is the typed value.
            jsonObject.put("Amount", Double.parseDouble(preferences.getString("coins", "0")));
            jsonObject.put("CurrencyType", getResources().getString(R.string.US));
            jsonObject.put("Email", emailInput.getText().toString().trim());
            jsonObject.put("UniqueId", preferences.getString("UniqueId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody inputRequestBody = null;
        try {
            // The JSON is encrypted with Crypto using this activity as context and sent as a UTF-8
            // plain-text body.
            inputRequestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(jsonObject.toString(), activity));
        } catch (Exception e) {
        }

        redeemCall = apiInterface.GiftCard(inputRequestBody);
        // Set before enqueue so that back is blocked from the moment the call starts.
        requestPending = true;


        redeemCall.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                requestPending = false;

                // The success status code comes from an integer resource, not a literal.
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {

                    // On success the body is the encrypted reply, which is decrypted into a JSON
                    // object below.
                    String encryptedString = response.body().toString();
                    JSONObject data = null;
                    try {
                        try {
                            // If decryption fails, data stays null and the generic error is shown.
                            data = new JSONObject(Crypto.decrypt(encryptedString, activity));
                        } catch (Exception e) {
                        }
                        if (data == null) {
                            showMessageDialog(getString(R.string.common_error), 0);
                        } else if (data.getBoolean("Status")) {

                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putString("Balance", String.valueOf(data.getDouble("Balance")));
                            edit.putString("Bonus", String.valueOf(data.getDouble("Bonus")));
                            edit.putString("InvalidBalance", String.valueOf(data.getDouble("InvalidBalance")));
                            edit.putString("Redeem", String.valueOf(data.getDouble("Redeem")));
                            edit.putString("RefferalTotal", String.valueOf(data.getDouble("RefferalTotal")));
                            // AvailableBalance = Balance + Bonus + RefferalTotal - (Redeem +
                            // InvalidBalance). For example, 500 + 50 + 20 - (100 + 10) = 460.
                            edit.putString("AvailableBalance", String.valueOf(data.getDouble("Balance") + data.getDouble("Bonus") + data.getDouble("RefferalTotal") -
                                    (data.getDouble("Redeem") + data.getDouble("InvalidBalance"))));
                            edit.commit();

                            // The success dialog opens only after the new balances are committed.
                            showSuccessDialog(data.getString("Message"));
                        } else {
                            // A "Status" of false shows the server's own message in the info
                            // dialog.
                            showInfoDialog(data.getString("Message"), 0);
                        }
                    } catch (JSONException e) {
                    }

                    // Runs after the success or info dialog is shown, re-enabling the form on
                    // every path of the success branch.
                    hideLoading();

                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    hideLoading();
                    showErrorDialog(getString(R.string.common_error), String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                } else {
                    hideLoading();
                    JSONObject jObjError;
                    try {
                        // Any other code is expected to carry a JSON error body with "Message". If
                        // the body is unreadable or the key is missing, the generic message is
                        // shown instead.
                        jObjError = new JSONObject(response.errorBody().string());
                        String errorMessage = jObjError.getString("Message");
                        showErrorDialog(errorMessage, String.valueOf(response.code()), null);
                    } catch (Exception e) {
                        showMessageDialog(getString(R.string.common_error), 0);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideLoading();
                requestPending = false;
                showMessageDialog(getString(R.string.common_error), 0);
            }
        });
    }

    ///////////////////REDEEM SUCCESS DIALOG////////////////////
    private void showSuccessDialog(String message) {
        RechargeSuccessDialog rechargeSuccessDialog = new RechargeSuccessDialog(activity, message);
        rechargeSuccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rechargeSuccessDialog.setCancelable(false);
        rechargeSuccessDialog.setCanceledOnTouchOutside(false);
        rechargeSuccessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            rechargeSuccessDialog.show();
        }
    }

    //////////////////////////SIMPLE MESSAGE DIALOGS/////////////////////////////
    private void showMessageDialog(String message, int closeActivity) {
        GeneralDialog generalDialog = new GeneralDialog(activity, message,
                getString(R.string.ok), 1, closeActivity);
        generalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        generalDialog.setCancelable(false);
        generalDialog.setCanceledOnTouchOutside(false);
        generalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            generalDialog.show();
        }
    }
    ///////////////////////ERROR DIALOG///////////////////////////////
    private void showErrorDialog(String message, String errorCode, String title) {
        ServerErrorDialog serverErrorDialog = new ServerErrorDialog(activity, message, errorCode,
                title, 1);
        serverErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        serverErrorDialog.setCancelable(false);
        serverErrorDialog.setCanceledOnTouchOutside(false);
        serverErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            serverErrorDialog.show();
        }
    }
    ///////////////////////INFO DIALOG///////////////////////////////
    private void showInfoDialog(String message, int closeActivity) {
        RechargeErrorDialog rechargeErrorDialog = new RechargeErrorDialog(activity, message, closeActivity);
        rechargeErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rechargeErrorDialog.setCancelable(false);
        rechargeErrorDialog.setCanceledOnTouchOutside(false);
        rechargeErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            rechargeErrorDialog.show();
        }
    }
}
