/*
 * Shows the user's performance score cached in the "MyReward" preferences, lets the user refresh
 * it from the server, and switches the explanatory text between English and Hindi. onCreate
 * renders the cached score and the English texts. The calculate button runs requestScore, which
 * sends the encrypted RegisterId and UniqueId, decrypts the reply, stores the new Score and
 * renders it again. showLoading and hideLoading wrap each request, and the isLoading flag they set
 * makes onBackPressed ignore back presses in between. onStop cancels a pending call.
 */
package com.velritra.wallet.activities;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_Roboto_Light;
import com.velritra.wallet.customfonts.MyTextView_Roboto_Medium;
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

public class PerformanceScoreActivity extends AppCompatActivity {

    /**
     * This activity itself, passed to NetworkChecker, ApiFactory, Crypto, AdConfig and
     * GeneralDialog.
     */
    AppCompatActivity context;
    private Toolbar toolbar;
    SharedPreferences prefs;
    MyTextView_lato_bold scoreText;
    MyButton_lato_bold calculateButton;
    NetworkChecker connectionChecker;
    ProgressBar progressBar;
    LinearLayout englishLayout, hindiLayout;
    MyTextView_Roboto_Light descriptionTwo;
    MyTextView_Roboto_Medium descriptionEnd, hindiText, englishText, descriptionText;
    /**
     * The Performance request, kept so onStop can cancel it; null until the first click.
     */
    Call<String> call;
    AdView adView;
    LinearLayout adContainer;
    /**
     * True from showLoading until hideLoading; onBackPressed checks it to block leaving
     * mid-request.
     */
    Boolean isLoading = false;
    private ApiInterface apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_score);
        context = PerformanceScoreActivity.this;

        connectionChecker = new NetworkChecker(context);
        apiInterface = ApiFactory.createApi(context);
        // This file holds RegisterId, UniqueId and the cached Score, all read from this
        // preferences file.
        prefs = getSharedPreferences("MyReward", MODE_PRIVATE);

        progressBar = findViewById(R.id.pbar);
        toolbar = findViewById(R.id.toolbar);
        scoreText = findViewById(R.id.score);
        calculateButton = findViewById(R.id.btn_calculate);
        descriptionTwo = findViewById(R.id.descreption2);
        descriptionText = findViewById(R.id.descreption);
        descriptionEnd = findViewById(R.id.descreption_end);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold title = findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.performance));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        calculateButton.setOnClickListener(v -> onCalculateClick(v));

        // Score falls back to 0 when no score has been fetched yet, so the screen shows 0%.
        int score = prefs.getInt("Score", 0);
        String percent = score + "%";
        String scoreString = getString(R.string.performancescore_n).replace("sss", percent);

        // Enlarge the trailing percentage part of the text
        int startsizeIndex = 0;
        // Example: for score 75, percent is "75%" (3 chars), so the start is length - 4 and the
        // span covers "75%" plus the one character before it. For score 0, percent is "0%" and the
        // start is length - 2, covering just "0%". This relies on the percentage ending the
        // resource string.
        if (score == 0)
            startsizeIndex = scoreString.length() - 2;
        else
            startsizeIndex = scoreString.length() - (percent.length() + 1);

        int endsizeIndex = scoreString.length();
        SpannableStringBuilder sbScore = new SpannableStringBuilder(scoreString);
        sbScore.setSpan(new RelativeSizeSpan(1.6f), startsizeIndex, endsizeIndex, 0);
        scoreText.setText(sbScore);

        descriptionText.setText(getString(R.string.performance_score_text1));

        // The two-argument Html.fromHtml exists only from API 24 (N), so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            descriptionTwo.setText(Html.fromHtml(getString(R.string.performance_score_text2), Html.FROM_HTML_MODE_LEGACY));
        else
            descriptionTwo.setText(Html.fromHtml(getString(R.string.performance_score_text2)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            descriptionEnd.setText(Html.fromHtml(getString(R.string.performance_score_text3), Html.FROM_HTML_MODE_LEGACY));
        else
            descriptionEnd.setText(Html.fromHtml(getString(R.string.performance_score_text3)));

        // These views must be found before the listeners below run, since showEnglish and
        // showHindi restyle them.
        englishText = findViewById(R.id.english_txt);
        hindiText = findViewById(R.id.hindi_txt);
        englishLayout = findViewById(R.id.english_layout);
        hindiLayout = findViewById(R.id.hindi_layout);
        englishLayout.setOnClickListener(v -> showEnglish(v));

        hindiLayout.setOnClickListener(v -> showHindi(v));

        adContainer = findViewById(R.id.adView);
        AdConfig adConfig = new AdConfig(context);
        // The banner is built only when AdConfig supplies a unit id; otherwise the container is
        // removed from the layout.
        if (adConfig.getBannerAdUnitId() != null)
            setupAd();
        else
            adContainer.setVisibility(View.GONE);
    }

    /**
     * Swaps the three description views to the Hindi resources and moves the selected background
     * and white text to the Hindi toggle. showEnglish does the same in reverse, so any new text
     * view must be added to both.
     */
    private void showHindi(View v) {

        descriptionText.setText(getString(R.string.performance_score_text1_hindi));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            descriptionTwo.setText(Html.fromHtml(getString(R.string.performance_score_text2_hindi), Html.FROM_HTML_MODE_LEGACY));
        else
            descriptionTwo.setText(Html.fromHtml(getString(R.string.performance_score_text2_hindi)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            descriptionEnd.setText(Html.fromHtml(getString(R.string.performance_score_text3_hindi), Html.FROM_HTML_MODE_LEGACY));
        else
            descriptionEnd.setText(Html.fromHtml(getString(R.string.performance_score_text3_hindi)));

        englishLayout.setBackgroundResource(android.R.color.transparent);
        hindiLayout.setBackgroundResource(R.drawable.round_webview_select_left);
        englishText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        hindiText.setTextColor(getResources().getColor(R.color.white));
    }

    private void showEnglish(View v) {
        descriptionText.setText(getString(R.string.performance_score_text1));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            descriptionTwo.setText(Html.fromHtml(getString(R.string.performance_score_text2), Html.FROM_HTML_MODE_LEGACY));
        else
            descriptionTwo.setText(Html.fromHtml(getString(R.string.performance_score_text2)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            descriptionEnd.setText(Html.fromHtml(getString(R.string.performance_score_text3), Html.FROM_HTML_MODE_LEGACY));
        else
            descriptionEnd.setText(Html.fromHtml(getString(R.string.performance_score_text3)));

        englishLayout.setBackgroundResource(R.drawable.round_webview_select_right);
        hindiLayout.setBackgroundResource(android.R.color.transparent);
        englishText.setTextColor(getResources().getColor(R.color.white));
        hindiText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    private void onCalculateClick(View v) {

        requestScore();
    }

    private void requestScore() {
        // The button is hidden before the connectivity check, so every branch below calls
        // hideLoading; otherwise the button would stay hidden and back would stay blocked.
        showLoading();
        if (connectionChecker.isConnected()) {
            JSONObject requestJson = new JSONObject();
            try {
                // Missing keys fall back to the getInt and getString defaults, and the request is
                // still sent.
                requestJson.put("RegisterId", prefs.getInt("RegisterId", 0));
                requestJson.put("UniqueId", prefs.getString("UniqueId", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = null;
            try {
                // The request body is sent encrypted as plain text. If encryption throws, body
                // stays null and the call is still made with a null body.
                String encryptedJson = Crypto.encrypt(requestJson.toString(), context);
                body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), encryptedJson);
            } catch (Exception e) {

            }

            // The call is enqueued, so the reply arrives later through the callback, which
            // Retrofit runs on the main thread on Android. That is why the callback can touch
            // views directly.
            call = apiInterface.Performance(body);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    // Status codes are compared against the integer resources SUCCESS and
                    // SERVER_404, not literals.
                    if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                        String encryptedResult = response.body().toString();
                        try {
                            JSONObject responseJson = null;
                            try {
                                // If decryption or parsing fails, responseJson stays null and the
                                // common error is shown below.
                                String decryptedString = Crypto.decrypt(encryptedResult, context);
                                responseJson = new JSONObject(decryptedString);
                            } catch (Exception e) {

                            }
                            if (responseJson == null) {
                                showMessage(getString(R.string.common_error));
                            } else if (responseJson.getBoolean("Status")) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("Score", responseJson.getInt("Score"));
                                // commit writes synchronously, so the value is on disk before the
                                // UI updates.
                                editor.commit();

                                int score = responseJson.getInt("Score");
                                String percent = score + "%";
                                String scoreString = getString(R.string.performancescore_n).replace("sss", percent);

                                // Same span arithmetic as in onCreate; a change to one must be
                                // made to the other.
                                int startsizeIndex = 0;
                                if (score == 0)
                                    startsizeIndex = scoreString.length() - 2;
                                else
                                    startsizeIndex = scoreString.length() - (percent.length() + 1);

                                int endsizeIndex = scoreString.length();
                                SpannableStringBuilder sbScore = new SpannableStringBuilder(scoreString);
                                sbScore.setSpan(new RelativeSizeSpan(1.6f), startsizeIndex, endsizeIndex, 0);
                                scoreText.setText(sbScore);
                            } else {
                                showMessage(responseJson.getString("Message"));
                            }
                        } catch (JSONException e) {
                        }
                        hideLoading();
                    } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                        hideLoading();
                        // The numeric code is put in front of the common error text.
                        showMessage(getResources().getInteger(R.integer.SERVER_404) + ": " + getString(R.string.common_error));
                    } else {
                        hideLoading();
                        try {
                            // For any other code, the error body is parsed for a Message; if
                            // reading or parsing fails, the common error is shown.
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
                }
            });
        } else {
            hideLoading();
            showMessage(getString(R.string.internet_error));
        }
    }

    /**
     * Builds a titleless dialog with an OK label and a transparent window background.
     */
    private void showMessage(String message) {
        GeneralDialog alert = new GeneralDialog(context, message, getString(R.string.ok), 0);
        // requestWindowFeature must come before the dialog is shown.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Showing a dialog on a finishing activity can fail, so it is skipped then.
        if (!isFinishing()) {
            alert.show();
        }
    }

    /**
     * Builds the banner in code and adds it to adContainer, reading the unit id from a fresh
     * AdConfig rather than the one used in onCreate.
     */
    public void setupAd() {
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        AdConfig adConfig = new AdConfig(context);
        adView.setAdUnitId(adConfig.getBannerAdUnitId());
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build();
        adView.loadAd(adRequest);
    }

    public void showLoading() {
        isLoading = true;
        calculateButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        isLoading = false;
        calculateButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * While a request runs, back presses are ignored; this includes the toolbar arrow, which calls
     * this method.
     */
    @Override
    public void onBackPressed() {
        if (!isLoading) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // isExecuted is true once the call has been enqueued, so any started request is cancelled.
        // Retrofit then reports it through onFailure, which calls hideLoading.
        if (call != null && call.isExecuted()) {
            call.cancel();
        }
    }
}
