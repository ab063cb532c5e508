/*
 * Lets the user redeem coins for one of eight fixed currency amounts. Each amount is shown on a
 * card with its coin cost, and a tap checks the stored balance, asks for confirmation, then sends
 * an encrypted request and stores the balances from the encrypted reply. The private "MyReward"
 * preferences tie the steps together: redeemAmount writes the coin figure under "coins" and
 * submitPayment reads it back, so that write must come first. While a request runs, the cards are
 * disabled and back navigation is ignored; both are released when the callback arrives.
 */
package com.velritra.wallet.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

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
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_semiBold;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.utils.AdConfig;
import com.velritra.wallet.utils.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaytmActivity extends AppCompatActivity {
    AppCompatActivity activity;
    ApiInterface apiInterface;
    Call<String> paytmCall;
    ProgressBar progressBar;
    /**
     * Set just before the request is enqueued and cleared at the start of either callback;
     * onBackPressed reads it together with paytmCall to decide whether leaving is allowed.
     */
    boolean paymentInProgress;

    /**
     * Redeemable amounts in currency units. Each is multiplied by the R.integer.currency_amount
     * resource, both for the coin labels in onCreate and for the balance check in redeemAmount.
     */
    int amount50 = 50;
    int amount100 = 100;
    int amount250 = 250;
    int amount500 = 500;
    int amount1000 = 1000;
    int amount3000 = 3000;
    int amount5000 = 5000;
    int amount10000 = 10000;
    private Toolbar toolbar;
    SharedPreferences prefs;
    CardView cardRs10000, cardRs5000, cardRs3000, cardRs1000, cardRs500, cardRs250, cardRs100, cardRs50;
    /**
     * Root of the card layout. Its whole subtree is disabled during a request so that no second
     * redemption can be started.
     */
    LinearLayoutCompat cardMainLinear;
    MyTextView_lato_semiBold pointsText1, pointsText2, pointsText3, pointsText4, pointsText5, pointsText6, pointsText7, pointsText8;
    NetworkChecker connectionChecker;

    AdView adView;
    LinearLayout adContainer;

    private void redeemAmount(final int amountInCurrency) {
        // Coin cost is the currency amount times the currency_amount resource. For example, with a
        // factor of 10, tapping the 50 card gives 500 coins.
        final int coins = amountInCurrency * getResources().getInteger(R.integer.currency_amount);
        SharedPreferences.Editor edit = prefs.edit();
        // Written before the balance check and committed synchronously, because submitPayment
        // later reads "coins" back as the request's Amount field.
        edit.putString("coins", String.valueOf(coins));
        edit.commit();

        // LastBalance is stored as a string and parsed as a double. A missing key reads as "0", so
        // any positive coin cost fails the check and goes to the alert branch.
        if (Double.parseDouble(prefs.getString("LastBalance", "0")) >= coins) {
            final Dialog dialog = new Dialog(activity, R.style.WeekDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_redeem);
            dialog.setCanceledOnTouchOutside(false);

            if (!isFinishing()) {
                dialog.show();
            }
            MyTextView_lato_bold title_dialog = (MyTextView_lato_bold) dialog.findViewById(R.id.title_dialog);
            MyTextView_lato_bold message = (MyTextView_lato_bold) dialog.findViewById(R.id.message);
            MyButton_lato_bold btn_yes = (MyButton_lato_bold) dialog.findViewById(R.id.btn_yes);
            MyButton_lato_bold btn_no = (MyButton_lato_bold) dialog.findViewById(R.id.btn_no);

            title_dialog.setVisibility(View.VISIBLE);

            // The string resource holds placeholders: "bbb" is replaced with the coin count and
            // "nnn" with the stored mobile number, which falls back to "123" when absent.
            message.setText(getString(R.string.redeem_dialog_paytm).replace("bbb", String.valueOf(coins).trim()).replace("nnn", prefs.getString("MobileNumber", "123")));
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request is sent only when NetworkChecker reports a connection; otherwise
                    // the dialog closes and an internet error message is shown with finish flag 0.
                    if (connectionChecker.isConnected()) {
                        submitPayment(amountInCurrency);
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        showMessageDialog(getString(R.string.internet_error), 0);
                    }
                }
            });
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else {
            // The insufficient-balance alert substitutes the raw stored LastBalance string for
            // "aaa" and passes flag 1 to GeneralDialog, unlike the other message dialogs in this
            // class, which pass 0.
            showMessageDialog(getString(R.string.alert_balance).replace("aaa", prefs.getString("LastBalance", "0")), 1);
        }
    }

    /**
     * Walks the view tree depth-first, so children of nested groups such as the cards' text views
     * are toggled along with their parents.
     */
    private void setEnabledRecursive(View v, boolean enable) {
        v.setEnabled(enable);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setEnabledRecursive(vg.getChildAt(i), enable);
            }
        }
    }

    /**
     * Every dialog helper here applies the same setup: no title, not cancelable by back or outside
     * touch, transparent window background, and shown only while the activity is not finishing.
     * This one reports a completed redemption with the server's message.
     */
    private void showSuccessDialog(String message) {
        RechargeSuccessDialog cdd = new RechargeSuccessDialog(activity, message);
        cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cdd.setCancelable(false);
        cdd.setCanceledOnTouchOutside(false);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        if (!isFinishing()) {
            cdd.show();
        }
    }

    /**
     * General message dialog with an OK button. The finish argument is passed through to
     * GeneralDialog unchanged.
     */
    private void showMessageDialog(String message, int finish) {
        GeneralDialog cdd = new GeneralDialog(activity, message, getString(R.string.ok), 1, finish);
        cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cdd.setCancelable(false);
        cdd.setCanceledOnTouchOutside(false);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (!isFinishing()) {
            cdd.show();
        }
    }

    /**
     * Shows a server error with its HTTP status code as text. A null title is passed from both
     * call sites.
     */
    private void showErrorDialog(String message, String statusCode, String title) {
        ServerErrorDialog cdd = new ServerErrorDialog(activity, message, statusCode, title, 1);
        cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cdd.setCancelable(false);
        cdd.setCanceledOnTouchOutside(false);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        if (!isFinishing()) {
            cdd.show();
        }
    }

    /**
     * Builds the request JSON from stored identity values and the pending coin amount, encrypts it
     * with Crypto into a text/plain body, and enqueues it through Retrofit. The reply is handled
     * by status code: success is decrypted and parsed, the 404 resource code gets a fixed error,
     * and any other code reads a Message from the error body.
     */
    private void submitPayment(int amount) {
        showProgress();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("RegisterId", prefs.getInt("RegisterId", 0));
            paramObject.put("DeviceId", prefs.getInt("DeviceId", 0));
            paramObject.put("MobileNumber", prefs.getString("MobileNumber", "1237890010").trim());
            paramObject.put("AmountInCurrency", amount);
            // Amount is the coin total that redeemAmount stored, while AmountInCurrency carries
            // the card's currency value.
            paramObject.put("Amount", Double.parseDouble(prefs.getString("coins", "0")));
            paramObject.put("CurrencyType", getResources().getString(R.string.inr));
            paramObject.put("UniqueId", prefs.getString("UniqueId", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = null;
        try {
            body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(paramObject.toString(), activity));
        } catch (Exception e) {

        }
        paytmCall = apiInterface.Paytm(body);
        // Set before enqueue so the back button is blocked from the moment the call is executing.
        paymentInProgress = true;
        paytmCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure the cards are re-enabled, the flag is cleared and a generic
                // error is shown.
                hideProgress();
                paymentInProgress = false;
                showMessageDialog(getString(R.string.common_error), 0);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Cleared before any branch is chosen, so back navigation is allowed again even if
                // parsing below fails.
                paymentInProgress = false;
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    String jsonRsponse = response.body().toString();
                    JSONObject res = null;
                    try {
                        try {
                            // Any decryption or parse exception leaves res null, which the next
                            // check turns into the generic error dialog.
                            res = new JSONObject((Crypto.decrypt(jsonRsponse, activity)));
                        } catch (Exception ex) {

                        }
                        if (res == null) {
                            showMessageDialog(getString(R.string.common_error), 0);
                        } else if (res.getBoolean("Status")) {
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString("Balance", String.valueOf(res.getDouble("Balance")));
                            edit.putString("Bonus", String.valueOf(res.getDouble("Bonus")));
                            edit.putString("InvalidBalance", String.valueOf(res.getDouble("InvalidBalance")));
                            edit.putString("Redeem", String.valueOf(res.getDouble("Redeem")));
                            edit.putString("RefferalTotal", String.valueOf(res.getDouble("RefferalTotal")));
                            // Available balance is Balance + Bonus + RefferalTotal minus (Redeem +
                            // InvalidBalance). For example, 1000 + 50 + 20 - (300 + 10) gives
                            // 760.0.
                            edit.putString("AvailableBalance", String.valueOf(Double.valueOf(res.getDouble("Balance") + res.getDouble("Bonus") + res.getDouble("RefferalTotal") - (res.getDouble("Redeem") + res.getDouble("InvalidBalance")))));
                            edit.commit();
                            showSuccessDialog(res.getString("Message"));
                        } else {
                            // A false Status shows the server's Message in the recharge error
                            // dialog with finish flag 0.
                            showStatusDialog(res.getString("Message"), 0);
                        }
                    } catch (JSONException e) {

                    }
                    // Runs after every outcome of the success branch, including the swallowed JSON
                    // error, so the cards are always re-enabled.
                    hideProgress();
                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    hideProgress();
                    showErrorDialog(getString(R.string.common_error), String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                } else {
                    hideProgress();
                    try {
                        // The error body is expected to be JSON with a Message field. Any failure
                        // to read or parse it falls back to the generic error.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        showErrorDialog(jObjError.getString("Message"), String.valueOf(response.code()), null);
                    } catch (Exception e) {
                        showMessageDialog(getString(R.string.common_error), 0);
                    }
                }
            }
        });
    }

    private void showStatusDialog(String message, int finish) {
        RechargeErrorDialog cdd = new RechargeErrorDialog(activity, message, finish);
        cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cdd.setCancelable(false);
        cdd.setCanceledOnTouchOutside(false);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (!isFinishing()) {
            cdd.show();
        }
    }

    /**
     * The action bar title is blanked because the visible title lives in a custom text view inside
     * the toolbar.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold toolbarTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.paytm));
    }

    /**
     * Creates the banner in code and adds it to adContainer before loading. onCreate calls this
     * only when AdConfig returns a non-null unit id.
     */
    public void loadAd() {
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);

        adView.setAdUnitId(new AdConfig(activity).getBannerAdUnitId());
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(("B3EEABB8EE11C2BE770B684D95219ECB")).addTestDevice("").build();
        adView.loadAd(adRequest);
    }

    /**
     * Disabling the card tree stops further taps from reaching redeemAmount while a request is
     * pending.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        setEnabledRecursive(cardMainLinear, false);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        setEnabledRecursive(cardMainLinear, true);
    }

    @Override
    public void onBackPressed() {
        // isExecuted stays true after the call finishes, so paymentInProgress is what re-allows
        // back navigation once a callback has run.
        if (paytmCall != null && paytmCall.isExecuted() && paymentInProgress) {
            // Back navigation is ignored while the redeem request is running
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm);
        activity = this;
        connectionChecker = new NetworkChecker(activity);
        // Private preferences holding the identity, balance and pending-coin keys this screen
        // reads and writes.
        prefs = getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        apiInterface = ApiFactory.createApi(activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cardRs50 = (CardView) findViewById(R.id.card_view_rs50);
        cardRs100 = (CardView) findViewById(R.id.card_view_rs100);
        cardRs250 = (CardView) findViewById(R.id.card_view_rs250);
        cardRs500 = (CardView) findViewById(R.id.card_view_rs500);
        cardRs1000 = (CardView) findViewById(R.id.card_view_rs1000);
        cardRs3000 = (CardView) findViewById(R.id.card_view_rs3000);
        cardRs5000 = (CardView) findViewById(R.id.card_view_rs5000);
        cardRs10000 = (CardView) findViewById(R.id.card_view_rs10000);
        cardMainLinear = (LinearLayoutCompat) findViewById(R.id.card_main_linear);

        pointsText1 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm1);
        pointsText2 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm2);
        pointsText3 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm3);
        pointsText4 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm4);
        pointsText5 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm5);
        pointsText6 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm6);
        pointsText7 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm7);
        pointsText8 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm8);

        // Each label shows the coin cost of its card, computed with the same factor that
        // redeemAmount uses.
        pointsText1.setText(amount50 * getResources().getInteger(R.integer.currency_amount) + " coins");
        pointsText2.setText(amount100 * getResources().getInteger(R.integer.currency_amount) + " coins");
        pointsText3.setText(amount250 * getResources().getInteger(R.integer.currency_amount) + " coins");
        pointsText4.setText(amount500 * getResources().getInteger(R.integer.currency_amount) + " coins");
        pointsText5.setText(amount1000 * getResources().getInteger(R.integer.currency_amount) + " coins");
        pointsText6.setText(amount3000 * getResources().getInteger(R.integer.currency_amount) + " coins");
        pointsText7.setText(amount5000 * getResources().getInteger(R.integer.currency_amount) + " coins");
        pointsText8.setText(amount10000 * getResources().getInteger(R.integer.currency_amount) + " coins");

        progressBar = (ProgressBar) findViewById(R.id.pbar);
        setupToolbar();
        adContainer = (LinearLayout) findViewById(R.id.adView);
        // Without a banner unit id the ad container is hidden, so it takes no space in the layout.
        if (new AdConfig(activity).getBannerAdUnitId() != null) {
            loadAd();
        } else {
            adContainer.setVisibility(View.GONE);
        }

        // Routing the toolbar's up arrow through onBackPressed applies the same block during a
        // pending request.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each card passes its fixed currency amount to redeemAmount, which does the balance check
        // and confirmation.
        cardRs50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemAmount(amount50);
            }
        });
        cardRs100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemAmount(amount100);
            }
        });
        cardRs250.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemAmount(amount250);
            }
        });
        cardRs500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemAmount(amount500);
            }
        });
        cardRs1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemAmount(amount1000);
            }
        });
        cardRs3000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemAmount(amount3000);
            }
        });
        cardRs5000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemAmount(amount5000);
            }
        });
        cardRs10000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemAmount(amount10000);
            }
        });
    }
}
