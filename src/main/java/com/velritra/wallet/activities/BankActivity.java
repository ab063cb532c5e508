/*
 * Collects bank transfer details, checks them against a minimum amount and the cached balance, and
 * submits an encrypted transfer request. Typing in the amount field converts it to coins and
 * stores the result under "coins" in shared preferences. The submit check, the confirmation dialog
 * and the request body all read that stored value. A confirmed transfer disables the form, sends
 * the JSON through ApiInterface.Bank and, on success, writes the returned balances back into the
 * same preferences. While the request is pending, the back action is ignored.
 */
package com.velritra.wallet.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import okhttp3.MediaType;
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
import retrofit2.Callback;
import retrofit2.Response;

public class BankActivity extends AppCompatActivity {
    AppCompatActivity activity;
    private Toolbar toolbar;
    MyTextView_lato_bold coinsText;
    MyButton_lato_bold rechargeButton;
    MyEditText mobileNumberInput;
    MyEditText accountNumberInput;
    MyEditText ifscInput;
    MyEditText beneficiaryNameInput;
    MyEditText amountInput;
    private ApiInterface apiService;
    Call<String> transferCall;
    LinearLayout contentLayout;
    ProgressBar progressBar;
    NetworkChecker networkUtil;
    SharedPreferences preferences;
    AdView adView;
    /**
     * True from enqueue until either callback runs; onBackPressed uses it to hold the screen
     * during a transfer.
     */
    boolean isRequestPending;
    /**
     * Smallest amount, in currency units, that the submit check accepts.
     */
    int minAmount = 1000;
    LinearLayout adContainer;

    /**
     * Disables or enables the view and every descendant, so no field or button can be used while a
     * request runs.
     */
    private void setEnabledRecursive(View view, boolean enabled){
        view.setEnabled(enabled);
        if(view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) view;
            for(int i = 0; i < viewGroup.getChildCount(); i++){
                setEnabledRecursive(viewGroup.getChildAt(i), enabled);
            }
        }
    }
    /**
     * The four dialog helpers share one setup: no title bar, no cancelling by back or outside
     * touch, and a transparent window background. Each shows only if the activity is not
     * finishing, because they are also called from network callbacks that can arrive after the
     * screen starts closing.
     */
    private void showSuccessDialog(String message){
        RechargeSuccessDialog dialog = new RechargeSuccessDialog(activity, message);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(!isFinishing()) {
            dialog.show();
        }
    }
    /**
     * closeActivity is passed through to GeneralDialog unchanged.
     */
    private void showOkDialog(String message, int closeActivity){
        GeneralDialog dialog = new GeneralDialog(activity, message, getString(R.string.ok), 1, closeActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(!isFinishing()) {
            dialog.show();
        }
    }
    private void showServerErrorDialog(String message, String errorCode, String title){
        ServerErrorDialog dialog = new ServerErrorDialog(activity, message, errorCode, title, 1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(!isFinishing()) {
            dialog.show();
        }
    }
    private void showStatusDialog(String message, int closeActivity){
        RechargeErrorDialog dialog = new RechargeErrorDialog(activity, message, closeActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(!isFinishing()) {
            dialog.show();
        }
    }
    private void setupViews(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        MyTextView_lato_bold titleView = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        titleView.setText(getString(R.string.bank));
        rechargeButton.setText(getString(R.string.submit));
        mobileNumberInput.setHint(getString(R.string.hint_bank_mobilenum));
        ifscInput.setHint(getString(R.string.edit_bank_ifsc));
        beneficiaryNameInput.setHint(getString(R.string.edit_bank_benificiar_name));
        accountNumberInput.setHint(getString(R.string.edit_bank_acc_no));
        amountInput.setHint(getString(R.string.edit_bank_amt));
    }
    /**
     * Asks for confirmation before submitting, quoting the stored coin count in place of the "bbb"
     * placeholder.
     */
    private void showRedeemDialog(){
        final Dialog dialog = new Dialog(activity, R.style.WeekDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_redeem);
        dialog.setCanceledOnTouchOutside(false);
        if(!isFinishing()) {
            dialog.show();
        }

        MyTextView_lato_bold title = (MyTextView_lato_bold) dialog.findViewById(R.id.title_dialog);
        MyTextView_lato_bold message = (MyTextView_lato_bold) dialog.findViewById(R.id.message);
        MyButton_lato_bold okButton = (MyButton_lato_bold) dialog.findViewById(R.id.btn_yes);
        MyButton_lato_bold cancelButton = (MyButton_lato_bold) dialog.findViewById(R.id.btn_no);
        message.setText(getString(R.string.redeem_dialog).replace("bbb", preferences.getString("coins", "0")));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked here rather than in submitTransfer, so an offline tap
                // shows the internet error without disabling the form.
                if(networkUtil.isConnected()) {
                    submitTransfer();
                    dialog.dismiss();
                }
                else{
                    dialog.dismiss();
                    showOkDialog(getString(R.string.internet_error), 0);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Builds the request JSON, encrypts it with Crypto and enqueues it; results arrive in the
     * callback on the main thread. showLoading runs first, so each response path below calls
     * hideLoading to re-enable the form.
     */
    private void submitTransfer(){
        showLoading();
        JSONObject jSon = new JSONObject();
        try {
            jSon.put("RegisterId", preferences.getInt("RegisterId", 0));
            jSon.put("DeviceId", preferences.getInt("DeviceId", 0));
            jSon.put("BeneficiaryNumber", mobileNumberInput.getText().toString().trim());
            jSon.put("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
            jSon.put("BeneficiaryAccount", accountNumberInput.getText().toString().trim());
            // AmountInCurrency is the typed amount, while BeneficiaryAmount is the coin figure
            // from preferences, for example 1500 and 150000.0.
            jSon.put("AmountInCurrency", Integer.parseInt(amountInput.getText().toString().trim()));
            jSon.put("BeneficiaryIFSC", ifscInput.getText().toString().trim());
            jSon.put("UniqueId", preferences.getString("UniqueId", ""));
            jSon.put("BeneficiaryAmount", (Double.parseDouble(preferences.getString("coins", "0"))));
            // A failure while filling the object is only printed, and whatever keys were put
            // before it are still sent.
            jSon.put("CurrencyType",getResources().getString(R.string.inr));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = null;
        try {
            // The whole JSON text is encrypted and sent as a plain-text body. The server's reply
            // body is likewise decrypted below before parsing.
            requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(jSon.toString(), activity));
        } catch (Exception e) {

        }
        transferCall = apiService.Bank(requestBody);
        // Set just before enqueue, so the back action is blocked from this point until a callback
        // clears it.
        isRequestPending = true;
        transferCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                isRequestPending = false;
                // Success is decided first by the HTTP status, matched against integer resources,
                // and then by the decrypted JSON's "Status" flag.
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    String respVal =response.body().toString();
                    JSONObject myResponse = null;

                    try {
                        try {
                            myResponse = new JSONObject(Crypto.decrypt(respVal, activity));
                        }catch (Exception e){

                        }

                        // A reply that fails to decrypt or parse leaves myResponse null and shows
                        // the generic error.
                        if (myResponse == null) {
                            showOkDialog(getString(R.string.common_error), 0);
                        } else if (myResponse.getBoolean("Status") == true) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("Balance", String.valueOf(myResponse.getDouble("Balance")));
                            editor.putString("Bonus", String.valueOf(myResponse.getDouble("Bonus")));
                            editor.putString("InvalidBalance", String.valueOf(myResponse.getDouble("InvalidBalance")));
                            editor.putString("Redeem", String.valueOf(myResponse.getDouble("Redeem")));
                            editor.putString("RefferalTotal", String.valueOf(myResponse.getDouble("RefferalTotal")));
                            // Available balance is earned minus spent. With Balance 100, Bonus 20,
                            // RefferalTotal 30, Redeem 50 and InvalidBalance 10, it stores (100 +
                            // 20 + 30) - (50 + 10) = 90.0. The balance details screen reads these
                            // same keys.
                            editor.putString("AvailableBalance", String.valueOf((myResponse.getDouble("Balance") + myResponse.getDouble("Bonus") + myResponse.getDouble("RefferalTotal")) - (myResponse.getDouble("Redeem") + myResponse.getDouble("InvalidBalance"))));
                            // commit writes synchronously, so the new balances are stored before
                            // the success dialog appears.
                            editor.commit();
                            showSuccessDialog(myResponse.getString("Message"));
                        } else {
                            showStatusDialog(myResponse.getString("Message"), 0);
                        }
                    }catch (JSONException e){

                    }
                    // Runs after the try block whichever branch was taken, including when a field
                    // is missing from the reply JSON.
                    hideLoading();
                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    hideLoading();
                    showServerErrorDialog(getString(R.string.common_error),
                            String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                } else {
                    hideLoading();
                    try {
                        // For other status codes, the error body is read as JSON with a "Message";
                        // if that fails, the generic error is shown instead.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        showServerErrorDialog(jObjError.getString("Message"), String.valueOf(response.code()), null);
                    } catch (Exception e){
                        showOkDialog(getString(R.string.common_error), 0);
                    }
                }

            }

            // Network or conversion failures clear the pending flag as well, so back navigation
            // works again.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideLoading();
                isRequestPending = false;
                showOkDialog(getString(R.string.common_error), 0);
            }
        });

    }
    /**
     * Creates a standard banner for the unit id from AdConfig, adds it to the container and loads
     * a request that registers the listed test devices.
     */
    public void loadBannerAd()
    {
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(new AdConfig(activity).getBannerAdUnitId());
        adContainer.addView(adView);
        AdRequest adRequest =  new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build();
        adView.loadAd(adRequest);
    }
    public void showLoading(){
        progressBar.setVisibility(View.VISIBLE);
        setEnabledRecursive(contentLayout, false);
    }
    public void hideLoading(){
        progressBar.setVisibility(View.GONE);
        setEnabledRecursive(contentLayout, true);
    }
    @Override
    public void onBackPressed() {
        // Back is ignored only while a call has been executed and is still pending. Before any
        // transfer, or after a callback, it behaves normally. The toolbar arrow goes through this
        // method too.
        if(transferCall==null || !transferCall.isExecuted() || !isRequestPending)
        {
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        activity = this;
        networkUtil = new NetworkChecker(activity);
        preferences = this.getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        // apiService, preferences and the network checker must exist before the click handlers
        // below can run.
        apiService = ApiFactory.createApi(activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mobileNumberInput = (MyEditText) findViewById(R.id.bank_mobilenum);
        ifscInput = (MyEditText) findViewById(R.id.bank_ifsc);
        accountNumberInput = (MyEditText) findViewById(R.id.bank_accno);
        beneficiaryNameInput = (MyEditText) findViewById(R.id.bank_benefiname);
        amountInput = (MyEditText) findViewById(R.id.ammount);
        coinsText = (MyTextView_lato_bold) findViewById(R.id.coins);
        rechargeButton = (MyButton_lato_bold) findViewById(R.id.rechage_button);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        contentLayout = (LinearLayout) findViewById(R.id.inner_main_ll);
        setupViews();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "";
                // All five fields must be non-empty, and only the amount is trimmed, so a field of
                // spaces counts as filled. The amount must then reach minAmount: 500 gives the
                // minimum-amount message quoting 1000. The stored coins must also not exceed
                // "LastBalance": with LastBalance "120000" and amount 1500 (150000 coins), the
                // balance message quoting 120000 is shown.
                if((!beneficiaryNameInput.getText().toString().equals(""))&&
                        (!accountNumberInput.getText().toString().equals(""))&&
                        (!mobileNumberInput.getText().toString().equals(""))&&
                        (!ifscInput.getText().toString().equals(""))&&
                        (!amountInput.getText().toString().trim().equals(""))){
                    // An amount that an int can't hold is more than any balance: it gets the
                    // balance message.
                    try {
                        if(minAmount>Integer.parseInt(amountInput.getText().toString().trim())){
                            msg = getString(R.string.Hint_alert_less).replace("bbb", String.valueOf(minAmount));
                            showOkDialog(msg, 0);
                        }
                        else if (Double.parseDouble(preferences.getString("LastBalance", "0")) >= Double.valueOf(preferences.getString("coins", "0"))) {
                            // Reached when the stored coins do not exceed LastBalance. That coin
                            // figure was stored by the amount watcher below, not recomputed from
                            // the field.
                            showRedeemDialog();
                        } else {
                            msg = getString(R.string.alert_balance)
                                    .replace("aaa",preferences.getString("LastBalance", "0"));
                            showOkDialog(msg, 0);
                        }
                    } catch (NumberFormatException e) {
                        showOkDialog(getString(R.string.alert_balance).replace("aaa", preferences.getString("LastBalance", "0")), 0);
                    }
                }
                else{
                    msg = getString(R.string.Hint_alertbank_details);
                    showOkDialog(msg, 0);
                }
            }
        });
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit, so typing 1500 shows 150000 coins for 1500 and stores "150000".
            // Clearing the field skips the update, so the last stored coin value stays. Text that
            // isn't an int shows a toast and stores nothing.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (!amountInput.getText().toString().trim().isEmpty()) {
                        // one currency unit is worth 100 coins; a long, so a large amount can't wrap
                        long coins = (Integer.parseInt(amountInput.getText().toString().trim())) * 100L;
                        int rs = Integer.parseInt(amountInput.getText().toString().trim());
                        coinsText.setText(getResources().getString(R.string.coins_recharge).replace("aaa", String.valueOf(coins)).replace("rrr", String.valueOf(rs)));
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("coins", String.valueOf(coins));
                        editor.commit();
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(activity, getString(R.string.somthing_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        adContainer = (LinearLayout) findViewById(R.id.adView);
        // As on the balance screen, the banner loads only when a unit id is configured; otherwise
        // the container is hidden.
        if(new AdConfig(activity).getBannerAdUnitId()!=null) {
            loadBannerAd();
        }
        else{
            adContainer.setVisibility(View.GONE);
        }
    }
}
