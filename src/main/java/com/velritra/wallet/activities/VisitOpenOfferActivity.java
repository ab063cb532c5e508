/*
 * Shows one offer to open another installed app, and credits it once the user comes back.
 * setupViews fills the screen from the launching intent's extras and the "MyReward" preferences.
 * The open button shows OpenAppDialog, which launches the target package, saves the launch time in
 * last_interstial_timing and sets isComeBackToBrowser. On return, onResume reads that flag: if
 * enough time has passed it calls openOffer (type 1) or openOtherOffer (type 2); otherwise it
 * shows AppAlertDialog. Each request sends encrypted JSON, and on a true Status marks the offer
 * done in preferences and in EarnMoneyDbHelper. The loading flag and pendingCall tie the request
 * to back handling and to onStop.
 */
package com.velritra.wallet.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import com.velritra.wallet.database.EarnMoneyDbHelper;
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

/**
 * The launching intent supplies the extras read here: type (1 or 2), packagename, offerid, price,
 * position, and for type 1 also icon and appname.
 */
public class VisitOpenOfferActivity extends AppCompatActivity {
    ImageView icon;
    MyTextView_lato_medium appNameText, appTitleText, appPriceText, priceText;
    MyButton_lato_bold openButton;
    MyTextView_lato_regular descriptionText;
    AppCompatActivity activity;
    SharedPreferences prefs;
    OpenAppDialog openDialog;
    AppAlertDialog alertDialog;
    /**
     * A copy of isComeBackToBrowser taken in onResume; the preference itself is the value that
     * survives while the other app is in front.
     */
    Boolean comeBackToBrowser = false;
    private Toolbar toolbar;
    private ApiInterface apiService;
    ProgressBar progressBar;
    EarnMoneyDbHelper rewardStore;
    /**
     * Holds the latest request so that onStop can cancel it; each new request replaces it.
     */
    Call<String> pendingCall;
    /**
     * True from showLoading until hideLoading; onBackPressed ignores presses while it is set.
     */
    Boolean loading = false;
    /**
     * Passed to the database helper as the offer type for each disableApi call on this screen.
     */
    String rewardType = "EARNMONEY";

    /**
     * Returns the installed package's label. When the package is not found it returns the fixed
     * text "App Name", so the title is never left empty for type 2 offers.
     */
    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (final PackageManager.NameNotFoundException e) {
            return "App Name";
        }
    }

    /**
     * Builds a GeneralDialog with the message and a single OK button. It shows the dialog only
     * while the activity is not finishing, because network callbacks can arrive after finish() has
     * been called.
     */
    private void showMessage(String message) {
        final GeneralDialog dialog = new GeneralDialog(activity, message, activity.getString(R.string.ok), 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Returns true when the package manager can resolve the package, and false when it throws
     * NameNotFoundException.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Needs toolbar, prefs, activity and every view field set first, so onCreate calls it only
     * after all findViewById lookups.
     */
    private void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold mTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.app_name));
        priceText.setText(getIntent().getStringExtra("price"));
        // Outside "IN" the second piece of the stored description is shown, or the whole text when
        // it has no "zzz", as the default "open" has none.
        if (prefs.getString("CountryCode", "IN").equals("IN"))
            descriptionText.setText(prefs.getString("DescriptionAction2", "open").replace("zzz", "\n\n"));
        else {
            // For example "AzzzB" shows "B" outside "IN", while in "IN" the same text shows "A", a
            // blank line, then "B".
            String splitStr[] = prefs.getString("DescriptionAction2", "open").split("zzz");
            descriptionText.setText(splitStr[splitStr.length > 1 ? 1 : 0].trim());
        }
        // Type 1 takes the icon URL and title from extras. Type 2 reads both from the installed
        // package and falls back to a placeholder icon. Any other type leaves the layout's
        // defaults.
        if (getIntent().getIntExtra("type", 0) == 1) {//api
            Picasso.get().load(getIntent().getStringExtra("icon")).into(icon);
            appTitleText.setText(getIntent().getStringExtra("appname"));
        } else if (getIntent().getIntExtra("type", 0) == 2) {//other
            try {
                icon.setImageDrawable(getPackageManager().getApplicationIcon(getIntent().getStringExtra("packagename")));
            } catch (PackageManager.NameNotFoundException e) {
                icon.setImageResource(R.drawable.noimageavailable);
            }
            appTitleText.setText(getAppLabel(activity, getIntent().getStringExtra("packagename")));
        }
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isItemRemove is reset before each attempt and set back to true only after a
                // successful credit.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isItemRemove", false);
                editor.commit();
                // The dialog opens only for an installed package; otherwise a toast is shown and
                // nothing else changes.
                if (isAppInstalled(getIntent().getStringExtra("packagename"))) {
                    openDialog = new OpenAppDialog(activity);
                    openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    openDialog.setCancelable(true);
                    openDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    if (!activity.isFinishing()) {
                        openDialog.show();
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the type 1 offer request: RegisterId, DeviceId, OfferId, IsBonus and UniqueId as JSON,
     * encrypted with Crypto and sent as plain text through apiService.Open.
     */
    private void openOffer() {
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("RegisterId", prefs.getInt("RegisterId", 0));
            jsonObject.put("DeviceId", prefs.getInt("DeviceId", 0));
            jsonObject.put("OfferId", getIntent().getIntExtra("offerid", 0));
            // The bonus flag is sent only for the offer it was stored for. For example, stored
            // offerId 42 with intent offerid 42 sends the stored IsBonus; intent offerid 43 sends
            // false.
            if (prefs.getInt("offerId", 0) == getIntent().getIntExtra("offerid", 0)) {
                jsonObject.put("IsBonus", prefs.getBoolean("IsBonus", false));
            } else
                jsonObject.put("IsBonus", false);
            jsonObject.put("UniqueId", prefs.getString("UniqueId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = null;
        try {
            requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(jsonObject.toString(), activity));
        } catch (Exception e) {

        }
        // Stored before enqueue so onStop can cancel it.
        pendingCall = apiService.Open(requestBody);
        pendingCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                hideLoading();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isComeBackToBrowser", false);
                editor.commit();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Response codes are compared with the integer resources SUCCESS and SERVER_404;
                // any other code falls to the error-body branch.
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isComeBackToBrowser", false);
                    editor.commit();
                    // The success body is encrypted text; it is decrypted with the same Crypto
                    // helper before it is parsed.
                    String result = response.body().toString();
                    try {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(Crypto.decrypt(result, activity));
                        } catch (Exception e) {

                        }
                        // A reply that cannot be read is shown as a failed request.
                        if (jsonObject == null) {
                            showMessage(getString(R.string.common_error));
                        } else if (jsonObject.getBoolean("Status")) {

                            // Records that the list item at the intent's position (default 1) can
                            // be removed. It also resets IsBonus and offerId, so a stored bonus is
                            // sent with at most one successful credit.
                            SharedPreferences.Editor editor1 = prefs.edit();
                            editor1.putBoolean("isItemRemove", true);
                            editor1.putInt("position", getIntent().getIntExtra("position", 1));
                            editor1.putBoolean("IsBonus", false);
                            editor1.putInt("offerId", 0);
                            editor1.commit();
                            if (isAppInstalled(getIntent().getStringExtra("packagename"))) {
                                // The offer is disabled by the OfferId from the reply, not by the
                                // one in the intent.
                                rewardStore.disableApi(rewardType, jsonObject.getInt("OfferId"));
                                Toast.makeText(activity, "Success!!" + jsonObject.getDouble("OfferPoint") + " Coins credited to your account! Refresh Dashboard", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent();
                                // The installed app is asked to show its own result screen; when
                                // the package has no such activity, this screen just closes.
                                intent.setComponent(new ComponentName(getIntent().getStringExtra("packagename"), "fc.info.appdata.ReferralStatusResultActivity"));
                                try {
                                    // Request code 200 is matched in onActivityResult, which
                                    // closes this screen when the other app's screen returns.
                                    startActivityForResult(intent, 200);
                                } catch (ActivityNotFoundException e) {
                                    finish();
                                }
                            } else {
                                rewardStore.disableApi(rewardType, jsonObject.getInt("OfferId"));
                                Toast.makeText(activity, "Success!!" + jsonObject.getDouble("OfferPoint") + " Coins credited to your account! Refresh Dashboard", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } else {
                            // A false Status shows the server's Message. A reply missing Status,
                            // Message, OfferId or OfferPoint throws JSONException, which is caught
                            // below, so only hideLoading runs.
                            showMessage(jsonObject.getString("Message"));
                        }
                    } catch (JSONException e) {
                    }
                    // Runs after every parsed outcome, including after finish() on success.
                    hideLoading();
                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isComeBackToBrowser", false);
                    editor.commit();
                    hideLoading();
                    showMessage(getResources().getInteger(R.integer.SERVER_404) + ": " + getString(R.string.common_error));
                } else {
                    hideLoading();
                    try {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("isComeBackToBrowser", false);
                        editor.commit();
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        showMessage(jsonObject.getString("Message"));
                    } catch (Exception e) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("isComeBackToBrowser", false);
                        editor.commit();
                        showMessage(getString(R.string.common_error));
                    }
                }
            }
        });
    }

    /**
     * Same request and response flow as openOffer, but it names the offer by its package, sends no
     * IsBonus, and on success always finishes directly.
     */
    private void openOtherOffer() {
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("RegisterId", prefs.getInt("RegisterId", 0));
            jsonObject.put("DeviceId", prefs.getInt("DeviceId", 0));
            jsonObject.put("OfferPackage", getIntent().getStringExtra("packagename"));
            jsonObject.put("UniqueId", prefs.getString("UniqueId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = null;
        try {
            requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(jsonObject.toString(), activity));
        } catch (Exception e) {

        }
        pendingCall = apiService.OpenOther(requestBody);
        pendingCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                hideLoading();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isComeBackToBrowser", false);
                editor.commit();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isComeBackToBrowser", false);
                    editor.commit();
                    String result = response.body().toString();
                    try {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(Crypto.decrypt(result, activity));
                        } catch (Exception e) {

                        }
                        if (jsonObject == null) {
                            showMessage(getString(R.string.common_error));
                        } else if (jsonObject.getBoolean("Status")) {
                            SharedPreferences.Editor editor1 = prefs.edit();
                            editor1.putBoolean("isItemRemove", true);
                            editor1.putInt("position", getIntent().getIntExtra("position", 1));
                            editor1.commit();
                            // Both the visit-open record and the API table entry are disabled,
                            // each keyed by the OfferPackage returned by the server.
                            rewardStore.disableVisitOpen(jsonObject.getString("OfferPackage"));
                            rewardStore.disableApiInTable(rewardType, jsonObject.getString("OfferPackage"));
                            Toast.makeText(activity, "Success!!" + jsonObject.getDouble("OfferPoint") + " Coins credited to your account! Refresh Dashboard", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            showMessage(jsonObject.getString("Message"));
                        }
                    } catch (JSONException e) {
                    }
                    hideLoading();
                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isComeBackToBrowser", false);
                    editor.commit();
                    hideLoading();
                    showMessage(getResources().getInteger(R.integer.SERVER_404) + ": " + getString(R.string.common_error));
                } else {
                    hideLoading();
                    try {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("isComeBackToBrowser", false);
                        editor.commit();
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        showMessage(jsonObject.getString("Message"));
                    } catch (Exception e) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("isComeBackToBrowser", false);
                        editor.commit();
                        showMessage(getString(R.string.common_error));
                    }
                }

            }
        });
    }

    /**
     * Disabling the button keeps a second tap from starting another request while one is running.
     */
    public void showLoading() {
        loading = true;
        openButton.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loading = false;
        openButton.setClickable(true);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Any result code for request 200 closes the screen, so the user lands back on the previous
     * screen after the other app's result screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200)
            finish();
    }

    /**
     * Toolbar navigation also routes here, so both back paths are blocked while a request is
     * pending.
     */
    @Override
    public void onBackPressed() {
        if (!loading)
            super.onBackPressed();
    }

    /**
     * prefs, apiService and rewardStore are created before setupViews and before any request,
     * since both use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_open_offer);
        activity = this;
        apiService = ApiFactory.createApi(activity);
        prefs = getSharedPreferences("MyReward", MODE_PRIVATE);
        rewardStore = new EarnMoneyDbHelper(activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        openButton = (MyButton_lato_bold) findViewById(R.id.btn_open);
        icon = (ImageView) findViewById(R.id.icon);
        appNameText = (MyTextView_lato_medium) findViewById(R.id.app_name);
        appTitleText = (MyTextView_lato_medium) findViewById(R.id.app_title);
        appPriceText = (MyTextView_lato_medium) findViewById(R.id.app_price);
        priceText = (MyTextView_lato_medium) findViewById(R.id.price);
        descriptionText = (MyTextView_lato_regular) findViewById(R.id.tv_descr);
        setupViews();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Dismisses the alert dialog if it is showing, otherwise the open dialog, so no dialog window
     * stays tied to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else if (openDialog != null && openDialog.isShowing()) {
            openDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Same dismissal as onDestroy. This also runs when the open dialog launches the other app and
     * this activity pauses.
     */
    @Override
    protected void onPause() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else if (openDialog != null && openDialog.isShowing()) {
            openDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        comeBackToBrowser = prefs.getBoolean("isComeBackToBrowser", false);
        if (comeBackToBrowser) {
            // The launch time is stored as a string of milliseconds. The default "0" makes the
            // elapsed time larger than any limit, so the request is sent.
            long lastPageOpenTime = Long.valueOf(prefs.getString("last_interstial_timing", "0"));
            // For example, with a limit of 10000 ms, returning 15000 ms after launch sends the
            // request, while returning after 5000 ms shows the alert dialog instead.
            if ((System.currentTimeMillis() - lastPageOpenTime) > getResources().getInteger(R.integer.time)) {
                if (getIntent().getIntExtra("type", 0) == 1)//api
                    openOffer();
                else if (getIntent().getIntExtra("type", 0) == 2)//other
                    openOtherOffer();
            } else {
                alertDialog = new AppAlertDialog(activity);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setCancelable(false);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                if (!activity.isFinishing()) {
                    alertDialog.show();
                }
            }
            // Cleared in both branches, so further resumes do nothing until the app is launched
            // again from the dialog.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isComeBackToBrowser", false);
            editor.commit();
        }

    }

        /**
         * Cancels a request that has already been enqueued. Its callback then goes to onFailure,
         * which hides the spinner and clears the flag.
         */
        @Override
        public void onStop() {
            super.onStop();
            if (pendingCall != null && pendingCall.isExecuted())
                pendingCall.cancel();
        }

    /**
     * Shown when the user comes back before the required time. It cannot be cancelled by back or
     * an outside tap, so OK is the way to close it.
     */
    public class AppAlertDialog extends Dialog {
        public Activity activity;
        public AppAlertDialog(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_general);
            MyTextView_lato_bold title = (MyTextView_lato_bold) findViewById(R.id.title_dialog);
            MyTextView_lato_bold txtMessage = (MyTextView_lato_bold) findViewById(R.id.message);
            txtMessage.setText(getString(R.string.open_app_alert));
            title.setText(getString(R.string.app_name));
            MyButton_lato_bold continueButton = (MyButton_lato_bold) findViewById(R.id.btn_continue);
            continueButton.setText(getString(R.string.ok));
            try {
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the flag again means the early return counts for nothing; the
                        // user must launch the app again to earn the offer.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("isComeBackToBrowser", false);
                        editor.commit();
                        AppAlertDialog.this.cancel();
                    }
                });
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Asks the user to confirm, then launches the offer's app through its launch intent and
     * records the launch for onResume.
     */
    public class OpenAppDialog extends Dialog {
        public Activity activity;
        public OpenAppDialog(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_general);
            MyTextView_lato_bold title = (MyTextView_lato_bold) findViewById(R.id.title_dialog);
            MyTextView_lato_bold txtMessage = (MyTextView_lato_bold) findViewById(R.id.message);
            txtMessage.setText(getString(R.string.open_msg));
            title.setText(getString(R.string.app_name));
            MyButton_lato_bold continueButton = (MyButton_lato_bold) findViewById(R.id.btn_continue);
            try {
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type 1 passes RegisterId, DeviceId and OfferId to the launched app as
                        // extras; type 2 launches it without them.
                        if (getIntent().getIntExtra("type", 0) == 1) {//api
                            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(getIntent().getStringExtra("packagename"));
                            // Without a launch intent nothing is recorded and the dialog simply
                            // closes, so onResume does not send a request.
                            if (LaunchIntent != null) {
                                // Saved as a string because onResume reads it back with
                                // Long.valueOf.
                                final String timestamp = Long.toString(System.currentTimeMillis());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("last_interstial_timing", timestamp);
                                editor.commit();
                                SharedPreferences.Editor editor1 = prefs.edit();
                                editor1.putBoolean("isComeBackToBrowser", true);
                                editor1.commit();
                                LaunchIntent.putExtra("RegisterId", prefs.getInt("RegisterId", 0));
                                LaunchIntent.putExtra("DeviceId", prefs.getInt("DeviceId", 0));
                                LaunchIntent.putExtra("OfferId", getIntent().getIntExtra("offerid", 0));
                                // Starts the other app in its own task, so pressing back there
                                // does not return through this screen's stack.
                                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(LaunchIntent);
                            }
                        } else {//other
                            // For any type other than 1 or 2 the click returns early and leaves
                            // the dialog open.
                            if (getIntent().getIntExtra("type", 0) != 2) {
                                return;
                            }
                            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(getIntent().getStringExtra("packagename"));
                            if (LaunchIntent != null) {
                                final String timestamp = Long.toString(System.currentTimeMillis());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("last_interstial_timing", timestamp);
                                editor.commit();
                                SharedPreferences.Editor editor1 = prefs.edit();
                                editor1.putBoolean("isComeBackToBrowser", true);
                                editor1.commit();
                                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(LaunchIntent);
                            }
                        }
                        // Runs after either launch attempt, whether or not a launch intent was
                        // found.
                        OpenAppDialog.this.cancel();
                    }
                });
            } catch (Throwable throwable) {
            }
        }
    }
}
