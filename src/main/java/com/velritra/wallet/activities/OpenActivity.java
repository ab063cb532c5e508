/*
 * Shows an offer to open another installed app and, once the user comes back from it, asks the
 * server to credit coins for that offer. Tapping the button checks that the package is installed
 * and shows LaunchAppDialog. That dialog stores the launch time and sets the "isComeBackToBrowser"
 * flag in the "MyReward" preferences before starting the app. On the next onResume the flag
 * triggers a time check. If enough time has passed, requestOpenAppCredit sends an encrypted
 * request; otherwise OpenAppAlertDialog is shown. The flag is cleared on every path, so one launch
 * leads to at most one check.
 */
package com.velritra.wallet.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_medium;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OpenActivity extends AppCompatActivity {
    /**
     * Holds this activity; it is the context passed to the dialogs, to Crypto and to ApiFactory.
     */
    AppCompatActivity activity;
    private ApiInterface apiInterface;

    ProgressBar progressBar;
    /**
     * Set by showProgress and cleared by hideProgress; while it is true, onBackPressed ignores
     * back presses.
     */
    Boolean isLoading = false;
    ImageView iconView;
    /**
     * Kept so that onStop can cancel the credit request if it is still in flight.
     */
    Call<String> call;
    MyTextView_lato_medium appNameView;
    MyTextView_lato_medium priceView;
    MyTextView_lato_medium appTitleView;
    MyTextView_lato_medium appPriceView;
    MyTextView_lato_regular descriptionView;
    /**
     * Copy of the "isComeBackToBrowser" preference, read on each onResume.
     */
    Boolean comeBackToBrowser = false;

    SharedPreferences preferences;
    private Toolbar toolbar;
    MyButton_lato_bold downloadButton;
    /**
     * Both dialogs are kept as fields so that onPause and onDestroy can dismiss whichever one is
     * showing.
     */
    OpenAppAlertDialog alertDialog;
    LaunchAppDialog launchDialog;

    /**
     * Returns true only when the package lookup succeeds; a missing package throws
     * NameNotFoundException, which gives false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * The dialog is built in any case but shown only while the activity is not finishing, so it is
     * never attached to a window that is going away.
     */
    private void showMessageDialog(String msg) {
        GeneralDialog dialog = new GeneralDialog(activity, msg, getString(R.string.ok), 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Must run after onCreate has bound the views and preferences, because it writes to them. The
     * text comes from the intent extras "appname", "price", "btntext" and "icon".
     */
    private void populateViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold toolbarTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.app_name));
        appTitleView.setText(getIntent().getStringExtra("appname"));
        priceView.setText(getIntent().getStringExtra("price"));
        // The stored description uses "zzz" as a section separator
        if (preferences.getString("CountryCode", "IN").equals("IN")) {
            // For example "A zzz B" becomes "A \n\n B".
            descriptionView.setText(preferences.getString("DescriptionAction2", "open app").replace("zzz", "\n\n"));
        } else {
            String[] arr = preferences.getString("DescriptionAction2", "open app").split("zzz");
            // Outside "IN", only the second section is shown, trimmed, so "A zzz B zzz C" displays
            // "B"; a text without "zzz", like the default "open app", is shown whole.
            descriptionView.setText(arr[arr.length > 1 ? 1 : 0].trim());
        }
        downloadButton.setText(getIntent().getStringExtra("btntext"));
        // Picasso loads the icon from the "icon" extra in the background and sets it on the view
        // when it arrives.
        Picasso.get().load(getIntent().getStringExtra("icon")).into(iconView);
    }

    /**
     * Builds a JSON body from the stored ids and the intent's "offerid", encrypts it with Crypto,
     * and sends it through OpenAppCredit. Missing preference values are sent as 0 or an empty
     * string.
     */
    private void requestOpenAppCredit() {
        // The progress state is set first so the button can't start a second request while this
        // one runs.
        showProgress();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("RegisterId", preferences.getInt("RegisterId", 0));
            jsonObject.put("DeviceId", preferences.getInt("DeviceId", 0));
            jsonObject.put("OfferId", getIntent().getIntExtra("offerid", 0));
            jsonObject.put("UniqueId", preferences.getString("UniqueId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = null;
        try {
            body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(jsonObject.toString(), activity));
        } catch (Exception e) {
        }
        // The call is stored in the field before it is enqueued, so onStop can cancel it.
        call = apiInterface.OpenAppCredit(body);
        call.enqueue(new Callback<String>() {

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure or a cancel, the flag is cleared so the next onResume does
                // not request the credit again.
                hideProgress();
                SharedPreferences.Editor ed = preferences.edit();
                ed.putBoolean("isComeBackToBrowser", false);
                ed.commit();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    SharedPreferences.Editor ed = preferences.edit();
                    ed.putBoolean("isComeBackToBrowser", false);
                    ed.commit();
                    // The reply body is encrypted text; it is decrypted and then parsed as JSON.
                    String responseStr = response.body().toString();
                    try {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(Crypto.decrypt(responseStr, activity));
                        } catch (Exception e) {

                        }
                        // A reply that cannot be read is shown as a failed request.
                        if (obj == null) {
                            hideProgress();
                            showMessageDialog(getString(R.string.common_error));
                            return;
                        }
                        // A true "Status" means the coins were credited. The offer's list position
                        // is recorded with "isItemRemove" set, a toast confirms the credit, and
                        // the screen closes.
                        boolean status = obj.getBoolean("Status");
                        if (status) {
                            SharedPreferences.Editor ed1 = preferences.edit();
                            ed1.putBoolean("isItemRemove", true);
                            ed1.putInt("position", getIntent().getIntExtra("position", 1));
                            ed1.commit();
                            Toast.makeText(activity, "Success!!" + getIntent().getStringExtra("price") + " Coins credited to your account! Refresh Dashboard", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            // When the server refuses, its own "Message" is shown and the screen
                            // stays open.
                            showMessageDialog(obj.getString("Message"));
                        }
                    } catch (JSONException e) {
                    }
                    // Also reached when "Status" or "Message" is missing, because the
                    // JSONException is swallowed, so the progress bar is hidden in every case.
                    hideProgress();
                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    SharedPreferences.Editor ed = preferences.edit();
                    ed.putBoolean("isComeBackToBrowser", false);
                    ed.commit();
                    hideProgress();
                    // The message starts with the numeric value of the SERVER_404 resource.
                    showMessageDialog(getResources().getInteger(R.integer.SERVER_404) + ": " + getString(R.string.common_error));
                } else {
                    // For any other code, the error body is read as JSON and its "Message" is
                    // shown. Any failure there (no body, invalid JSON, no "Message") falls back to
                    // the generic error text. The flag is cleared in both cases.
                    hideProgress();
                    try {
                        SharedPreferences.Editor ed = preferences.edit();
                        ed.putBoolean("isComeBackToBrowser", false);
                        ed.commit();
                        JSONObject object = new JSONObject(response.errorBody().string());
                        showMessageDialog(object.getString("Message"));
                    } catch (Exception e) {
                        SharedPreferences.Editor ed = preferences.edit();
                        ed.putBoolean("isComeBackToBrowser", false);
                        ed.commit();
                        showMessageDialog(getString(R.string.common_error));
                    }
                }
            }
        });
    }

    /**
     * showProgress and hideProgress always change isLoading, the button's clickability and the
     * bar's visibility together.
     */
    public void showProgress() {
        isLoading = true;
        downloadButton.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        isLoading = false;
        downloadButton.setClickable(true);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The toolbar's up arrow also comes here, so both ways back are blocked while a request is
        // running.
        if (!isLoading) {
            super.onBackPressed();
        }
    }

    /**
     * The order matters: the layout is set before any findViewById call, and the preferences and
     * views are bound before populateViews reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open);
        activity = this;
        apiInterface = ApiFactory.createApi(activity);
        preferences = getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        iconView = (ImageView) findViewById(R.id.icon);
        appNameView = (MyTextView_lato_medium) findViewById(R.id.app_name);
        appTitleView = (MyTextView_lato_medium) findViewById(R.id.app_title);
        appPriceView = (MyTextView_lato_medium) findViewById(R.id.app_price);
        priceView = (MyTextView_lato_medium) findViewById(R.id.price);
        descriptionView = (MyTextView_lato_regular) findViewById(R.id.tv_descr);
        downloadButton = (MyButton_lato_bold) findViewById(R.id.btn_download);
        populateViews();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap resets "isItemRemove", so only a later successful credit sets it to
                // true again.
                SharedPreferences.Editor ed = preferences.edit();
                ed.putBoolean("isItemRemove", false);
                ed.commit();
                // The package name comes from the "packagename" extra; if it isn't installed, only
                // a toast is shown and nothing is stored.
                if (isPackageInstalled(getIntent().getStringExtra("packagename"))) {
                    launchDialog = new LaunchAppDialog(activity);
                    launchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    launchDialog.setCancelable(true);
                    launchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    if (!isFinishing()) {
                        launchDialog.show();
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses the alert dialog if it is showing, otherwise the launch dialog, before the
        // window is destroyed.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else if (launchDialog != null && launchDialog.isShowing()) {
            launchDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The same dismissal on pause, so a dialog never stays attached while the activity is in
        // the background.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else if (launchDialog != null && launchDialog.isShowing()) {
            launchDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set only by LaunchAppDialog just before it starts the other app.
        comeBackToBrowser = preferences.getBoolean("isComeBackToBrowser", false);
        if (comeBackToBrowser) {
            // The launch time is stored as a string of milliseconds. The default "0" gives a very
            // large elapsed time, so a missing value always leads to the credit request.
            long launchTime = Long.valueOf(preferences.getString("last_interstial_timing", "0"));
            // The elapsed time is compared in milliseconds with R.integer.time. For example, with
            // a launch at 1,000,000 and a resume at 1,045,000, the elapsed 45,000 requests credit
            // only if it exceeds that resource value.
            if (System.currentTimeMillis() - launchTime > getResources().getInteger(R.integer.time)) {
                requestOpenAppCredit();
            } else {
                alertDialog = new OpenAppAlertDialog(activity);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setCancelable(false);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (!isFinishing()) {
                    alertDialog.show();
                }
            }
            // The flag is cleared whichever branch ran, so rotating the screen or resuming again
            // does not repeat the check.
            SharedPreferences.Editor ed = preferences.edit();
            ed.putBoolean("isComeBackToBrowser", false);
            ed.commit();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Retrofit reports a cancelled call through onFailure, which hides the progress bar and
        // clears the flag.
        if (call != null && call.isExecuted()) {
            call.cancel();
        }
    }

    /**
     * Shown when the user comes back before the required time. It can't be cancelled, so only the
     * OK button closes it, and that also clears the flag.
     */
    public class OpenAppAlertDialog extends Dialog {

        public Activity activity;

        public OpenAppAlertDialog(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_general);
            MyTextView_lato_bold dialogTitle = (MyTextView_lato_bold) findViewById(R.id.title_dialog);
            MyTextView_lato_bold message = (MyTextView_lato_bold) findViewById(R.id.message);
            message.setText(OpenActivity.this.getString(R.string.open_app_alert));
            dialogTitle.setText(getString(R.string.app_name));
            MyButton_lato_bold continueBtn = (MyButton_lato_bold) findViewById(R.id.btn_continue);
            continueBtn.setText(getString(R.string.ok));
            try {
                continueBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor ed = preferences.edit();
                        ed.putBoolean("isComeBackToBrowser", false);
                        ed.commit();
                        cancel();
                    }
                });
            } catch (Throwable tr) {
            }
        }
    }

    /**
     * Asks the user to confirm before opening the offered app. Here getIntent, getPackageManager,
     * getString and startActivity all resolve to the enclosing OpenActivity.
     */
    public class LaunchAppDialog extends Dialog {

        public Activity activity;

        public LaunchAppDialog(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_general);
            MyTextView_lato_bold dialogTitle = (MyTextView_lato_bold) findViewById(R.id.title_dialog);
            MyTextView_lato_bold message = (MyTextView_lato_bold) findViewById(R.id.message);
            message.setText(OpenActivity.this.getString(R.string.open_msg));
            dialogTitle.setText(getString(R.string.app_name));
            MyButton_lato_bold continueBtn = (MyButton_lato_bold) findViewById(R.id.btn_continue);
            try {
                continueBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // getLaunchIntentForPackage returns null for a package that has no
                        // launchable activity; in that case nothing is stored and the dialog just
                        // closes.
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getIntent().getStringExtra("packagename"));
                        if (launchIntent != null) {
                            // The time and the flag are committed before the app starts, so the
                            // onResume that follows the return can measure how long the user was
                            // away.
                            String timing = Long.toString(System.currentTimeMillis());
                            SharedPreferences.Editor ed = preferences.edit();
                            ed.putString("last_interstial_timing", timing);
                            ed.commit();
                            SharedPreferences.Editor ed2 = preferences.edit();
                            ed2.putBoolean("isComeBackToBrowser", true);
                            ed2.commit();
                            // The flag is needed to start the other app in its own task.
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launchIntent);
                        }
                        cancel();
                    }
                });
            } catch (Throwable tr) {
            }
        }
    }
}
