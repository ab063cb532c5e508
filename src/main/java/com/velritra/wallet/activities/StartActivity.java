/*
 * Acts as the launch screen that decides where the user goes next. onCreate sets up preferences,
 * the API client, the error log and the progress bar, and installs the security provider. It then
 * shows a notice if an active network interface is named "tun0", and otherwise calls loadSettings.
 * loadSettings fetches and decrypts a settings object, writes its URLs and flags plus values from
 * the native methods into the "MyReward" preferences, and routes to the update, maintenance,
 * moved, registration, OTP or main screen, depending on the response and the stored login state.
 * Failures show one of three dialog types, each shown only while the activity is not finishing.
 */
package com.velritra.wallet.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.database.EarnMoneyDbHelper;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.dialogs.RechargeFailedDialog;
import com.velritra.wallet.dialogs.ServerErrorDialog;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.service.NotifyService;
import com.velritra.wallet.utils.EmulatorDetector;
import com.velritra.wallet.utils.NetworkChecker;
import io.fabric.sdk.android.Fabric;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartActivity extends AppCompatActivity
{

    /**
     * Backed by the "MyReward" file; loadSettings writes the server settings here and reads
     * "Login" and "IsVerify" to pick the next screen.
     */
    SharedPreferences preferences;
    /**
     * Set to this activity in onCreate and used as the Context for dialogs, intents and helpers,
     * including inside callbacks where "this" is the anonymous class.
     */
    AppCompatActivity activity;
    NetworkChecker networkHelper;
    ProgressBar progressBar;
    /**
     * Local error store; onFailure records transport failures in it under code "5".
     */
    EarnMoneyDbHelper errorLogger;
    private ApiInterface apiService;

    /**
     * Shows a non-cancelable GeneralDialog with an OK label; the trailing 0 and 1 are passed
     * through as they stand. Nothing is shown once the activity is finishing, so a callback that
     * arrives after finish() does not try to open a window on it.
     */
    private void showInfoDialog(String msg) {
        final GeneralDialog dialog = new GeneralDialog(activity, msg, getString(R.string.ok),0, 1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Used for the VPN and emulator notices; from is handed to RechargeFailedDialog, and both
     * callers here pass 1.
     */
    private void showNoticeDialog(String text, int from) {
        final RechargeFailedDialog dialog = new RechargeFailedDialog(StartActivity.this, text, from);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The title argument is passed straight to ServerErrorDialog, and every caller in this class
     * passes null.
     */
    private void showErrorDialog(String message, String errorCode, String title) {
        final ServerErrorDialog dialog = new ServerErrorDialog(activity, message, errorCode, title, 1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Scans every running service reported by ActivityManager and matches on the fully qualified
     * class name; returns false when none match.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The progress bar is shown first. With no network, no request is made: the bar is hidden
     * again and the internet error is shown. Otherwise a running NotifyService is stopped before
     * the settings call is enqueued, and the Retrofit callback handles the rest.
     */
    private void loadSettings() {
        showProgress();
        if (networkHelper.isNetworkAvailable()) {
            if(isServiceRunning(NotifyService.class))
                stopService(new Intent(activity, NotifyService.class));
            apiService.settings().enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // There are three outcomes. The SUCCESS code decrypts and routes. SERVER_404
                    // shows the common error with that code. Any other code tries to read a
                    // "Message" field from the JSON error body.
                    if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                        String result = response.body().toString();
                        try {
                            // The body is ciphertext. Crypto.decrypt must produce JSON, and any
                            // failure here or in a later getString jumps to the catch, which shows
                            // the common error; nothing is stored and no route is taken.
                            JSONObject object = new JSONObject(Crypto.decrypt(result, activity));
                            // Every key read below is required: a missing one throws before
                            // commit(), so none of these editor changes are saved.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("offerwall_url", object.getString("offerwall_url"));
                            editor.putString("device_list_url", object.getString("device_list_url"));
                            editor.putString("payment_proof_url", object.getString("payment_proof_url"));
                            editor.putString("terms_services_url", object.getString("terms_services_url"));
                            editor.putString("uninstall_url", object.getString("uninstall_url"));
                            editor.putString("privacy_policy_url", object.getString("privacy_policy_url"));
                            // The server key and the stored key differ here: "how_to_use_url_eng"
                            // is saved as "how_to_use_url_english".
                            editor.putString("how_to_use_url_english", object.getString("how_to_use_url_eng"));
                            editor.putString("how_to_use_url_hindi", object.getString("how_to_use_url_hindi"));
                            editor.putString("terms_services_privacy_policy_url", object.getString("terms_services_privacy_policy_url"));
                            editor.putString("about_us_url", object.getString("about_us_url"));
                            editor.putString("chatKey", object.getString("chatKey"));
                            editor.putBoolean("IsAppTrace", object.getBoolean("IsAppTrace"));
                            // These identifiers are not taken from the response; they come from
                            // the static native methods declared further down.
                            editor.putString("fId",fId());
                            editor.putString("bId",bId());
                            editor.putString("rId",rId());
                            // Fixed values, written on every successful load whatever the response
                            // contains.
                            editor.putString("nid","ca-app-pub-3940256099942544/2247696110");
                            editor.putInt("randnum",3);
                            editor.putString("ffId",ffId());
                            editor.putString("fbId",fbId());
                            editor.putString("frId",frId());
                            editor.putString("fnId",fnId());
                            editor.putString("fnbId",fnbId());
                            editor.putString("alert", object.getString("alert"));
                            // The server field "dailog" is stored under "dialog_text".
                            editor.putString("dialog_text", object.getString("dailog"));
                            // commit() writes synchronously, so the values are persisted before
                            // the next screen starts and reads them.
                            editor.commit();

                            // Routing priority is a newer server version, then maintenance, then
                            // moved, then the emulator check, then normal login routing. Without a
                            // "Version" key, serverVersion equals appVersion and the update branch
                            // is skipped; for example app 12 with server 13 opens
                            // AppUpdateActivity, while server 12 falls through.
                            int appVersion = StartActivity.this.getPackageManager().getPackageInfo(StartActivity.this.getPackageName(), 0).versionCode;
                            int serverVersion = appVersion;
                            if(object.has("Version"))
                                serverVersion = object.getInt("Version");

                            if(serverVersion > appVersion) {
                                Intent intent = new Intent(StartActivity.this, AppUpdateActivity.class);
                                // getString throws when the key is absent, so "AppUpdateMessage"
                                // must exist in this branch or the catch shows the common error;
                                // the extra is added only for a non-empty message.
                                if(object.getString("AppUpdateMessage") != null && !object.getString("AppUpdateMessage").isEmpty())
                                intent.putExtra("AppUpdateMessage",object.getString("AppUpdateMessage"));
                                StartActivity.this.startActivity(intent);
                                StartActivity.this.finish();
                            } else if (object.getBoolean("IsMaintaince")) {
                                Intent intent = new Intent(StartActivity.this, Maintenance.class);
                                if(object.getString("MaintainceMessage") != null && !object.getString("MaintainceMessage").isEmpty())
                                intent.putExtra("MaintainceMessage",object.getString("MaintainceMessage"));
                                StartActivity.this.startActivity(intent);
                                StartActivity.this.finish();
                            } else if(object.getBoolean("IsMoved")) {
                                Intent intent = new Intent(StartActivity.this, WeMoved.class);
                                // "MovedDescription" is read, and therefore required, only when
                                // "MovedURL" is non-empty.
                                if(object.getString("MovedURL") != null && !object.getString("MovedURL").isEmpty()) {
                                    intent.putExtra("MovedURL", object.getString("MovedURL"));
                                    intent.putExtra("MovedDescription", object.getString("MovedDescription"));
                                }
                                StartActivity.this.startActivity(intent);
                                StartActivity.this.finish();
                            } else if (object.getBoolean("IsEmeulator")) {
                                // The deep check reports through a callback. The result goes
                                // through runOnUiThread, so the dialog or activity start runs on
                                // the main thread whichever thread calls back. An emulator gets a
                                // notice and stays on this screen; otherwise the same login
                                // routing as the last branch applies.
                                EmulatorDetector.with(activity).setDeepCheck(true).detect(new EmulatorDetector.EmulatorCallback() {
                                    @Override
                                    public void onResult(final boolean isEmulator) {
                                       StartActivity.this.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               if(isEmulator) {
                                                  showNoticeDialog(getString(R.string.emulator),1);
                                               } else {
                                                   Intent intent;
                                                   if (preferences.getString("Login", "NotLogin").equals("NotLogin"))
                                                       intent = new Intent(StartActivity.this, RegisterActivity.class);
                                                   else {
                                                       if (preferences.getBoolean("IsVerify", false))
                                                           intent = new Intent(activity, MainActivity.class);
                                                       else
                                                           intent = new Intent(activity, OTPActivity.class);
                                                   }
                                                   startActivity(intent);
                                                   finish();
                                               }
                                           }
                                       });
                                    }
                                });
                            } else {
                                // A missing "Login" or one equal to "NotLogin" goes to
                                // registration. Otherwise "IsVerify" true opens MainActivity, and
                                // false or absent opens OTPActivity.
                                if (preferences.getString("Login", "NotLogin").equals("NotLogin")) {
                                    Intent intent = new Intent(StartActivity.this, RegisterActivity.class);
                                    startActivity(intent);
                                } else {
                                    if (preferences.getBoolean("IsVerify", false)) {
                                        Intent intent = new Intent(activity, MainActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(activity, OTPActivity.class);
                                        startActivity(intent);
                                    }
                                }
                                StartActivity.this.finish();
                            }
                        } catch (Exception e) {
                            showInfoDialog(getString(R.string.common_error));
                        }
                        // Reached after routing as well as after the error dialog; in the emulator
                        // branch the bar is hidden before the asynchronous check returns.
                        hideProgress();
                    } else if (response.code() == StartActivity.this.getResources().getInteger(R.integer.SERVER_404)) {
                        hideProgress();
                        showErrorDialog(getString(R.string.common_error), String.valueOf(StartActivity.this.getResources().getInteger(R.integer.SERVER_404)), null);
                    } else {
                        hideProgress();
                        try {
                            // Expects a JSON error body with a "Message" field; any read or parse
                            // failure falls back to the common error.
                            JSONObject object = new JSONObject(response.errorBody().string());
                            showErrorDialog(object.getString("Message"), String.valueOf(response.code()), null);
                        } catch (Exception e) {
                            showInfoDialog(getString(R.string.common_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    hideProgress();
                    showInfoDialog(getString(R.string.common_error));
                    try {
                        if (errorLogger != null)
                            errorLogger.logError("5",t.toString());
                    } catch (Exception e) {}
                }
            });
        } else {
            hideProgress();
            showInfoDialog(getString(R.string.internet_error));
        }
    }

    /**
     * Collects the names of interfaces that are up and returns true when one is named "tun0". It
     * also shows the progress bar as a side effect. If enumeration throws, the bar is hidden and
     * the check uses only the names gathered so far.
     */
    @SuppressLint("LongLogTag")
    public boolean isVpnActive() {
        showProgress();
        List<String> interfaceList = new ArrayList<>();
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.isUp())
                    continue;

                interfaceList.add(intf.getName());
            }
        } catch (Exception ignored) {
            hideProgress();
        }
        return interfaceList.contains("tun0");
    }

    /**
     * Both methods toggle the bar looked up in onCreate, so neither may run before that
     * assignment.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Implemented in native code; loadSettings stores each result in preferences under a matching
     * key.
     */
    public static native String fId();
    public static native String bId();
    public static native String rId();
    public static native String ffId();
    public static native String fbId();
    public static native String frId();
    public static native String fnId();
    public static native String fnbId();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Crash reporting starts before the rest of setup, so later failures in onCreate are
        // reported.
        Fabric.with(this, new Crashlytics());
        // These fields must be set before isVpnActive and loadSettings run, since those read
        // progressBar, networkHelper, apiService and preferences.
        activity = this;
        networkHelper = new NetworkChecker(activity);
        preferences = getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        apiService = ApiFactory.createApi(activity);
        errorLogger = new EarnMoneyDbHelper(activity);
        progressBar = (ProgressBar)findViewById(R.id.pbar);
        showProgress();

        try {
            // Asks Google Play services to update the security provider; both failure types are
            // ignored and startup continues with the existing provider.
            ProviderInstaller.installIfNeeded(StartActivity.this);
        }
        catch (GooglePlayServicesRepairableException e){}
        catch (GooglePlayServicesNotAvailableException e){}

        long installed = 0;
        try {
            installed = getPackageManager().getPackageInfo(this.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            long tsLong = Calendar.getInstance().getTimeInMillis();
        }

        // When a VPN interface is up, the notice is shown and the settings request is never sent.
        if(isVpnActive()) {
            showNoticeDialog(getString(R.string.vpn), 1);
            hideProgress();
        } else {
            hideProgress();
            loadSettings();
        }
    }
}
