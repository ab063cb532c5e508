/*
 * Builds a recharge form. The user picks a type, a prepaid or postpaid mode where it applies, and
 * a provider, then enters a number and an amount to spend coins on. Spinner listeners keep
 * typeIndex, prePostIndex, providerIndex and isPostpaid current. The amount watcher stores the
 * coin cost under "coins" in shared preferences, and the button checks, the confirm dialog and the
 * request all read it back from there. A valid form leads to a confirm dialog and then
 * sendRecharge, which turns the indexes into a type number and operator code, encrypts a JSON body
 * and posts it; the reply either updates the stored balances or opens an error dialog.
 */
package com.velritra.wallet.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.velritra.wallet.dialogs.RechargeErrorDialog;
import com.velritra.wallet.dialogs.GeneralDialog;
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

public class RechargeActivity extends AppCompatActivity {

    AppCompatSpinner typeSpinner, providerSpinner, prePostSpinner;
    MyEditText numberInput, amountInput, customerNoInput, stdCodeInput;

    /**
     * Selected positions of the three spinners. Only their listeners write them; sendRecharge and
     * the button checks read them. Provider position 0 is the placeholder row, which the button
     * rejects before any request is built.
     */
    int typeIndex, providerIndex, prePostIndex;
    MyButton_lato_bold rechargeButton;
    SharedPreferences prefs;
    AppCompatActivity activity;

    Call<String> redeemCall;
    LinearLayout contentLayout, innerLayout;
    ProgressBar progressBar;
    /**
     * True from just before enqueue until either callback runs; onBackPressed ignores the back key
     * while it is set.
     */
    boolean requestPending;
    MyTextView_lato_bold coinsText;
    NetworkChecker networkChecker;
    private Toolbar toolbar;
    private ApiInterface apiService;

    private String[] typeOptions;
    private String[] providerOptions;
    private String[] prePostOptions;
    /**
     * Operator code tables indexed by providerIndex. Each must line up entry for entry with the
     * provider string array the spinner shows for that type. Index 0 holds "0" so it lines up with
     * the placeholder row.
     */
    private String[] dthCodes = {"0", "AD", "SD", "TS", "DT", "BT", "VT"};

    private String[] prepaidCodes = {"0", "AT", "BS", "BSS", "IDX", "IDY", "VF", "RL", "RG", "UN", "UNS", "MS", "AL", "TD", "TDS", "TI","MTD", "MTDS", "MTM", "MTMS", "VD", "VDS", "VG", "VGS", "VC", "T24","T24S", "TW"};
    private String[] postpaidCodes = {"0", "APOS", "BPOS", "IPOS", "VPOS", "RGPOS", "RCPOS", "DGPOS", "DCPOS", "CPOS"};
    private String[] dataCardCodes = {"0", "ATD", "BSD", "IDXD", "IDYD", "VFD", "RLD", "UND", "MSD", "ALD", "TID", "MTDD", "MTMD", "VDD"};
    private String[] landlineCodes = {"0", "ATL", "BSL", "RCOM", "TIL", "MTDL", "TIK"};
    /**
     * Set for postpaid mobile and for type position 1. It picks the confirm text in
     * showRedeemDialog and turns on the postpaidLimit check in the button handler.
     */
    private boolean isPostpaid = false;
    /**
     * Both are in currency units. With minAmount 10 and postpaidLimit 100, an amount of 50 passes
     * the minimum but is refused when isPostpaid is set, while 100 passes both.
     */
    int postpaidLimit = 100,minAmount=10;

    /**
     * Walks the view tree depth first and gives the view and all its descendants the same enabled
     * state, so one call locks or unlocks the whole form.
     */
    private void setChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setChildrenEnabled(vg.getChildAt(i), enabled);
            }
        }
    }

    private void showSuccessDialog(String message) {
        RechargeSuccessDialog rechargeSuccessDialog = new RechargeSuccessDialog(activity, message);
        // Each dialog helper here uses the same set-up: no title bar, no cancel by back key or
        // outside touch, and a transparent window background, so the dialog closes only through
        // its own buttons.
        rechargeSuccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rechargeSuccessDialog.setCancelable(false);
        rechargeSuccessDialog.setCanceledOnTouchOutside(false);
        rechargeSuccessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Skipped once the activity is finishing, since network callbacks can arrive after the
        // user has left the screen.
        if (!isFinishing())
            rechargeSuccessDialog.show();
    }


    /**
     * closeActivity goes straight to GeneralDialog. Every call here passes 0.
     */
    private void showAlertDialog(String message, int closeActivity) {
        GeneralDialog generalDialog = new GeneralDialog(activity, message, getString(R.string.ok), 1, closeActivity);
        generalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        generalDialog.setCancelable(false);
        generalDialog.setCanceledOnTouchOutside(false);
        generalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing())
            generalDialog.show();
    }

    /**
     * Used for HTTP error replies, with the status code shown as text. No title is ever passed here.
     */
    private void showServerErrorDialog(String message, String code, String title) {
        ServerErrorDialog serverErrorDialog = new ServerErrorDialog(activity, message, code, title, 1);
        serverErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        serverErrorDialog.setCancelable(false);
        serverErrorDialog.setCanceledOnTouchOutside(false);
        serverErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing())
            serverErrorDialog.show();
    }

    /**
     * Shows the server's own message when a decrypted reply has Status false.
     */
    private void showStatusDialog(String message, int closeActivity) {
        RechargeErrorDialog rechargeErrorDialog = new RechargeErrorDialog(activity, message, closeActivity);
        rechargeErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rechargeErrorDialog.setCancelable(false);
        rechargeErrorDialog.setCanceledOnTouchOutside(false);
        rechargeErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing())
            rechargeErrorDialog.show();
    }

    /**
     * Uses the toolbar, button and inputs, so onCreate calls it only after all of its findViewById
     * calls.
     */
    private void setupViews() {

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        MyTextView_lato_bold toolbarTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.recharge));
        rechargeButton.setText(getString(R.string.submit));

        amountInput.setHint(getString(R.string.hint_recharg_amt));
        stdCodeInput.setHint(getString(R.string.hint_std_code));
        customerNoInput.setHint(getString(R.string.hint_cust_number));

        // The prepaid provider list is only a starting value; the spinner listeners reload
        // providerOptions whenever the type or mode changes.
        typeOptions = getResources().getStringArray(R.array.recharge_type);
        providerOptions = getResources().getStringArray(R.array.choose_your_provider_prepaid);
        prePostOptions = getResources().getStringArray(R.array.prepost);

        // Only the mode and type spinners get adapters here. The provider spinner gets its adapter
        // inside the type and mode listeners, once a selection is reported.
        ProviderAdapter providerAdapter = new ProviderAdapter(activity, prePostOptions);
        prePostSpinner.setAdapter(providerAdapter);
        providerAdapter = new ProviderAdapter(activity, typeOptions);
        typeSpinner.setAdapter(providerAdapter);

        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Parses the same text twice, once for coins and once for the label. Example: "25"
                // gives coins 2500, and the label has aaa replaced by 2500 and rrr by 25.
                try {
                    // An empty field is skipped, so clearing it leaves the last stored coins value
                    // in place. The button's empty-amount check stops a request in that case.
                    if (!amountInput.getText().toString().trim().isEmpty()) {
                        // one currency unit costs 100 coins; a long, so a large amount can't wrap
                        long coins = (Integer.parseInt(amountInput.getText().toString().trim())) * 100L;
                        int amount = (Integer.parseInt(amountInput.getText().toString().trim()));
                        coinsText.setText(getResources().getString(R.string.coins_recharge).replace("aaa", String.valueOf(coins)).replace("rrr", String.valueOf(amount)));
                        // commit writes synchronously, so the new value is stored before the
                        // button or the confirm dialog reads it.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("coins", String.valueOf(coins));
                        editor.commit();
                    }
                } catch (NumberFormatException e) {
                    // Text that is not a number, or that an int can't hold, lands here: a toast is
                    // shown and coins keeps its old value.
                    Toast.makeText(activity, getString(R.string.somthing_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Confirm step between the button checks and sendRecharge. The body shows the stored coins,
     * for example "2500" in place of bbb.
     */
    private void showRedeemDialog() {
        final Dialog dialog = new Dialog(activity, R.style.WeekDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_redeem);
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing())
            dialog.show();
        MyTextView_lato_bold title = (MyTextView_lato_bold) dialog.findViewById(R.id.title_dialog);
        MyTextView_lato_bold message = (MyTextView_lato_bold) dialog.findViewById(R.id.message);
        MyButton_lato_bold yes = (MyButton_lato_bold) dialog.findViewById(R.id.btn_yes);
        MyButton_lato_bold no = (MyButton_lato_bold) dialog.findViewById(R.id.btn_no);

        title.setVisibility(View.VISIBLE);
        message.setText(getString(isPostpaid ? R.string.redeem_dialog_dth_pst : R.string.redeem_dialog).replace("bbb", prefs.getString("coins", "0")));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at confirm time, so an offline user gets the internet
                // error instead of a request.
                if (networkChecker.isConnected()) {

                    // Runs before dismiss. The loading state it starts covers the activity's form,
                    // not this dialog.
                    sendRecharge();
                    dialog.dismiss();

                } else {
                    dialog.dismiss();
                    showAlertDialog(getString(R.string.internet_error), 0);
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Turns the selected indexes into a type number and an operator code, builds the JSON body,
     * encrypts it and enqueues the call. Each callback branch calls hideLoading and clears
     * requestPending.
     */
    private void sendRecharge() {
        showLoading();
        String type = null, operator = null, stdCode = "", custNum = "";

        // Type numbers are 1 for prepaid mobile and 2 for postpaid mobile, then 3, 4 and 5 for
        // type positions 1, 2 and 3. Example: type position 1 with provider position 2 gives type
        // "3" and operator dthCodes[2], which is "SD".
        if (typeIndex == 0) {
            if (prePostIndex == 0) {
                type = "1";
                operator = prepaidCodes[providerIndex];
            } else {
                type = "2";
                operator = postpaidCodes[providerIndex];
            }


        } else if (typeIndex == 1) {
            type = "3";
            operator = dthCodes[providerIndex];
        } else if (typeIndex == 2) {
            type = "4";
            operator = dataCardCodes[providerIndex];
        } else if (typeIndex == 3) {
            // Only type "5" reads the STD code and customer number. The other types send both as
            // empty strings.
            type = "5";
            operator = landlineCodes[providerIndex];
            stdCode = stdCodeInput.getText().toString().trim();
            custNum = customerNoInput.getText().toString().trim();
        }

        JSONObject jsonObject = new JSONObject();
        try {

            // RegisterId and DeviceId fall back to 0 when they are missing from the preferences.
            jsonObject.put("RegisterId", prefs.getInt("RegisterId", 0));
            jsonObject.put("DeviceId", prefs.getInt("DeviceId", 0));
            jsonObject.put("RechargeType", Integer.parseInt(type));
            jsonObject.put("Operator", operator);
            jsonObject.put("MobileNumber", numberInput.getText().toString());
            // AmountInCurrency is the typed amount and Amount is the coin cost saved by the
            // watcher. For "25" they are 25 and 2500.0.
            jsonObject.put("AmountInCurrency", Integer.parseInt(amountInput.getText().toString().trim()));
            jsonObject.put("Amount", Double.parseDouble(prefs.getString("coins", "0")));
            jsonObject.put("CurrencyType", getResources().getString(R.string.inr));
            jsonObject.put("CustomerAccount", custNum);
            jsonObject.put("STD", stdCode);
            jsonObject.put("UniqueId", prefs.getString("UniqueId",""));


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = null;
        try {
           // the request is sent encrypted as plain text
           requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(jsonObject.toString(),activity));
        } catch (Exception e) {
        }
        redeemCall = apiService.NewRedeem(requestBody);
        // Set just before enqueue so the back key stays blocked for as long as the call is in
        // flight.
        requestPending=true;
        redeemCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The call did not complete: unlock the form, clear the pending flag and show the
                // generic error.
                hideLoading();
                requestPending=false;
                showAlertDialog(getString(R.string.common_error), 0);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Cleared first, so the back key works again whichever branch follows.
                requestPending=false;
                // The success code comes from an integer resource. On success the body is an
                // encrypted string that must decrypt to JSON.
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    String data=response.body().toString();
                    JSONObject result = null;
                    try {

                        try {
                            // A decrypt or JSON parse failure leaves result null, which leads to
                            // the generic alert below.
                            result = new JSONObject(Crypto.decrypt(data, activity));
                        } catch (Exception e) {
                        }


                        if (result == null) {
                            showAlertDialog(getString(R.string.common_error), 0);
                        } else if (result.getBoolean("Status")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("Balance", String.valueOf(result.getDouble("Balance")));
                            editor.putString("Bonus", String.valueOf(result.getDouble("Bonus")));
                            editor.putString("InvalidBalance", String.valueOf(result.getDouble("InvalidBalance")));
                            editor.putString("Redeem", String.valueOf(result.getDouble("Redeem")));
                            editor.putString("RefferalTotal", String.valueOf(result.getDouble("RefferalTotal")));
                            // Stores Balance + Bonus + RefferalTotal - (Redeem + InvalidBalance).
                            // For 500, 50, 20, 100 and 10 that gives "460.0".
                            editor.putString("AvailableBalance", String.valueOf(Double.valueOf(result.getDouble("Balance") + result.getDouble("Bonus") + result.getDouble("RefferalTotal") - (result.getDouble("Redeem") + result.getDouble("InvalidBalance")))));
                            editor.commit();
                            showSuccessDialog(result.getString("Message"));
                        } else {

                            // Status false: the server's message goes to the recharge error
                            // dialog.
                            showStatusDialog(result.getString("Message"), 0);
                        }

                    } catch (JSONException e) {

                    }

                    // Also reached when a field lookup threw, because the JSONException is caught
                    // and ignored. The form is unlocked after a success code whatever the body
                    // held.
                    hideLoading();
                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    hideLoading();
                    // A 404 shows the generic message with the code as text and does not read the
                    // error body.
                    showServerErrorDialog(getString(R.string.common_error), String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                } else {
                    hideLoading();
                    try {

                        // Other codes: the error body is parsed as JSON and its Message is shown
                        // with the numeric code. A body that is not JSON or has no Message falls
                        // back to the generic alert.
                        JSONObject errorJson = new JSONObject(response.errorBody().string());
                        showServerErrorDialog(errorJson.getString("Message"), String.valueOf(response.code()), null);

                    } catch (Exception ei) {
                        showAlertDialog(getString(R.string.common_error), 0);
                    }
                }

            }
        });
    }
    /**
     * The banner view is built in code and added to adContainer, which onCreate binds before
     * loadAd can run.
     */
    AdView adView;
    LinearLayout adContainer;
    /**
     * Called only when AdConfig returns a banner unit id. It adds a new AdView on each call.
     */
    public void loadAd() {



        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(new AdConfig(activity).getBannerAdUnitId());
        adContainer.addView(adView);

        // Requests from devices listed with addTestDevice receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);


    }
    /**
     * Disables the whole input tree under innerLayout so nothing can be edited or resubmitted
     * while the request runs.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        setChildrenEnabled(innerLayout, false);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        setChildrenEnabled(innerLayout, true);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored only while a call has been enqueued and has not yet answered. With no
        // call, or once requestPending is cleared, it behaves as usual. The toolbar's up arrow
        // goes through this same check.
        if (redeemCall != null) {
            if (redeemCall.isExecuted()) {
                if (!requestPending)
                    super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are bound first, then setupViews, then the listeners. The spinners
        // report their first selection only after layout, and the listeners set here pick it up to
        // set the initial indexes and provider list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        activity = this;
        networkChecker = new NetworkChecker(activity);
        // Coins, balances, MobileNumber, RegisterId, DeviceId and UniqueId are all read from or
        // written to this one "MyReward" file.
        prefs = getSharedPreferences("MyReward", MODE_PRIVATE);
        apiService = ApiFactory.createApi(activity);

        numberInput = (MyEditText) findViewById(R.id.e_number);
        amountInput = (MyEditText) findViewById(R.id.e_amount);
        customerNoInput = (MyEditText) findViewById(R.id.e_custNo_ll);
        stdCodeInput = (MyEditText) findViewById(R.id.e_stdcode);
        coinsText = (MyTextView_lato_bold) findViewById(R.id.coins);
        typeSpinner = (AppCompatSpinner) findViewById(R.id.spin_mobile);
        providerSpinner = (AppCompatSpinner) findViewById(R.id.spin_select);
        prePostSpinner = (AppCompatSpinner) findViewById(R.id.prepostselect);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rechargeButton = (MyButton_lato_bold) findViewById(R.id.rechage_button);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        contentLayout = (LinearLayout) findViewById(R.id.layer_content);
        innerLayout = (LinearLayout) findViewById(R.id.inner_main_ll);

        setupViews();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        // Mode listener. Position 0 loads the prepaid provider list and any other position the
        // postpaid list, each with a listener that copies the chosen position into providerIndex.
        // It hides the STD and customer fields in both cases.
        prePostSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                stdCodeInput.setVisibility(View.GONE);
                customerNoInput.setVisibility(View.GONE);
                prePostIndex = position;
                if (position == 0) {
                    isPostpaid = false;
                    providerOptions = getResources().getStringArray(R.array.choose_your_provider_prepaid);
                    ProviderAdapter providerAdapter = new ProviderAdapter(activity, providerOptions);
                    providerSpinner.setAdapter(providerAdapter);

                    providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                            providerIndex = position;

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                } else {
                    isPostpaid = true;
                    providerOptions = getResources().getStringArray(R.array.choose_your_provider_postpaid);
                    ProviderAdapter providerAdapter = new ProviderAdapter(activity, providerOptions);
                    providerSpinner.setAdapter(providerAdapter);

                    providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                            providerIndex = position;

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                prePostIndex = 0;
            }
        });

        // Type listener. Each branch sets isPostpaid, shows or hides the mode spinner and the
        // landline fields, resets the number field and loads that type's provider list, so
        // providerIndex indexes the table sendRecharge will pick.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                typeIndex = position;
                if (position == 0) {
                    isPostpaid = false;
                    prePostSpinner.setVisibility(View.VISIBLE);
                    stdCodeInput.setVisibility(View.GONE);
                    customerNoInput.setVisibility(View.GONE);
                    numberInput.setHint(getString(R.string.hint_enter_mobile_no));
                    // Mobile recharge takes the stored MobileNumber and locks the field. The other
                    // types clear the field and let the user type.
                    numberInput.setText(prefs.getString("MobileNumber", "1237890010").trim());
                    numberInput.setEnabled(false);
                    numberInput.setTextColor(getResources().getColor(R.color.black));

                    ProviderAdapter providerAdapter = new ProviderAdapter(activity, prePostOptions);
                    prePostSpinner.setAdapter(providerAdapter);

                    // Replaces the mode listener from onCreate with one that does the same work,
                    // except hiding the STD and customer fields, which this branch has already
                    // hidden.
                    prePostSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                            prePostIndex = position;
                            if (position == 0) {
                                isPostpaid = false;
                                providerOptions = getResources().getStringArray(R.array.choose_your_provider_prepaid);
                                ProviderAdapter providerAdapter = new ProviderAdapter(activity, providerOptions);
                                providerSpinner.setAdapter(providerAdapter);

                                providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                                        providerIndex = position;

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            } else {
                                isPostpaid = true;
                                providerOptions = getResources().getStringArray(R.array.choose_your_provider_postpaid);
                                ProviderAdapter providerAdapter = new ProviderAdapter(activity, providerOptions);
                                providerSpinner.setAdapter(providerAdapter);

                                providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                                        providerIndex = position;

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            prePostIndex = 0;
                        }
                    });
                } else if (position == 1) {
                    // This type counts as postpaid, so the postpaidLimit check and the postpaid
                    // confirm text apply to it.
                    isPostpaid = true;

                    prePostSpinner.setVisibility(View.GONE);

                    stdCodeInput.setVisibility(View.GONE);
                    customerNoInput.setVisibility(View.GONE);
                    numberInput.setText("");
                    numberInput.setEnabled(true);
                    numberInput.setHint(getString(R.string.hint_dth_id));

                    providerOptions = getResources().getStringArray(R.array.choose_your_dth);
                    ProviderAdapter providerAdapter = new ProviderAdapter(activity, providerOptions);
                    providerSpinner.setAdapter(providerAdapter);

                    providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                            providerIndex = position;

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                } else if (position == 2) {
                    isPostpaid = false;

                    prePostSpinner.setVisibility(View.GONE);
                    stdCodeInput.setVisibility(View.GONE);
                    customerNoInput.setVisibility(View.GONE);
                    numberInput.setText("");
                    numberInput.setEnabled(true);
                    numberInput.setHint(getString(R.string.hint_enter_cust_id));

                    providerOptions = getResources().getStringArray(R.array.datacard);
                    ProviderAdapter providerAdapter = new ProviderAdapter(activity, providerOptions);
                    providerSpinner.setAdapter(providerAdapter);

                    providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                            providerIndex = position;

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                } else if (position == 3) {
                    isPostpaid = false;

                    prePostSpinner.setVisibility(View.GONE);
                    // Only this type shows the STD code and customer number, the two fields
                    // sendRecharge reads for type "5".
                    stdCodeInput.setVisibility(View.VISIBLE);
                    customerNoInput.setVisibility(View.VISIBLE);
                    numberInput.setText("");
                    numberInput.setEnabled(true);
                    numberInput.setHint(getString(R.string.hint_landline_amt));

                    providerOptions = getResources().getStringArray(R.array.landline);
                    ProviderAdapter providerAdapter = new ProviderAdapter(activity, providerOptions);
                    providerSpinner.setAdapter(providerAdapter);

                    providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                            providerIndex = position;

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and show the first failure: provider, empty amount, empty
                // number, minimum amount, coin balance, then the postpaid limit. An amount that an
                // int can't hold is more than any balance: it gets the balance message.
                try {
                    if (providerIndex == 0) {
                        showAlertDialog(getString(R.string.Hint_alert_choose_provider), 0);
                    } else if (amountInput.getText().toString().trim().equals("")) {
                        showAlertDialog(getString(R.string.Hint_alert_balance), 0);
                    } else if (numberInput.getText().toString().equals("")) {
                        showAlertDialog(getString(R.string.Hint_alert_cust_ID), 0);
                    }else if(minAmount>Integer.parseInt( amountInput.getText().toString().trim())){
                        showAlertDialog(getString(R.string.Hint_alert_less).replace("bbb",String.valueOf(minAmount)), 0);
                    } else if (Double.parseDouble(prefs.getString("LastBalance", "0")) < Double.valueOf(prefs.getString("coins", "0"))) {
                        showAlertDialog(getString(R.string.alert_balance).replace("aaa", prefs.getString("LastBalance", "0")), 0);
                    }else if(isPostpaid){
                        if(postpaidLimit>Integer.parseInt( amountInput.getText().toString().trim())) {
                            showAlertDialog(getString(R.string.alertDTHPOST), 0);
                        }else{
                            showRedeemDialog();
                        }
                    } else {

                        showRedeemDialog();
                    }
                } catch (NumberFormatException e) {
                    showAlertDialog(getString(R.string.alert_balance).replace("aaa", prefs.getString("LastBalance", "0")), 0);
                }
            }
        });


        // The banner loads only when AdConfig returns a unit id; otherwise its container is
        // hidden.
        adContainer=(LinearLayout)findViewById(R.id.adView);
        if(new AdConfig(activity).getBannerAdUnitId()!=null)
            loadAd();
        else
            adContainer.setVisibility(View.GONE);
    }


    /**
     * Minimal spinner adapter over a string array. Positions serve as both item and id, and the
     * listeners use only the chosen position.
     */
    private class ProviderAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private String[] items = new String[]{};

        public ProviderAdapter(Activity activity, String[] items) {
            inflater = LayoutInflater.from(activity);
            this.items = items;

        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the label.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Inflates a fresh row on each call and ignores convertView. BaseAdapter uses getView
            // for the drop-down list too, so the closed spinner and its list show the same row
            // layout.
            View row = inflater.inflate(R.layout.my_spinner_style_signup, null);
            MyTextView_lato_bold label = (MyTextView_lato_bold) row.findViewById(R.id.textView1);
            label.setText(items[position]);
            return row;
        }
    }

}
