/*
 * Fetches the offer named by the "offerID" extra and picks one app at random from the reply. It
 * saves that app's package, ad id and required version in the "MyReward" preferences, then starts
 * a fixed activity inside that package with the user's ids as extras. The saved "isActivityLeave"
 * flag decides whether that start happens at once or waits for the open button. A successful start
 * sets the flag and one server message clears it. The intent action set in onCreate lets onResume
 * tell a fresh start from a return, and a return replaces the activity so the offer is fetched
 * again.
 */
package com.velritra.wallet.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.dialogs.ServerErrorDialog;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_Roboto_Light;
import com.velritra.wallet.customfonts.MyTextView_Roboto_Medium;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VisitOfferActivity extends AppCompatActivity {
    AppCompatActivity context;

    private Toolbar toolbar;
    ProgressBar progressBar;
    SharedPreferences prefs;
    MyButton_lato_bold openButton;
    MyTextView_Roboto_Medium titleText;
    MyTextView_Roboto_Light descriptionText;
    private ApiInterface apiService;

    /**
     * Adapts onBackPressed to the View-taking signature the toolbar navigation listener needs, so
     * it can be passed as a method reference.
     */
    private void onBackClicked(View mView) {
        onBackPressed();
    }

    /**
     * Shows a one-button dialog that neither the back key nor an outside touch closes. It is
     * skipped while the activity is finishing.
     */
    private void showMessage(String message) {
        final GeneralDialog dialog = new GeneralDialog(context, message, getString(R.string.ok), 1, 1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) dialog.show();
    }

    /**
     * Builds a ServerErrorDialog from a message, an error code text and a title, with the same
     * non-dismissable settings. It is shown unless the activity is finishing.
     */
    private void showServerError(String message, String errorCode, String title) {
        ServerErrorDialog dialog = new ServerErrorDialog(context, message, errorCode, title, 1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) dialog.show();
    }

    /**
     * The progress bar and open button must be bound before setupToolbar, because it starts
     * fetchOffer, whose first step hides the button and shows the progress bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_offer);
        // Marks a fresh start so that onResume does not restart the screen
        getIntent().setAction("Already created");
        context = VisitOfferActivity.this;
        apiService = ApiFactory.createApi(context);
        prefs = getSharedPreferences("MyReward", MODE_PRIVATE);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.pbar);
        openButton = findViewById(R.id.btn_open);
        titleText = findViewById(R.id.descreption_title);
        descriptionText = findViewById(R.id.descreption);
        setupToolbar();
        toolbar.setNavigationOnClickListener(this::onBackClicked);
    }

    /**
     * Besides setting up the toolbar, it starts the request, so every creation of this activity
     * sends one offer request, including each restart from onResume.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        ((MyTextView_lato_bold) findViewById(R.id.toolbar_title)).setText(getString(R.string.visitoffer));
        fetchOffer();
    }

    /**
     * The body carries the stored register, device and unique ids plus the offer id from the
     * "offerID" extra, each defaulting to 0 or "" when absent. It is encrypted with Crypto and
     * sent as UTF-8 plain text. There is no connectivity check here, so an offline device ends in
     * onFailure.
     */
    private void fetchOffer() {
        showLoading();
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("RegisterId", prefs.getInt("RegisterId", 0));
            mainObject.put("DeviceId", prefs.getInt("DeviceId", 0));
            mainObject.put("OfferId", getIntent().getIntExtra("offerID", 0));
            mainObject.put("UniqueId", prefs.getString("UniqueId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = null;
        try {
            body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(mainObject.toString(), context));
        } catch (Exception ignored) {
        }
        apiService.DailyCheckOffer(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Only a reply whose HTTP code equals the configured SUCCESS value is decrypted.
                // Its Status and Message then pick one of several outcomes.
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    String responseString = response.body().toString();
                    JSONObject object = null;
                    try {
                        try {
                            object = new JSONObject(Crypto.decrypt(responseString, context));
                        } catch (Exception ignored) {
                        }
                        // A reply that cannot be read, or a success with no app to open, is shown
                        // as a failed request.
                        if (object == null || object.getBoolean("Status") && object.getJSONArray("AdmobList").length() == 0) {
                            showMessage(getString(R.string.common_error));
                        } else if (object.getBoolean("Status")) {
                            // Here Status is true and the list has at least one entry, since the
                            // test above rules out an empty list.
                            JSONArray offerArray = object.getJSONArray("AdmobList");
                            int min = 0;
                            int max = offerArray.length();
                            Random r = new Random();
                            // The bound is the array length, giving an index from 0 to length-1;
                            // for 3 entries that is 0, 1 or 2.
                            int appIndex = r.nextInt(max - min) + min;
                            JSONObject admobObject = offerArray.getJSONObject(appIndex);
                            String aPackage = admobObject.getString("OfferPackage");
                            String aAdMobId = admobObject.getString("AdMobId");
                            int aVersion = admobObject.getInt("Version");
                            // The chosen values are trimmed and committed synchronously, because
                            // everything below, including the click listener, reads them back from
                            // the preferences rather than from locals.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("apackagename", aPackage.trim());
                            editor.putString("aAdMobId", aAdMobId.trim());
                            editor.putInt("aversion", aVersion);
                            editor.commit();

                            // Stays 1 when the package is not installed. A required version of 2
                            // with the app missing gives 2 > 1 and the update message. A required
                            // version of 1 lets the start go ahead, and it then fails with the
                            // not-installed message.
                            int versionCode = 1;
                            try {
                                final PackageInfo pinfo = getPackageManager().getPackageInfo(prefs.getString("apackagename", ""), 0);
                                versionCode = pinfo.versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // A final copy is needed for the lambda. The installed version is read
                            // once here, while the package and required version are re-read from
                            // preferences on each click.
                            final int installedVersion = versionCode;
                            if (prefs.getBoolean("isActivityLeave", false)) {
                                // After an earlier successful start the app is not reopened
                                // automatically. The same version check and launch wait for a
                                // press of the open button.
                                openButton.setOnClickListener(view -> {
                                    if (prefs.getInt("aversion", 1) > installedVersion) {
                                        showMessage(getString(R.string.open_update_restriction));
                                    } else {
                                        Intent mIntent = new Intent();
                                        // Starts a named activity in the chosen package through an
                                        // explicit component. If that package or activity is
                                        // missing, the user is told the app is not installed.
                                        mIntent.setComponent(new ComponentName(prefs.getString("apackagename", ""), "fc.info.appdata.OpenOfferActivity"));
                                        mIntent.putExtra("RegisterId", prefs.getInt("RegisterId", 0));
                                        mIntent.putExtra("DeviceId", prefs.getInt("DeviceId", 0));
                                        mIntent.putExtra("OfferId", getIntent().getIntExtra("offerID", 0));
                                        mIntent.putExtra("UniqueId", prefs.getString("UniqueId", "0"));
                                        mIntent.putExtra("CountryCode", prefs.getString("CountryCode", ""));
                                        mIntent.putExtra("AId", prefs.getString("aAdMobId", ""));
                                        try {
                                            startActivity(mIntent);
                                            SharedPreferences.Editor editor1 = prefs.edit();
                                            editor1.putBoolean("isActivityLeave", true);
                                            editor1.commit();
                                        } catch (ActivityNotFoundException e) {
                                            showMessage(getString(R.string.app_not_install));
                                        }
                                    }
                                });
                            } else if (prefs.getInt("aversion", 1) > versionCode) {
                                showMessage(getString(R.string.open_update_restriction));
                            } else {
                                // While no start has been recorded, the version check and launch
                                // run at once. The extras repeat the request ids, with "0" as the
                                // default unique id here, plus the country code and the stored ad
                                // id under "AId".
                                Intent mIntent = new Intent();
                                mIntent.setComponent(new ComponentName(prefs.getString("apackagename", ""), "fc.info.appdata.OpenOfferActivity"));
                                mIntent.putExtra("RegisterId", prefs.getInt("RegisterId", 0));
                                mIntent.putExtra("DeviceId", prefs.getInt("DeviceId", 0));
                                mIntent.putExtra("OfferId", getIntent().getIntExtra("offerID", 0));
                                mIntent.putExtra("UniqueId", prefs.getString("UniqueId", "0"));
                                mIntent.putExtra("CountryCode", prefs.getString("CountryCode", ""));
                                mIntent.putExtra("AId", prefs.getString("aAdMobId", ""));
                                try {
                                    // The flag is set only when startActivity returns without
                                    // ActivityNotFoundException. A missing package or activity
                                    // therefore leaves the next visit on the automatic path.
                                    startActivity(mIntent);
                                    SharedPreferences.Editor editor1 = prefs.edit();
                                    editor1.putBoolean("isActivityLeave", true);
                                    editor1.commit();
                                } catch (ActivityNotFoundException e) {
                                    showMessage(getString(R.string.app_not_install));
                                }
                            }
                        } else if (getString(R.string.v_check_dialog).equals(object.getString("Message"))) {

                            // A false Status whose message equals the v_check_dialog string marks
                            // "isItemRemove" and resets "isActivityLeave". It then closes the
                            // screen without a dialog.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("isItemRemove", true);
                            editor.putBoolean("isActivityLeave", false);
                            editor.commit();
                            finish();
                        } else if (object.getString("Message").contains("zzz")) {
                            // Unlike UnInstallActivity, "IN" joins the parts with "<br><br>"
                            // rather than newlines. For "AzzzB" that shows "A<br><br>B", and any
                            // other code shows only "B". A missing CountryCode counts as "IN".
                            if (!prefs.getString("CountryCode", "IN").equals("IN")) {
                                String sections[] = object.getString("Message").split("zzz");
                                showMessage(sections[1].trim());
                            } else {
                                showMessage(object.getString("Message").replace("zzz", "<br><br>"));
                            }
                        } else {
                            // A message without "zzz" is shown unchanged.
                            showMessage(object.getString("Message"));
                        }
                    } catch (JSONException e) {

                    }
                    // Loading ends here after every outcome of the success branch, including a
                    // JSONException from a missing key, so the open button becomes visible again.
                    hideLoading();
                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    hideLoading();
                    // The 404 dialog shows the configured 404 number as its error code, under the
                    // layout's default title.
                    showServerError(getString(R.string.common_error), String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                } else {
                    hideLoading();
                    JSONObject errorObject;
                    try {
                        errorObject = new JSONObject(response.errorBody().string());
                        // Error replies are parsed as plain JSON from the error body. The server
                        // message is shown as the message and the HTTP code as the error code.
                        showServerError(errorObject.getString("Message"), String.valueOf(response.code()), null);
                    } catch (Exception e) {
                        // An error body that is not JSON or lacks "Message" falls back to the
                        // generic error dialog instead of the server-error dialog.
                        showMessage(getString(R.string.common_error));
                    }
                }
            }

            // A transport failure ends loading and shows the generic error dialog.
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                hideLoading();
                showMessage(getString(R.string.common_error));
            }
        });
    }

    /**
     * Hiding the open button keeps it from being pressed while a request is running; hideLoading
     * shows it again.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        openButton.setVisibility(View.GONE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        openButton.setVisibility(View.VISIBLE);
    }

    /**
     * After onCreate the action is "Already created", so the first onResume only clears it. Once
     * the user leaves, onStop keeps it null. The next onResume then starts a new instance with the
     * same "offerID" and "packagename" extras, turns off the transition animation and finishes
     * this one, and the new instance sends a fresh request.
     */
    @Override
    protected void onResume() {
        String action = getIntent().getAction();
        if (action != null && action.equals("Already created")) {
            getIntent().setAction(null);
        } else {
            // Returning to the screen: restart it so the offer is checked again
            Intent mIntent = new Intent(VisitOfferActivity.this, VisitOfferActivity.class);
            mIntent.putExtra("offerID", getIntent().getIntExtra("offerID", 0));
            mIntent.putExtra("packagename", getIntent().getStringExtra("packagename"));
            startActivity(mIntent);
            overridePendingTransition(0, 0);
            finish();
        }
        super.onResume();
    }

    /**
     * Clearing the action here makes any later resume count as a return, even when the action was
     * still set.
     */
    @Override
    protected void onStop() {
        super.onStop();
        getIntent().setAction(null);
    }
}
