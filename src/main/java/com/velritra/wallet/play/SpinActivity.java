/*
 * Runs a lucky-wheel screen where the user spends server-granted spins and earns more by watching
 * a rewarded video ad. On create it sets up the rewarded ad, fetches the current spin count and
 * last-video time from the server, and fills the wheel. Pressing play either spins the wheel to a
 * random slot or, with no spins left, offers a video or shows the remaining countdown. When the
 * wheel stops, that slot is posted to the server, and a granted video reward posts a video
 * request. Each of the three server calls sends encrypted JSON built from the "MyReward"
 * preferences, stores the returned AvailableSpin and LastWatchVideo there, and restarts the
 * countdown, while pendingCall and requestPending block the back button until a reply arrives.
 */
package com.velritra.wallet.play;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.dialogs.ServerErrorDialog;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_Spin;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.utils.AdConfig;
import com.velritra.wallet.utils.NetworkChecker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rubikstudio.library.LuckyWheelView;
import rubikstudio.library.a.LuckyItem;

public class SpinActivity extends AppCompatActivity implements RewardedVideoAdListener
{
    /**
     * Slices of the wheel, filled once by setupWheel; its size sets the range of pickRandomSlot.
     */
    List<LuckyItem> wheelItems;
    /**
     * Latest remaining time in HH:mm:ss before a video can be watched, written on each countdown
     * tick and put into the wait message; starts at zero.
     */
    String countdownText;
    /**
     * Set to this in onCreate and used as the Context for dialogs, Crypto, AdConfig, the API
     * factory and the network checker.
     */
    AppCompatActivity activity;
    /**
     * "MyReward" preferences holding the ids sent with every request, plus the AvailableSpin count
     * and LastWatchVideo time copied from server replies.
     */
    SharedPreferences prefs;
    private ApiInterface apiService;
    NetworkChecker networkChecker;
    /**
     * Static, so one rewarded ad object is shared across instances; each onCreate fetches it again
     * and makes the new activity its listener.
     */
    private static RewardedVideoAd rewardAd;
    LuckyWheelView wheel;
    ProgressBar progressBar;
    Button playButton;
    MyTextView_Spin counterText;
    MyTextView_Spin availableSpinText;
    /**
     * Most recent server call; onBackPressed checks it together with requestPending.
     */
    Call<String> pendingCall;
    /**
     * True from just before enqueue until either callback of that call runs.
     */
    boolean requestPending;
    AdView bannerAd;
    LinearLayout adContainer;

    public SpinActivity()
    {
        wheelItems = new ArrayList<>();
        countdownText = "00:00:00";
    }

    /**
     * Click handler for the video dialog's "no" button; the view argument exists only to match the
     * listener signature.
     */
    private static void dismissDialog(Dialog dialog, View view)
    {
        dialog.dismiss();
    }

    /**
     * A missing AvailableSpin value counts as zero spins, so a fresh install goes down the video
     * branch.
     */
    private void onPlayClicked(View view)
    {
        if (prefs.getInt("AvailableSpin", 0) == 0)
        {
            // isVideoAvailable also starts a new countdown timer each time it is called here.
            if (isVideoAvailable()) {
                showWatchVideoDialog();
            } else {
              // The wait text carries the placeholder "ttt", which is replaced by the latest
              // countdown value, for example "01:29:59".
              showInfoDialog(getString(R.string.video_wait).replace("ttt", countdownText));
            }
        }
        else
        {
            // The local spin count is not lowered here; it changes only when the server reply to
            // requestSpin arrives after the wheel stops.
            int slot = pickRandomSlot();
            wheel.startLuckyWheelWithTargetIndex(slot);
        }
    }

    /**
     * Non-cancelable dialog with one OK button, shown only while the activity is not finishing so
     * no window is attached to an activity that is going away.
     */
    private void showInfoDialog(String message)
    {
        GeneralDialog infoDialog = new GeneralDialog(activity, message, getString(R.string.ok), 1, 0);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(false);
        infoDialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets only the dialog layout's own shape show.
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            infoDialog.show();
        }
    }

    /**
     * Same setup as showInfoDialog but with ServerErrorDialog, which also takes an error code and
     * a title; every caller here passes a null title.
     */
    private void showErrorDialog(String message, String errorCode, String title)
    {
        ServerErrorDialog errorDialog = new ServerErrorDialog(activity, message, errorCode, title, 1);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            errorDialog.show();
        }
    }

    /**
     * Posts a finished spin. coinType is the slot index the wheel stopped on. The loading state
     * hides the play button until a callback or the offline branch calls hideLoading.
     */
    private void requestSpin(int coinType)
    {
        showLoading();
        if (networkChecker.isConnected())
        {
            JSONObject requestJson = new JSONObject();
            try
            {
                // Ids come from preferences; a missing RegisterId or DeviceId is sent as 0.
                requestJson.put("RegisterId", prefs.getInt("RegisterId", 0));
                requestJson.put("UniqueId", prefs.getString("UniqueId", "1323gfd"));
                requestJson.put("DeviceId", prefs.getInt("DeviceId", 0));
                requestJson.put("CoinType", coinType);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            RequestBody requestBody = null;
            try
            {
                // The JSON is encrypted with Crypto and sent as a text body; if encryption throws,
                // the exception is swallowed and requestBody remains null.
                requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(requestJson.toString(), activity));
            }
            catch (Exception localException) {}
            pendingCall = apiService.Coins(requestBody);
            // Set before enqueue, so a back press made right after this point is already ignored.
            requestPending = true;
            pendingCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t)
                {
                    // Transport failure: clear the flag and restore the play button before showing
                    // the generic error.
                    requestPending = false;
                    hideLoading();
                    showInfoDialog(getString(R.string.common_error));
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response)
                {
                    requestPending = false;
                    // Status codes are compared against the SUCCESS and SERVER_404 integer
                    // resources, not against literals.
                    if (response.code() == SpinActivity.this.getResources().getInteger(R.integer.SUCCESS))
                    {
                        String obj = response.body();
                        JSONObject json = null;
                        try
                        {
                            // The reply body is encrypted too; if decryption fails json stays
                            // null, the getBoolean call below throws, and the last catch shows
                            // that exception's message.
                            json = new JSONObject(Crypto.decrypt(obj, activity));
                        }
                        catch (Exception e) {}
                        try
                        {
                            if (json.getBoolean("Status"))
                            {
                                JSONObject result = json.getJSONObject("Spin");
                                SharedPreferences.Editor editor = prefs.edit();
                                // The server's values replace the stored ones, so AvailableSpin is
                                // only ever set from a reply and mirrors the last one received.
                                editor.putInt("AvailableSpin", result.getInt("AvailableSpin"));
                                editor.putString("LastWatchVideo", result.getString("LastWatchVideo"));
                                // commit writes the change at once and returns only after it is
                                // stored.
                                editor.commit();
                                availableSpinText.setText(String.valueOf(prefs.getInt("AvailableSpin", 0)));
                                // Called for its side effect of starting a countdown from the new
                                // LastWatchVideo; the returned flag is not used.
                                isVideoAvailable();
                                showInfoDialog(json.getString("Message"));
                            }
                            else
                            {
                                showInfoDialog(json.getString("Message"));
                            }

                        }
                        catch (JSONException e)
                        {
                            showInfoDialog(e.getMessage());
                        }
                        catch (Exception e)
                        {
                            showInfoDialog(e.getMessage());
                        }
                        // Runs after every path of a success-code reply, including parse errors,
                        // so the play button comes back.
                        hideLoading();
                    }
                    else if (response.code() == SpinActivity.this.getResources().getInteger(R.integer.SERVER_404))
                    {
                        hideLoading();
                        showErrorDialog(getString(R.string.common_error), String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                    }
                    else
                    {
                        hideLoading();
                        try
                        {
                            // For other codes the error body is read as unencrypted JSON with a
                            // Message field; any failure while reading it falls back to the
                            // generic error.
                            JSONObject jSONObject = new JSONObject(response.errorBody().string());
                            showErrorDialog(jSONObject.getString("Message"), String.valueOf(response.code()), null);
                        }
                        catch (Exception e)
                        {
                            showInfoDialog(getString(R.string.common_error));
                        }
                    }
                }
            });
        }
        else
        {
            // Offline: no call is made and requestPending is left as it was.
            hideLoading();
            showWarningDialog(getString(R.string.internet_error));
        }
    }

    /**
     * Handler for the video dialog's "yes" button. The ad is shown only when online, and the
     * dialog is dismissed in both branches.
     */
    private void onWatchVideoConfirmed(Dialog dialog, View view)
    {
        if (networkChecker.isConnected())
        {
            showRewardVideo();
            dialog.dismiss();
        }
        else
        {
            dialog.dismiss();
            showWarningDialog(getString(R.string.internet_error));
        }
    }

    /**
     * Differs from showInfoDialog only in the last GeneralDialog argument.
     */
    private void showWarningDialog(String message)
    {
        GeneralDialog warningDialog = new GeneralDialog(activity, message, getString(R.string.ok), 1, 1);
        warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warningDialog.setCancelable(false);
        warningDialog.setCanceledOnTouchOutside(false);
        warningDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            warningDialog.show();
        }
    }

    /**
     * The slot index from the wheel is passed on unchanged as the request's CoinType.
     */
    private void onWheelResult(int index)
    {
        requestSpin(index);
    }

    /**
     * The progress bar and play button must be looked up before requestAddSpin, because it calls
     * showLoading right away and that method uses both views.
     */
    private void initViews()
    {
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        playButton = (Button) findViewById(R.id.play);
        counterText = (MyTextView_Spin) findViewById(R.id.counter);
        availableSpinText = (MyTextView_Spin) findViewById(R.id.availableSpin);
        requestAddSpin();
        setupWheel();
        adContainer = (LinearLayout) findViewById(R.id.adView);
        AdConfig adConfig = new AdConfig(activity);
        // The banner is loaded only when AdConfig supplies a placement id; otherwise its container
        // is hidden.
        if (adConfig.getBannerPlacementId() != null) {
            loadBannerAd();
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Eight slices, each a color value and a drawable. The order they are added decides which
     * drawable each index returned by the wheel refers to.
     */
    private void setupWheel()
    {
        wheel = (LuckyWheelView) findViewById(R.id.luckyWheel);
        wheelItems.add(new LuckyItem(-13717900, R.drawable.test1));
        wheelItems.add(new LuckyItem(-13000472, R.drawable.test2));
        wheelItems.add(new LuckyItem(-3589001, R.drawable.test3));
        wheelItems.add(new LuckyItem(-350679, R.drawable.test4));
        wheelItems.add(new LuckyItem(-13000472, R.drawable.test5));
        wheelItems.add(new LuckyItem(-13717900, R.drawable.test6));
        wheelItems.add(new LuckyItem(-1683375, R.drawable.test7));
        wheelItems.add(new LuckyItem(-350679, R.drawable.test8));
        wheel.setData(wheelItems);
        wheel.setRound(22);
        // The play button is found here by id again; it is the same view held in playButton.
        findViewById(R.id.play).setOnClickListener(view -> onPlayClicked(view));
        // The wheel reports the index of the slot it stopped on.
        wheel.setLuckyRoundItemSelectedListener(index -> onWheelResult(index));
    }

    // Starts a two-hour countdown from the last watched video; a video is available once it has run out,
    // or at once when none was ever watched (the server's "0001-01-01T00:00:00").
    private boolean isVideoAvailable()
    {
       // A one-element array lets the anonymous timer's onFinish write the flag.
       final boolean[] available = {false};
        String lastWatchVideo = prefs.getString("LastWatchVideo", null);

        // A null value (nothing stored yet) gives false with no timer; the server's empty-date
        // value gives true with no timer.
        if (lastWatchVideo == null || lastWatchVideo.equals("0001-01-01T00:00:00")) {
            available[0] = lastWatchVideo != null;
        } else {
            // Locale.US keeps digit parsing independent of the user's locale; the time zone is the
            // device default.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            Date convertedDate = null;
            try {
                convertedDate = dateFormat.parse(lastWatchVideo);
            } catch (ParseException e) {
            }
            Date now = new Date();
            // Formatting now and parsing it back drops the milliseconds, so both times have
            // whole-second precision before they are subtracted.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String formattedDate = df.format(now);
            Date currentTime = null;
            try {
                currentTime = df.parse(formattedDate);
            } catch (ParseException e) {
            }
            long diff = currentTime.getTime() - convertedDate.getTime();

            // Example: a video watched 30 minutes ago gives a diff of 1,800,000, so the timer runs
            // 5,400,000 ms and ticks every second. If two hours or more have passed, the length is
            // zero or less, CountDownTimer.start calls onFinish at once, and the method returns
            // true; otherwise it returns false.
            new CountDownTimer((7200000l - diff), 1000) {

                public void onTick(long millisUntilFinished) {
                    // Remaining milliseconds are formatted with commons-lang, for example
                    // 5,399,000 becomes 01:29:59.
                    String time = org.apache.commons.lang3.time.DurationFormatUtils.formatDuration(millisUntilFinished, "HH:mm:ss");
                    // Kept so onPlayClicked can put the current wait time into its message.
                    countdownText = time;
                    counterText.setText(time);
                }

                public void onFinish() {
                    // Resets the label when the countdown runs out; countdownText keeps the last
                    // ticked value.
                    counterText.setText("00:00:00");
                    available[0] = true;
                }
            }.start();

        }
        return available[0];
    }

    /**
     * Fetches the current spin state when the screen opens. It uses the same request shape as
     * requestSpin without CoinType, and a successful reply updates preferences and labels without
     * showing a message.
     */
    private void requestAddSpin()
    {
        showLoading();
        if (networkChecker.isConnected()) {
            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("RegisterId", prefs.getInt("RegisterId", 0));
                requestJson.put("UniqueId", prefs.getString("UniqueId", "1323gfd"));
                requestJson.put("DeviceId", prefs.getInt("DeviceId", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody requestBody = null;
            try {
                requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(requestJson.toString(), activity));
            } catch (Exception localException) {
            }
            // The Add endpoint is used only here; pendingCall is overwritten, so only the latest
            // call is tracked.
            pendingCall = apiService.Add(requestBody);
            requestPending = true;
            pendingCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    requestPending = false;
                    hideLoading();
                    showInfoDialog(getString(R.string.common_error));
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    requestPending = false;
                    if (response.code() == SpinActivity.this.getResources().getInteger(R.integer.SUCCESS)) {
                        String obj = response.body().toString();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(Crypto.decrypt(obj, activity));
                        } catch (Exception e) {
                        }
                        try {
                            if (json.getBoolean("Status")) {
                                JSONObject availableSpinsObject = json.getJSONObject("Spin");
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("AvailableSpin", availableSpinsObject.getInt("AvailableSpin"));
                                editor.putString("LastWatchVideo", availableSpinsObject.getString("LastWatchVideo"));
                                editor.commit();
                                // The countdown restarts from the server's LastWatchVideo before
                                // the spin count label is refreshed.
                                isVideoAvailable();
                                availableSpinText.setText(String.valueOf(prefs.getInt("AvailableSpin", 0)));

                            } else {
                                showInfoDialog(json.getString("Message"));
                            }

                        } catch (JSONException e) {
                            showInfoDialog(e.getMessage());
                        } catch (Exception e) {
                            showInfoDialog(e.getMessage());
                        }
                        hideLoading();
                    } else if (response.code() == SpinActivity.this.getResources().getInteger(R.integer.SERVER_404)) {
                        hideLoading();
                        showErrorDialog(getString(R.string.common_error), String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                    } else {
                        hideLoading();
                        try {
                            JSONObject jSONObject = new JSONObject(response.errorBody().string());
                            showErrorDialog(jSONObject.getString("Message"), String.valueOf(response.code()), null);
                        } catch (Exception e) {
                            showInfoDialog(getString(R.string.common_error));
                        }
                    }
                }
            });
        }
        else
        {
            hideLoading();
            showWarningDialog(getString(R.string.internet_error));
        }
    }

    /**
     * Sent after a rewarded video grants its reward. It follows the requestAddSpin flow through
     * the Video endpoint, and the reply supplies the new spin count and a new LastWatchVideo,
     * which restarts the two-hour countdown.
     */
    private void requestVideoSpin() {
        showLoading();
        if (networkChecker.isConnected()) {
            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("RegisterId", prefs.getInt("RegisterId", 0));
                requestJson.put("UniqueId", prefs.getString("UniqueId", "1323gfd"));
                requestJson.put("DeviceId", prefs.getInt("DeviceId", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody requestBody = null;
            try {
                requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(requestJson.toString(), activity));
            } catch (Exception localException) {
            }
            pendingCall = apiService.Video(requestBody);
            requestPending = true;
            pendingCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    requestPending = false;
                    hideLoading();
                    showInfoDialog(getString(R.string.common_error));
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    requestPending = false;
                    if (response.code() == SpinActivity.this.getResources().getInteger(R.integer.SUCCESS)) {
                        String obj = response.body().toString();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(Crypto.decrypt(obj, activity));
                        } catch (Exception e) {
                        }
                        try {
                            if (json.getBoolean("Status")) {
                                JSONObject availableSpinsObject = json.getJSONObject("Spin");
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("AvailableSpin", availableSpinsObject.getInt("AvailableSpin"));
                                editor.putString("LastWatchVideo", availableSpinsObject.getString("LastWatchVideo"));
                                editor.commit();
                                isVideoAvailable();
                                availableSpinText.setText(String.valueOf(prefs.getInt("AvailableSpin", 0)));

                            } else {
                                showInfoDialog(json.getString("Message"));
                            }

                        } catch (JSONException e) {
                            showInfoDialog(e.getMessage());
                        } catch (Exception e) {
                            showInfoDialog(e.getMessage());
                        }
                        hideLoading();
                    } else if (response.code() == SpinActivity.this.getResources().getInteger(R.integer.SERVER_404)) {
                        hideLoading();
                        showErrorDialog(getString(R.string.common_error), String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                    } else {
                        hideLoading();
                        try {
                            JSONObject jSONObject = new JSONObject(response.errorBody().string());
                            showErrorDialog(jSONObject.getString("Message"), String.valueOf(response.code()), null);
                        } catch (Exception e) {
                            showInfoDialog(getString(R.string.common_error));
                        }
                    }
                }
            });
        } else {
            hideLoading();
            showWarningDialog(getString(R.string.internet_error));
        }
    }

    /**
     * Two-button dialog offering a video for spins. It is shown before its views are looked up,
     * and because only touch-outside cancelling is turned off, the back key can still close it.
     */
    private void showWatchVideoDialog()
    {
        Dialog dialog = new Dialog(activity, R.style.WeekDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_spin_video);
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();
        }
        MyTextView_lato_bold title = (MyTextView_lato_bold) dialog.findViewById(R.id.title_dialog);
        MyTextView_lato_bold message = (MyTextView_lato_bold) dialog.findViewById(R.id.message);
        MyButton_lato_bold yes = (MyButton_lato_bold) dialog.findViewById(R.id.btn_yes);
        MyButton_lato_bold no = (MyButton_lato_bold) dialog.findViewById(R.id.btn_no);
        message.setText(getString(R.string.watch_video_spin));
        // "yes" passes the dialog along so onWatchVideoConfirmed can dismiss it.
        yes.setOnClickListener(view -> onWatchVideoConfirmed(dialog, view));
        no.setOnClickListener(view -> dismissDialog(dialog, view));
    }

    /**
     * The result runs from 1 to the list size: with eight items nextInt(8) gives 0 to 7, so the
     * slot is 1 to 8.
     */
    private int pickRandomSlot()
    {
        Random random = new Random();
        int index = random.nextInt(wheelItems.size()) + 1;
        return index;
    }

    /**
     * Gets the shared rewarded ad, sends its events to this activity and starts the first load.
     */
    private void initRewardAds()
    {
        rewardAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardAd.setRewardedVideoAdListener(this);
        loadRewardAd();
    }

    /**
     * The ad unit id is read from AdConfig on every load. A load starts after each failure, reward
     * and close, so an ad can be ready for the next tap.
     */
    private void loadRewardAd()
    {
        AdConfig adConfig = new AdConfig(activity);
        rewardAd.loadAd(adConfig.getRewardedAdUnitId(), new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    /**
     * Retries the load as soon as one fails.
     */
    private void reloadAdAfterFailure()
    {
        loadRewardAd();
    }

    /**
     * Asks the server for the video spins first, then starts loading the next ad.
     */
    private void onRewardGranted()
    {
        requestVideoSpin();
        loadRewardAd();
    }

    /**
     * Closing the ad, with or without a reward, starts the next load.
     */
    private void onRewardClosed()
    {
        loadRewardAd();
    }

    /**
     * Listener events are moved onto the UI thread because the handlers change views and show
     * dialogs.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode)
    {
        runOnUiThread(() -> reloadAdAfterFailure());
    }

    public void onRewardedVideoAdOpened()
    {
    }

    public void onRewardedVideoStarted()
    {
    }

    public void onRewardedVideoAdClosed()
    {
        runOnUiThread(() -> onRewardClosed());
    }

    public void onRewardedVideoAdLeftApplication()
    {
    }

    public void onRewardedVideoCompleted()
    {
    }

    public void onRewardedVideoAdLoaded()
    {
    }

    /**
     * The only place where a spin request for a watched video is started.
     */
    @Override
    public void onRewarded(RewardItem reward)
    {
        runOnUiThread(() -> onRewardGranted());
    }

    /**
     * Banner from the Facebook ads library, 50dp high, added to the adView container and loaded
     * right away.
     */
    public void loadBannerAd() {
        bannerAd = new AdView(this, new AdConfig(activity).getBannerPlacementId(), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
    }

    /**
     * While a request runs, the play button is invisible, so no new spin or request can start;
     * hideLoading reverses both changes.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * If no ad has loaded yet, the user is asked to wait; new loads are started from the listener
     * callbacks.
     */
    public void showRewardVideo() {
        if (rewardAd != null && rewardAd.isLoaded()) {
            rewardAd.show();
        } else {
            showInfoDialog(getString(R.string.video_loading));
        }
    }

    /**
     * While a server call is in flight, back presses are ignored; otherwise the wheel is stopped
     * and the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (!(pendingCall != null && pendingCall.isExecuted() && requestPending)) {
            wheel.stopSpinning();
            finish();
        }
    }

    /**
     * Preferences, the API service and the network checker must exist before initViews, because it
     * sends requestAddSpin at once; the rewarded ad is set up first so its load can begin early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin);
        activity = this;
        prefs = getSharedPreferences("MyReward", MODE_PRIVATE);
        apiService = ApiFactory.createApi(activity);
        networkChecker = new NetworkChecker(activity);
        initRewardAds();
        initViews();
    }

    /**
     * Releases the shared rewarded ad for this context when the screen is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        rewardAd.destroy(this);
    }
    /**
     * The rewarded ad is paused before the activity's own pause.
     */
    @Override
    protected void onPause() {
        rewardAd.pause(this);
        super.onPause();
    }
    /**
     * The rewarded ad is resumed before the activity's own resume.
     */
    @Override
    protected void onResume() {
        rewardAd.resume(this);
        super.onResume();
    }

}
