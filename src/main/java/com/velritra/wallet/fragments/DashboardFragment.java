/*
 * Drives the wallet dashboard screen. On creation it binds the layout's views, wires the tile
 * clicks and starts a refresh at once. The refresh reads offer states and logged errors from the
 * offer database, encrypts them into one request to the home endpoint, and, on a successful
 * decrypted reply, stores the user's amounts and flags in the "MyReward" preferences, disables the
 * returned offers and redraws the balance. The dashboard stays disabled while a request runs and
 * is re-enabled on each reply, failure or offline exit. Each tile stores a numeric action in
 * selectedAction, then either opens its target at once or shows a preloaded interstitial whose
 * dismissal opens that same target.
 */
package com.velritra.wallet.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.a.a.Animations;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.velritra.wallet.R;
import com.velritra.wallet.activities.BalanceDetailsActivity;
import com.velritra.wallet.activities.BankActivity;
import com.velritra.wallet.activities.BlockActivity;
import com.velritra.wallet.activities.CheckPendingTask;
import com.velritra.wallet.activities.EarnmoreActivity;
import com.velritra.wallet.activities.GiftCardListActivity;
import com.velritra.wallet.activities.GiftCardListActivityOther;
import com.velritra.wallet.activities.MainActivity;
import com.velritra.wallet.activities.Offerwall;
import com.velritra.wallet.activities.PaypalActivity;
import com.velritra.wallet.activities.PaytmActivity;
import com.velritra.wallet.activities.PerformanceScoreActivity;
import com.velritra.wallet.activities.RechargeActivity;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.customfonts.MyTextView_lato_light;
import com.velritra.wallet.customfonts.ScrollTextView;
import com.velritra.wallet.database.AppOffer;
import com.velritra.wallet.database.EarnMoneyDbHelper;
import com.velritra.wallet.dialogs.DashboardDialog;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.dialogs.RechargeSuccessDialog;
import com.velritra.wallet.dialogs.ReleasePaymentDialog;
import com.velritra.wallet.dialogs.ServerErrorDialog;
import com.velritra.wallet.model.Contact;
import com.velritra.wallet.play.GalleryActivity;
import com.velritra.wallet.play.SpinActivity;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.utils.AdConfig;
import com.velritra.wallet.utils.NetworkChecker;
import it.sephiroth.android.library.tooltip.Tooltip;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own SwipeRefreshLayout listener, so a pull gesture reaches onRefresh and runs the
 * same refreshData path as the first load posted from setupViews.
 */
public class DashboardFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Instance of {@link LinearLayoutCompat} class. Main dashboard layout, locked while a request runs.
     */
    LinearLayoutCompat mainLayout;
    /**
     * Instance of {@link SwipeRefreshLayout} class.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Instance of {@link AppCompatTextView} class. My balance text.
     */
    AppCompatTextView myBalanceText;

    /**
     * Instance of {@link AppCompatTextView} class. Contains user's main balance.
     */
    AppCompatTextView mainBalanceText;
    /**
     * Instance of {@link AppCompatTextView} class. Earn more text.
     */
    AppCompatTextView earnMoreText;
    /**
     * Instance of {@link AppCompatTextView} class. Refferal status.
     */
    AppCompatTextView referralStatusText;
    /**
     * Instance of {@link ScrollTextView} class. Dashboard marquee showing the alert text.
     */
    private ScrollTextView marqueeText;
    /**
     * Instance of {@link ImageView} class for details image.
     */
    ImageView viewDetailsImage;

    /**
     * Instance of {@link ImageView} class for referral image.
     */
    ImageView viewReferralImage;
    /**
     * Instance of {@link AppCompatTextView} class. Gift card redeem option.
     */
    AppCompatTextView giftCardText;
    /**
     * Instance of {@link AppCompatTextView} class. Other gift card redeem option.
     */
    AppCompatTextView giftCardOtherText;
    /**
     * Instance of {@link AppCompatTextView} class. Bank redeem option.
     */
    AppCompatTextView bankText;
    /**
     * Instance of {@link AppCompatTextView} class. Paytm redeem option.
     */
    AppCompatTextView paytmText;
    /**
     * Instance of {@link AppCompatTextView} class. Paypal redeem option.
     */
    AppCompatTextView paypalText;
    /**
     * Instance of {@link AppCompatTextView} class. Recharge redeem option.
     */
    AppCompatTextView rechargeText;
    /**
     * Instance of {@link AppCompatTextView} class. Redeem options heading.
     */
    AppCompatTextView redeemOptionsText;

    /**
     * Instance of {@link MyTextView_lato_light} class. PhonePe option.
     */
    private MyTextView_lato_light phonePeText;

    /**
     * Instance of {@link MyTextView_lato_light} class. Tez option.
     */
    private MyTextView_lato_light tezText;
    /**
     * Instance of {@link MyTextView_lato_light} class. BHIM option.
     */
    private MyTextView_lato_light bhimText;
    /**
     * Instance of {@link MyTextView_lato_light} class. Mobikwik option.
     */
    private MyTextView_lato_light mobikwikText;
    /**
     * Instance of {@link MyTextView_lato_light} class. Giftcards other
     */
    private MyTextView_lato_light giftCardOther3Text;
    /**
     * Instance of {@link MyTextView_lato_light} class. Giftcards other
     */
    private MyTextView_lato_light giftCardOther4Text;


    /**
     * Instance of {@link AppCompatTextView} class. Main hot offerwall option.
     */
    AppCompatTextView hotOfferwallText;

    /**
     * Instance of {@link AppCompatTextView} class. Realish memory option.
     */
    AppCompatTextView realishMemoryText;
    /**
     * Instance of {@link AppCompatTextView} class. Income Junction.
     */
    AppCompatTextView incomeJunctionText;
    /**
     * Instance of {@link ImageView} class. Image for My Balance
     */
    ImageView myBalanceImage;
    /**
     * Instance of {@link ImageView} class. Image for Earn More.
     */
    ImageView earnMoreImage;
    /**
     * Instances of {@link LinearLayoutCompat} class. Dashboard option layouts and recharge layouts.
     */
    LinearLayoutCompat balanceLayout,earnMoreLayout,realishMemoryLayout,incomeJunctionLayout,performanceLayout,otherRechargeLayout,indiaRechargeLayout;
    /**
     * Instance of {@link LinearLayoutCompat} class. Gallery option layout.
     */
    LinearLayoutCompat galleryLayout;


    /**
     * First Time shared preferences file containing various configurations.
     */
    SharedPreferences firstTimePrefs;
    /**
     * Reward shared preferences file containing various configurations.
     */
    SharedPreferences rewardPrefs;

    // offer type used for database queries
    String offerType = "EARNMONEY";

    /**
     * int variable to hold current option selected for opening activity.
     */
    int selectedAction = 0;
    /**
     * Retrofit API built in onCreateView; its home call takes the encrypted dashboard request and
     * returns an encrypted string body that onResponse decrypts.
     */
    private ApiInterface apiInterface;
    /**
     * Instance of {@link NetworkChecker} class. Needed to check availability of network.
     */
    NetworkChecker connectionDetector;

    /**
     * Instance of {@link EarnMoneyDbHelper} class. Needed to access database.
     */
    EarnMoneyDbHelper offerDatabase;
    /**
     * Inflated dashboard layout returned from onCreateView; every view field below is looked up
     * inside it.
     */
    View rootView;



    /**
     * Opens a redeem target by code: 1 recharge, 2 and 5 the two payment activities, 3 bank, 4
     * gift card list, 6 other gift card list. The stored "Balance" picks the route. Above zero,
     * CheckPendingTask opens with the code in the "type" extra; at zero or below, the matching
     * activity opens directly. For example "12.50" with code 3 opens CheckPendingTask with type 3,
     * while "0.00" with code 3 opens BankActivity. Codes outside 1 to 6 open nothing.
     */
    private void openRedeemOption(int redeemType) {


        // The "0" default covers a fresh install before any refresh. Text that is not a number
        // makes Double.parseDouble throw NumberFormatException out of this method.
        if (Double.parseDouble(rewardPrefs.getString("Balance", "0"))>0) {
            Intent intent = new Intent(getActivity(), CheckPendingTask.class);
            intent.putExtra("type", redeemType);
            startActivity(intent);
        }else {
            // Stays null only until a case assigns it; the default branch returns before
            // startActivity, so a null intent is never started.
            Intent intent = null;
            switch (redeemType) {
                case 1:
                    intent = new Intent(getActivity(), RechargeActivity.class);
                    break;


                case 2:
                    intent = new Intent(getActivity(), PaytmActivity.class);
                    break;


                case 3:
                    intent = new Intent(getActivity(), BankActivity.class);
                    break;

                case 4:
                    intent = new Intent(getActivity(), GiftCardListActivity.class);
                    break;


                case 5:
                    intent = new Intent(getActivity(), PaypalActivity.class);
                    break;

                case 6:
                    intent = new Intent(getActivity(), GiftCardListActivityOther.class);
                    break;
                default:
                    return;
            }
            startActivity(intent);
        }

    }

    /**
     * Method to show {@link GeneralDialog} which tells that redeem option is not yet available.
     *
     * @param view Parent view passed by onClick method.
     */
    private void showGiftCardOther4ComingSoon(View view) {
        // The clicked view is ignored. The six coming-soon handlers of this kind share this
        // message, and only the main gift card tile uses its own string.
        showErrorDialog(getActivity().getString(R.string.redeem_coming_soon_dilog));
    }

    /**
     * Method to enable or disable a view and all of its children.
     *
     * @param view Parent view passed by caller.
     * @param enabled true to enable, false to disable.
     */
    private void setViewEnabledRecursive(View view, boolean enabled) {
        // The view is set before its children. Disabling a ViewGroup alone leaves its children
        // clickable, which is why every descendant is visited depth-first.
        view.setEnabled(enabled);

        // Non-group views end the recursion, so the depth equals the nesting depth of the layout.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                setViewEnabledRecursive(viewGroup.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Method to show {@link RechargeSuccessDialog} with the given text.
     *
     * @param text Text to be shown in dialog.
     */
    private void showBonusDialog(String text) {
        // The dialog is non-cancelable, so it closes only through its own controls. The window
        // feature is requested before show, which is when the dialog builds its content.
        RechargeSuccessDialog bonusDialog = new RechargeSuccessDialog(getActivity(), text, 1);
        bonusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bonusDialog.setCancelable(false);
        bonusDialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the dialog layout's own shape show without the
        // default frame.
        bonusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Skipped when the host activity is finishing, for example after refreshData has started
        // the block screen and called finish. This keeps a dialog window from being added to an
        // activity that is going away.
        if (!getActivity().isFinishing()) {
            bonusDialog.show();
        }

    }

    /**
     * Shows ServerErrorDialog with a message, the HTTP code as text and an optional title;
     * refreshData passes null as the title in both of its calls. Like the other dialog helpers, it
     * is non-cancelable and skipped while the activity is finishing.
     */
    private void showServerErrorDialog(String message, String errorCode, String title) {
        ServerErrorDialog errorDialog = new ServerErrorDialog(getActivity(), message, errorCode, title, 1);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelable(false);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!getActivity().isFinishing()) {
            errorDialog.show();
        }
    }



    /**
     * Method to show {@link GeneralDialog} which tells that redeem option is not yet available.
     *
     * @param view Parent view passed by onClick method.
     */
    private void showGiftCardOther3ComingSoon(View view) {
        showErrorDialog(getActivity().getString(R.string.redeem_coming_soon_dilog));
    }

    /**
     * Method to show {@link DashboardDialog} with the given text.
     *
     * @param dialogtext Dialog text.
     */
    private void showTextDialog(String dialogtext) {
        // Unlike the other helpers, this one leaves the cancel flags at the dialog's defaults, so
        // back and outside-touch behaviour come from DashboardDialog itself.
        DashboardDialog dashboardDialog = new DashboardDialog(getActivity(), dialogtext);
        dashboardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dashboardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!getActivity().isFinishing()) {
            dashboardDialog.show();
        }
    }

    /**
     * Method to show {@link GeneralDialog} which tells that redeem option is not yet available.
     *
     * @param view Parent view passed by onClick method.
     */
    private void showMobikwikComingSoon(View view) {
        // The clicked view is ignored; only the shared coming-soon dialog appears, and
        // selectedAction and the ad are left alone.
        showErrorDialog(getActivity().getString(R.string.redeem_coming_soon_dilog));
    }

    /**
     * Method to show {@link ReleasePaymentDialog} with the release payment notice.
     *
     * @param message Text to be shown in dialog.
     */
    private void showNoticeDialog(String message) {
        // refreshData shows this non-cancelable notice after a successful reply whenever the
        // stored "Redeem" is above zero and "release_payment" is false. It therefore returns on
        // every such refresh while the flag stays false.
        ReleasePaymentDialog paymentDialog = new ReleasePaymentDialog(getActivity(), message);
        paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentDialog.setCancelable(false);
        paymentDialog.setCanceledOnTouchOutside(false);
        paymentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!getActivity().isFinishing()) {
            paymentDialog.show();
        }
    }

    /**
     * Prepares the bound views and starts the first load. onCreateView calls it only after every
     * field has been found, because each step here uses those fields. The order is: currency art
     * from the stored country, an interstitial preload, the offerwall swing animation (1000
     * repeats of 1400 ms, about 23 minutes), the click handlers, a locked dashboard with a posted
     * refresh, and finally the marquee text.
     */
    private void setupViews() {


        // Reads the country saved by the last successful refresh, or "IN" before any. "US" picks
        // the dollar art and any other value the rupee art; the default branch written first still
        // runs only when no case matches.
        switch (rewardPrefs.getString("CountryCode", "IN")) {
            default:
                hotOfferwallText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_rupee), null, null);
                realishMemoryText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_rupee_white), null, null);
                myBalanceImage.setImageResource(R.drawable.mybalance);
                earnMoreImage.setImageResource(R.drawable.earn_more);
                break;
            case "US":
                hotOfferwallText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_dollar), null, null);
                realishMemoryText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_dollar_white), null, null);
                myBalanceImage.setImageResource(R.drawable.mybalance_dollor);
                earnMoreImage.setImageResource(R.drawable.earn_more_dollor);
                break;
        }


        // With a null placement id no ad is loaded here. Refresh and dismissal make the same
        // check, so under that config interstitialAd stays null and every tile opens its target
        // directly.
        AdConfig adConfig = new AdConfig(getActivity());
        if (adConfig.getInterstitialPlacementId() != null) {
            loadInterstitialAd();
        }

        //Easing the Hot offerwall text
        Animations.builder()
                .preset(Animations.Preset.SWING)
                .curve(Animations.Curve.BZR_EASE_IN)
                .repeatCount(1000)
                .duration(1400L)
                .createAnimator(hotOfferwallText)
                .start();

        // Each tile handler stores its code before deciding on an ad, and the codes must match
        // openSelectedActivity: balance 11, performance 7, gallery 12, earn more 8, offerwall 9,
        // spin 10, then redeem codes 1, 2, 3, 5 and 6.
        balanceLayout.setOnClickListener(view -> onBalanceDetailsClick(view));

        performanceLayout.setOnClickListener(view -> onPerformanceClick(view));

        galleryLayout.setOnClickListener(view -> onGalleryClick(view));

        earnMoreLayout.setOnClickListener(view -> onEarnMoreClick(view));

        hotOfferwallText.setOnClickListener(view -> onOfferwallClick(view));

        realishMemoryLayout.setOnClickListener(view -> onSpinClick(view));

        rechargeText.setOnClickListener(view -> onRechargeClick(view));

        paytmText.setOnClickListener(view -> onPaytmClick(view));

        bankText.setOnClickListener(view -> onBankClick(view));

        paypalText.setOnClickListener(view -> onPaypalClick(view));

        giftCardOtherText.setOnClickListener(view -> onGiftCardOtherClick(view));

        // The main gift card tile and the six tiles after it only show a coming-soon dialog; none
        // of them touches selectedAction or the interstitial.
        giftCardText.setOnClickListener(view -> showGiftCardComingSoon(view));

        phonePeText.setOnClickListener(view -> showPhonePeComingSoon(view));
        tezText.setOnClickListener(view -> showTezComingSoon(view));
        bhimText.setOnClickListener(view -> showBhimComingSoon(view));
        mobikwikText.setOnClickListener(view -> showMobikwikComingSoon(view));
        giftCardOther3Text.setOnClickListener(view -> showGiftCardOther3ComingSoon(view));
        giftCardOther4Text.setOnClickListener(view -> showGiftCardOther4ComingSoon(view));

        //Swipe to refresh
        swipeRefresh.setOnRefreshListener(this);


        // The dashboard is locked before the posted refresh runs, so no tile reacts in the gap
        // before the request starts. refreshData locks again when online and unlocks on each
        // outcome.
        lockDashboard();
        // Posting defers the spinner and the request to the view's message queue, so they run
        // after onCreateView has returned the root view.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                refreshData();
            }
        });


        //Setting marquee text
        if (rewardPrefs.getString("CountryCode", "IN").equals("IN")) {
            // For "IN" the whole alert shows, with each "zzz" turned into a blank-line break; "A
            // zzz B" becomes A, an empty line, then B. "Earn money" is the fallback when no alert
            // is stored.
            marqueeText.setText(rewardPrefs.getString("alert", "Earn money").replace("zzz", "\n\n"));
        } else {

            // Outside "IN" the part after "zzz" shows, or the whole text when it has no "zzz",
            // as the "Earn money" default has none.
            String[] array = rewardPrefs.getString("alert", "Earn money").split("zzz");
            marqueeText.setText(array[array.length - 1].trim());




        }

    }

    private void showBhimComingSoon(View view) {
        showErrorDialog(getActivity().getString(R.string.redeem_coming_soon_dilog));
    }

    /**
     * Fills the balance template by replacing "sss" with the given amount and shows its last five
     * characters at 90% size. Any exception is swallowed and leaves the previous text in place.
     */
    private void showMainBalance(String balance) {


        String text = null;

        try {
            text = getString(R.string.main_coins).replace("sss", balance);
            // The span starts five characters before the end, so a 12-character text is shrunk
            // from index 7 to 12. A text under five characters gives a negative start, and setSpan
            // then throws into the catch.
            int start = text.length() - 5;
            int end = text.length();

            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            ssb.setSpan(new RelativeSizeSpan(0.9f), start, end, 0); // set size
            mainBalanceText.setText(ssb);
        } catch (Exception e) {

        }
    }

    /**
     * Method to refresh user's general balance and send pending data to server.
     */
    private void refreshData() {

        // The spinner is turned on before the connectivity check, and every exit below, offline
        // included, turns it off again.
        swipeRefresh.setRefreshing(true);

        if (connectionDetector.isConnected()) {
            // The dashboard stays disabled for the whole request. Each branch of onResponse and
            // onFailure that runs with an attached activity unlocks it, and so does the offline
            // branch.
            lockDashboard();
            // saving earn money all offers from tb_offer_earnmoney
            List<AppOffer> offerList = new ArrayList<>();

            // Without a database both lists stay empty, and the request carries empty offer and
            // trace arrays.
            if (offerDatabase != null) {
                offerList = offerDatabase.getOffers(offerType);
            }

            // json array and loop to add rows from api type offers from tb_offer_earnmoney
            JSONArray internalApiArray = new JSONArray();
            // Only rows with isApi 1 and type 1 are sent here, keyed by numeric id. For example, a
            // row with id 42, install status 2, type 1 and isApi 1 becomes
            // {"OfferId":42,"OfferStatus":2}.
            for (AppOffer offer : offerList) {
                int offerId = offer.getOfferId();
                int offerStatus = offer.getInstallStatus();
                int offerActiveOrInActive = offer.getType();
                int isApi = offer.getIsApi();
                // only internal apis in loop
                if ((isApi == 1) && (offerActiveOrInActive == 1)) {
                    try {
                        JSONObject jObj = new JSONObject();
                        jObj.put("OfferId", offerId);
                        jObj.put("OfferStatus", offerStatus);
                        internalApiArray.put(jObj);
                    } catch (JSONException ex) {
                    }
                }
            }

            // json array and loop to add rows from  Play store type offers from tb_offer_earnmoney
            JSONArray externalApiArray = new JSONArray();
            // Reads the same list a second time. Rows with isApi 1 and type 3 are sent by package
            // name, and the reply's "OtherOffer" entries are matched back by package in the same
            // way. A row matching neither loop is not sent.
            for (AppOffer offer : offerList) {
                int offerStatus = offer.getInstallStatus();
                int offerActiveOrInActive = offer.getType();
                int isApi = offer.getIsApi();
                String appPack = offer.getPackageName();
                // only play store offers in loop
                if ((isApi == 1) && (offerActiveOrInActive == 3)) {
                    try {
                        JSONObject jObj = new JSONObject();
                        jObj.put("OfferPackage", appPack);
                        jObj.put("OfferStatus", offerStatus);
                        externalApiArray.put(jObj);
                    } catch (JSONException ex) {
                    }
                }
            }


            // pending app trace errors
            List<Contact> errorList = new ArrayList<>();
            if (offerDatabase != null) {
                errorList = offerDatabase.getErrors();
            }

            JSONArray errorArray = new JSONArray();
            // Errors are sent only when the stored "IsAppTrace" is true. Otherwise errorArray
            // stays empty, and the later deleteErrors call receives an empty array.
            if (rewardPrefs.getBoolean("IsAppTrace", false)) {
                for (Contact error : errorList) {
                    if (errorList.size() > 0) {
                        String type = error.getApiType();
                        String errorDescription = error.getApiError();
                        String traceId = error.getApiId();

                        try {
                            JSONObject errorObject = new JSONObject();
                            // getApiId must return decimal integer text, because
                            // Integer.parseInt's NumberFormatException falls outside this
                            // JSONException catch.
                            errorObject.put("TraceId", Integer.parseInt(traceId));
                            errorObject.put("Type", type);
                            errorObject.put("Error", errorDescription);
                            errorArray.put(errorObject);
                        } catch (JSONException ex) {
                        }

                    }
                }
            }

            // RegisterId and DeviceId default to 0, and UniqueId and the FCM token default to
            // empty text, when the preferences do not hold them.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("RegisterId", rewardPrefs.getInt("RegisterId", 0));
                jsonObj.put("DeviceId", rewardPrefs.getInt("DeviceId", 0));
                jsonObj.put("OfferRequest", internalApiArray);
                jsonObj.put("OtherOfferRequest", externalApiArray);
                jsonObj.put("AppTrace", errorArray);
                jsonObj.put("UniqueId", rewardPrefs.getString("UniqueId", ""));
                jsonObj.put("FCMToken", rewardPrefs.getString("fcm_token", ""));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The whole JSON text is encrypted and sent as plain UTF-8 text. If encryption throws,
            // body stays null and is still passed to home.
            RequestBody body = null;
            try {
                body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(jsonObj.toString(), getActivity()));
            } catch (Exception e) {
            }


            // Retrofit runs the call off the main thread and, on Android, delivers these callbacks
            // on the main thread, which is why they update views directly.
            apiInterface.home(body).enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> resp) {

                    // The fragment may have been detached while the request was running.
                    // getActivity is then null and the reply is dropped, leaving the dashboard as
                    // it was.
                    if (getActivity() != null) {
                        // HTTP codes are compared with integer resources, so the SUCCESS and
                        // SERVER_404 values are defined in the resources.
                        if (resp.code() == getResources().getInteger(R.integer.SUCCESS)) {

                            // The body is encrypted text. A decryption or JSON failure anywhere
                            // below jumps to the catch, which skips the rest of the handling
                            // before the spinner stops.
                            String homeData = resp.body().toString();
                            try {
                                JSONObject jsonObject = new JSONObject(Crypto.decrypt(homeData, getActivity()));

                                if (jsonObject.getBoolean("Status")) {
                                    // Passes exactly the array sent in this request, captured from
                                    // the enclosing method, so the deletion matches what the
                                    // server received.
                                    offerDatabase.deleteErrors(errorArray);

                                    JSONArray offerArray = jsonObject.getJSONArray("Offer");

                                    // Every returned OfferId is disabled in the offerType table;
                                    // the reply, not the request, decides which rows change.
                                    for (int i = 0; i < offerArray.length(); i++) {
                                        JSONObject offerObject = offerArray.getJSONObject(i);
                                        offerDatabase.disableApi(offerType, offerObject.getInt("OfferId"));
                                    }
                                    JSONArray otherOfferArray = jsonObject.getJSONArray("OtherOffer");
                                    for (int i = 0; i < otherOfferArray.length(); i++) {
                                        JSONObject otherOfferObject = otherOfferArray.getJSONObject(i);
                                        offerDatabase.disableApiInTable(offerType, otherOfferObject.getString("OfferPackage"));
                                    }


                                    // UserDetail must contain every key read below. A missing key
                                    // makes getDouble or getInt throw before commit, so none of
                                    // this reply's amounts are saved and the balance is not
                                    // redrawn.
                                    JSONObject userDetailObj = jsonObject.getJSONObject("UserDetail");

                                    SharedPreferences.Editor editor = rewardPrefs.edit();
                                    // Amounts are stored as strings formatted with DecimalFormat
                                    // "0.00", with a dot whatever the phone's locale, because
                                    // openRedeemOption and the redeem notice parse them back with
                                    // Double.parseDouble.
                                    DecimalFormat twoPlaces = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                                    editor.putString("Balance", twoPlaces.format(userDetailObj.getDouble("Balance")));
                                    editor.putString("Bonus", twoPlaces.format(userDetailObj.getDouble("Bonus")));
                                    editor.putString("InvalidBalance", twoPlaces.format(userDetailObj.getDouble("InvalidBalance")));
                                    editor.putString("Redeem", twoPlaces.format(userDetailObj.getDouble("Redeem")));
                                    editor.putString("RefferalTotal", twoPlaces.format(userDetailObj.getDouble("RefferalTotal")));


                                    // Available equals Balance + Bonus + RefferalTotal − (Redeem +
                                    // InvalidBalance). For example, 100 + 20 + 30 − (50 + 10)
                                    // gives 90, stored as "90.00".
                                    double availableBalance = (userDetailObj.getDouble("Balance") + userDetailObj.getDouble("Bonus") + userDetailObj.getDouble("RefferalTotal")) - (userDetailObj.getDouble("Redeem") + userDetailObj.getDouble("InvalidBalance"));
                                    editor.putString("AvailableBalance", twoPlaces.format(availableBalance));
                                    editor.putInt("NotificationIndex", userDetailObj.getInt("NotificationIndex"));
                                    editor.putInt("Score", userDetailObj.getInt("Score"));
                                    editor.putString("CountryCode", userDetailObj.getString("CountryCode"));
                                    editor.putInt("AppId", jsonObject.getInt("AppId"));
                                    editor.putString("AppUniqueId", jsonObject.getString("AppUniqueId"));
                                    // From here the preferences hold this reply's values, so the
                                    // later reads of "CountryCode" and "Redeem" see them.
                                    editor.commit();


                                    // A new interstitial is requested after each successful
                                    // refresh, which replaces the instance held in interstitialAd.
                                    AdConfig adConfig = new AdConfig(getActivity());
                                    if (adConfig.getInterstitialPlacementId() != null) {
                                        loadInterstitialAd();
                                    }


                                    // Shows a whole number while the stored value keeps two
                                    // decimals: 89.6 rounds to "90" and 89.4 to "89".
                                    showMainBalance(String.valueOf(Math.round(availableBalance)));

                                    // Besides the currency art, this switch picks the recharge
                                    // layout: the India layout for any code but "US", and the
                                    // other layout for "US".
                                    switch (rewardPrefs.getString("CountryCode", "IN")) {

                                        default:
                                            hotOfferwallText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_rupee), null, null);
                                            realishMemoryText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_rupee_white), null, null);
                                            myBalanceImage.setImageResource(R.drawable.mybalance);
                                            earnMoreImage.setImageResource(R.drawable.earn_more);

                                            indiaRechargeLayout.setVisibility(View.VISIBLE);
                                            otherRechargeLayout.setVisibility(View.GONE);
                                            break;
                                        case "US":
                                            hotOfferwallText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_dollar), null, null);
                                            realishMemoryText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_dollar_white), null, null);
                                            myBalanceImage.setImageResource(R.drawable.mybalance_dollor);
                                            earnMoreImage.setImageResource(R.drawable.earn_more_dollor);

                                            indiaRechargeLayout.setVisibility(View.GONE);
                                            otherRechargeLayout.setVisibility(View.VISIBLE);
                                            break;
                                    }


                                    // A blocked user is sent to BlockActivity and the host
                                    // activity is finished; the flag and message are saved to
                                    // MyReward first.
                                    if (userDetailObj.getBoolean("IsBlock")) {

                                        SharedPreferences.Editor blockEditor = rewardPrefs.edit();
                                        blockEditor.putBoolean("IsBlock", userDetailObj.getBoolean("IsBlock"));
                                        blockEditor.putString("BlockMessage", userDetailObj.getString("BlockMessage"));
                                        blockEditor.commit();


                                        Intent intent = new Intent(getActivity(), BlockActivity.class);
                                        // The message extra is added only when the text is
                                        // non-empty; otherwise BlockActivity receives no
                                        // "BlockMessage" extra.
                                        if (userDetailObj.getString("BlockMessage") != null && !userDetailObj.getString("BlockMessage").isEmpty()) {
                                            intent.putExtra("BlockMessage", userDetailObj.getString("BlockMessage"));
                                        }
                                        startActivity(intent);
                                        // Execution continues after finish. The dialog helpers
                                        // below then skip showing because isFinishing is true.
                                        getActivity().finish();
                                    } else {
                                        // A reply without a block clears any block flag stored
                                        // earlier.
                                        SharedPreferences.Editor unblockEditor = rewardPrefs.edit();
                                        unblockEditor.putBoolean("IsBlock", false);
                                        unblockEditor.commit();
                                    }

                                    // Shown only while the FirstTime flag "isBonusDialog" is false
                                    // and the reply's Bonus is above zero; this method never sets
                                    // that flag.
                                    if (!firstTimePrefs.getBoolean("isBonusDialog", false)) {
                                        if (userDetailObj.getDouble("Bonus") > 0) {
                                            showBonusDialog(getActivity().getString(R.string.bonus_dialog_text));
                                        }
                                    }


                                    // "Redeem" is read back from the preferences just written, in
                                    // "0.00" form.
                                    if ((Double.parseDouble(rewardPrefs.getString("Redeem", "0")) > 0) && !rewardPrefs.getBoolean("release_payment", false)) {
                                        if (rewardPrefs.getString("CountryCode", "IN").equals("IN")) {
                                            showNoticeDialog(getActivity().getString(R.string.release_payment_dialog).replace("zzz", "\n\n"));
                                        } else {

                                            // The release payment string needs a "zzz" separator
                                            // (the app's own string has one), or
                                            // array[1] throws. That exception is caught by the
                                            // surrounding catch, which skips the rest of the
                                            // success handling.
                                            String[] array = getActivity().getString(R.string.release_payment_dialog).split("zzz");
                                            showNoticeDialog(array[1].trim());
                                        }
                                    }


                                    // The tooltip appears when the database reports unread
                                    // notifications, or when the server's NotificationIndex is
                                    // above the stored "NotificationIndexUpdate" (for example 5
                                    // against 3). It anchors to MainActivity's static fab, so that
                                    // view must exist at this point.
                                    if (offerDatabase.hasUnreadNotifications() || (userDetailObj.getInt("NotificationIndex") > rewardPrefs.getInt("NotificationIndexUpdate", 0))) {
                                        Tooltip.make(getActivity(), new Tooltip.Builder(101)
                                                .anchor(MainActivity.fab, Tooltip.Gravity.BOTTOM)
                                                .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_NO_CONSUME, 0L)
                                                .activateDelay(400L)
                                                .showDelay(100L)
                                                .text(getResources().getString(R.string.new_notification))
                                                .maxWidth(700)
                                                .withArrow(true)
                                                .withOverlay(false)
                                                .withStyleId(R.style.ToolTipLayoutDefaultStyle_Custom1)
                                                .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                                .build()
                                        ).show();
                                    }


                                    // This uses a separate key,
                                    // "NotificationIndexUpdateDashboard". The text comes from the
                                    // stored "dialog_text", or "app" when none is stored.
                                    if (userDetailObj.getInt("NotificationIndex") > rewardPrefs.getInt("NotificationIndexUpdateDashboard", 0)) {
                                        showTextDialog(rewardPrefs.getString("dialog_text", "app"));
                                    }

                                } else {
                                    // When Status is false, only the server's Message is shown.
                                    // Nothing is stored, disabled or deleted, including the sent
                                    // errors.
                                    showOkDialog(jsonObject.getString("Message"));
                                }


                            } catch (Exception e) {

                            }
                            // Reached after a success, a Status false reply or any exception in
                            // the block above.
                            swipeRefresh.setRefreshing(false);
                            unlockDashboard();
                        } else if (resp.code() == getResources().getInteger(R.integer.SERVER_404)) {
                            swipeRefresh.setRefreshing(false);
                            unlockDashboard();
                            showServerErrorDialog(getString(R.string.common_error), String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                        } else {
                            swipeRefresh.setRefreshing(false);
                            unlockDashboard();
                            try {
                                // For any other code, the error body is expected to be JSON with a
                                // Message. If it is missing, unreadable or not JSON, the generic
                                // error dialog shows instead.
                                JSONObject jObjError = new JSONObject(resp.errorBody().string());
                                showServerErrorDialog(jObjError.getString("Message"), String.valueOf(resp.code()), null);
                            } catch (Exception e) {
                                showOkDialog(getString(R.string.common_error));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // On a network or conversion failure the dashboard unlocks and a generic
                    // dialog shows. The throwable's text is then logged under type "7", and any
                    // error while logging is ignored.
                    if (getActivity() != null) {
                        swipeRefresh.setRefreshing(false);
                        unlockDashboard();
                        showOkDialog(getString(R.string.common_error));
                        try {
                            if (offerDatabase != null) {
                                offerDatabase.logError("7", t.toString());
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } else {
            // When offline, nothing is read from the database or sent; the spinner stops, the
            // dashboard unlocks and the no-internet dialog shows.
            swipeRefresh.setRefreshing(false);
            unlockDashboard();
            showOkDialog(getString(R.string.internet_error));
        }
    }

    private void showTezComingSoon(View view) {
        showErrorDialog(getActivity().getString(R.string.redeem_coming_soon_dilog));
    }

    /**
     * Method to show {@link GeneralDialog} with an OK button.
     *
     * @param text Text to be shown in dialog.
     */
    private void showOkDialog(String text) {
        // Differs from showErrorDialog only in the last GeneralDialog argument, 1 here and 0
        // there; what that value changes is decided inside GeneralDialog.
        GeneralDialog errorDialog = new GeneralDialog(getActivity(), text, getActivity().getString(R.string.ok), 0, 1);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelable(false);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!getActivity().isFinishing()) {
            errorDialog.show();
        }
    }

    /**
     * Current interstitial. It is null until loadInterstitialAd first runs, and each load replaces
     * it with a new instance.
     */
    private InterstitialAd interstitialAd;

    /**
     * Creates a fresh ad for the configured placement, attaches the listener and starts loading.
     * Every caller checks for a null placement id first. Clicks made before isAdLoaded becomes
     * true open their targets directly.
     */
    private void loadInterstitialAd() {

        AdConfig adConfig = new AdConfig(getActivity());
        interstitialAd = new InterstitialAd(getActivity(), adConfig.getInterstitialPlacementId());
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
            }

            // Dismissal is the only path from a shown ad to the target, so the code stored by the
            // clicked tile is opened here. A new ad is then loaded so that a later qualifying
            // click can show one.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // open the option chosen before the ad was shown

                openSelectedActivity();
                AdConfig adConfig = new AdConfig(getActivity());

                // The next interstitial is loaded only when an interstitial id is configured.
                if (adConfig.getInterstitialPlacementId() != null) {
                    loadInterstitialAd();
                }
            }

            // A failed load leaves interstitialAd set but not loaded, so clicks skip the ad and
            // open their targets directly; no retry is made here.
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
        });

        interstitialAd.loadAd();
    }

    private void showPhonePeComingSoon(View view) {
        showErrorDialog(getActivity().getString(R.string.redeem_coming_soon_dilog));
    }

    /**
     * Method to show {@link GeneralDialog} with an OK button.
     *
     * @param message Text to be shown in dialog.
     */
    private void showErrorDialog(String message) {
        // Every coming-soon handler uses this helper; it is non-cancelable and skipped while the
        // activity is finishing.
        GeneralDialog errorDialog = new GeneralDialog(getActivity(), message, getActivity().getString(R.string.ok), 0, 0);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelable(false);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!getActivity().isFinishing()) {
            errorDialog.show();
        }

    }

    /**
     * Maps selectedAction to a screen: 1 to 6 go through openRedeemOption, 7 opens performance
     * score, 8 earn more, 9 offerwall, 10 spin, 11 balance details and 12 gallery. Any other
     * value, including the initial 0, opens nothing. It runs either straight from a tile click or
     * from onInterstitialDismissed.
     */
    private void openSelectedActivity() {
        Intent intent;
        // The order of case labels does not matter; the six redeem codes fall through to one call.
        switch (selectedAction) {
            case 2:
            case 3:
            case 5:
            case 1:
            case 4:
            case 6:
                openRedeemOption(selectedAction);
                break;
            case 7:
                intent = new Intent(getActivity(), PerformanceScoreActivity.class);
                startActivity(intent);
                break;
            case 8:
                intent = new Intent(getActivity(), EarnmoreActivity.class);
                startActivity(intent);
                break;
            case 9:
                intent = new Intent(getActivity(), Offerwall.class);
                startActivity(intent);
                break;
            case 10:
                intent = new Intent(getActivity(), SpinActivity.class);
                startActivity(intent);
                break;
            case 11:
                intent = new Intent(getActivity(), BalanceDetailsActivity.class);
                startActivity(intent);
                break;
            case 12:
                intent = new Intent(getActivity(), GalleryActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Method to show {@link GeneralDialog} which tells that gift card redeem is not yet available.
     */
    private void showGiftCardComingSoon(View view) {
        // This is the only coming-soon handler that uses the gift card message; the others share
        // the general redeem one.
        showErrorDialog(getActivity().getString(R.string.redeem_giftcard_coming_soon_dilog));
    }

    private void onGiftCardOtherClick(View view) {

        // Stored before the ad check, so onInterstitialDismissed opens this option once the ad
        // closes.
        selectedAction = 6;
        // The ad shows only when it is loaded and not invalidated and AdConfig's interstitial
        // count equals its limit. With a limit of 3, a count of 3 shows the ad and 2 or 4 do not.
        // Nothing in this class changes the count.
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() && (new AdConfig(getActivity()).getInterstitialCount() == new AdConfig(getActivity()).getInterstitialLimit())) {
            interstitialAd.show();
        } else {
            openSelectedActivity();
        }
    }

    private void onPaypalClick(View view) {

        // Redeem code 5 goes through the same ad gate as the other tiles before openRedeemOption.
        selectedAction = 5;
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() && (new AdConfig(getActivity()).getInterstitialCount() == new AdConfig(getActivity()).getInterstitialLimit())) {
            interstitialAd.show();
        } else {
            openSelectedActivity();
        }
    }

    private void onBankClick(View view) {

        // Redeem code 3 opens the bank flow, either directly or after the ad closes.
        selectedAction = 3;
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() && (new AdConfig(getActivity()).getInterstitialCount() == new AdConfig(getActivity()).getInterstitialLimit())) {
            interstitialAd.show();
        } else {
            openSelectedActivity();
        }
    }

    private void onPaytmClick(View view) {

        // Redeem code 2; the balance check in openRedeemOption still decides between
        // CheckPendingTask and the direct activity.
        selectedAction = 2;
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() && (new AdConfig(getActivity()).getInterstitialCount() == new AdConfig(getActivity()).getInterstitialLimit())) {
            interstitialAd.show();
        } else {
            openSelectedActivity();
        }
    }

    private void onRechargeClick(View view) {

        // Redeem code 1 opens the recharge flow through the same gate.
        selectedAction = 1;
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() && (new AdConfig(getActivity()).getInterstitialCount() == new AdConfig(getActivity()).getInterstitialLimit())) {
            interstitialAd.show();
        } else {
            openSelectedActivity();
        }
    }

    private void onSpinClick(View view) {

        // Code 10 opens SpinActivity; it is not a redeem option, so no balance check applies.
        selectedAction = 10;
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() && (new AdConfig(getActivity()).getInterstitialCount() == new AdConfig(getActivity()).getInterstitialLimit())) {
            interstitialAd.show();
        } else {
            openSelectedActivity();
        }
    }

    private void onOfferwallClick(View view) {

        // Code 9 opens Offerwall; the animated offerwall text is the click target.
        selectedAction = 9;
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() && (new AdConfig(getActivity()).getInterstitialCount() == new AdConfig(getActivity()).getInterstitialLimit())) {
            interstitialAd.show();
        } else {
            openSelectedActivity();
        }
    }

    private void onEarnMoreClick(View view) {
        // Code 8 opens EarnmoreActivity through the same ad gate.
        selectedAction = 8;
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() && (new AdConfig(getActivity()).getInterstitialCount() == new AdConfig(getActivity()).getInterstitialLimit())) {
            interstitialAd.show();
        } else {
            openSelectedActivity();
        }

    }

    private void onGalleryClick(View view) {
        // Code 12 opens GalleryActivity.
        selectedAction = 12;
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() && (new AdConfig(getActivity()).getInterstitialCount() == new AdConfig(getActivity()).getInterstitialLimit())) {
            interstitialAd.show();
        } else {
            openSelectedActivity();
        }
    }
    private void onPerformanceClick(View view) {

        // Code 7 opens PerformanceScoreActivity.
        selectedAction = 7;
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() && (new AdConfig(getActivity()).getInterstitialCount() == new AdConfig(getActivity()).getInterstitialLimit())) {
            interstitialAd.show();
        } else {
            openSelectedActivity();
        }
    }

    private void onBalanceDetailsClick(View view) {

        // Code 11 opens BalanceDetailsActivity from the balance tile.
        selectedAction = 11;
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() && (new AdConfig(getActivity()).getInterstitialCount() == new AdConfig(getActivity()).getInterstitialLimit())) {
            interstitialAd.show();
        } else {
            openSelectedActivity();
        }
    }

    @Override
    public void onRefresh() {

        // Each pull starts a new request through refreshData, which turns the spinner on and locks
        // the dashboard itself.
        refreshData();

    }

    /**
     * Method to disable dashboard when server operations is running.
     */
    public void lockDashboard() {
        // Both lock and unlock also make the layout visible, so they differ only in the enabled
        // state they apply.
        mainLayout.setVisibility(View.VISIBLE);
        setViewEnabledRecursive(mainLayout, false);
    }

    /**
     * Method to enable dashboard when server operations is complete.
     */
    public void unlockDashboard() {
        mainLayout.setVisibility(View.VISIBLE);
        setViewEnabledRecursive(mainLayout, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything refreshData needs (the API, network check, database and preferences) is
        // created before the view lookups and before setupViews, which posts the first refresh.
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        apiInterface = ApiFactory.createApi(getActivity());
        connectionDetector = new NetworkChecker(getActivity());
        offerDatabase = new EarnMoneyDbHelper(getActivity());

        //Shared Preferences
        rewardPrefs = getActivity().getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        // MyReward holds the server-provided user data and flags; FirstTime holds the one-time
        // bonus dialog flag read in refreshData.
        firstTimePrefs = getActivity().getSharedPreferences("FirstTime", Context.MODE_PRIVATE);


        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mainLayout = (LinearLayoutCompat) rootView.findViewById(R.id.mainLinear);

        otherRechargeLayout =(LinearLayoutCompat) rootView.findViewById(R.id.country_other_recharge_layout);
        indiaRechargeLayout =(LinearLayoutCompat) rootView.findViewById(R.id.country_india_recharge_layout);

        myBalanceText = (AppCompatTextView) rootView.findViewById(R.id.my_balance);
        mainBalanceText = (AppCompatTextView) rootView.findViewById(R.id.main_balance);
        viewDetailsImage = (ImageView) rootView.findViewById(R.id.view_details);
        earnMoreText = (AppCompatTextView) rootView.findViewById(R.id.earn_more);
        viewReferralImage = (ImageView) rootView.findViewById(R.id.view_details_refferal);
        referralStatusText = (AppCompatTextView) rootView.findViewById(R.id.referral_status);
        marqueeText = (ScrollTextView) rootView.findViewById(R.id.marquee_text);
        giftCardText = (AppCompatTextView) rootView.findViewById(R.id.tv_giftcard);
        giftCardOtherText = (AppCompatTextView) rootView.findViewById(R.id.tv_giftcard_other);
        bankText = (AppCompatTextView) rootView.findViewById(R.id.tv_bank);
        paytmText = (AppCompatTextView) rootView.findViewById(R.id.tv_paytm);
        paypalText = (AppCompatTextView) rootView.findViewById(R.id.tv_paypal);
        rechargeText = (AppCompatTextView) rootView.findViewById(R.id.tv_recharge);
        redeemOptionsText = (AppCompatTextView) rootView.findViewById(R.id.tv_redeem_options);

        //Other_cards
        phonePeText = (MyTextView_lato_light) rootView.findViewById(R.id.tv_PhonePe);
        tezText = (MyTextView_lato_light) rootView.findViewById(R.id.tv_Tez);
        bhimText = (MyTextView_lato_light) rootView.findViewById(R.id.tv_BhimApp);
        mobikwikText = (MyTextView_lato_light) rootView.findViewById(R.id.tv_Mobikwik);
        giftCardOther3Text = (MyTextView_lato_light) rootView.findViewById(R.id.tv_giftcards_other3);
        giftCardOther4Text = (MyTextView_lato_light) rootView.findViewById(R.id.tv_giftcards_other4);


        hotOfferwallText = (AppCompatTextView) rootView.findViewById(R.id.tv_hotOfferwall);
        realishMemoryText = (AppCompatTextView) rootView.findViewById(R.id.tv_realish_memory);
        incomeJunctionText = (AppCompatTextView) rootView.findViewById(R.id.income_jusction_tv);
        myBalanceImage = (ImageView) rootView.findViewById(R.id.mb_img);
        earnMoreImage = (ImageView) rootView.findViewById(R.id.earnmore_img);

        earnMoreLayout = (LinearLayoutCompat) rootView.findViewById(R.id.earn_more_layout);
        balanceLayout = (LinearLayoutCompat) rootView.findViewById(R.id.balance_layout);
        performanceLayout = (LinearLayoutCompat) rootView.findViewById(R.id.performance_layout);
        galleryLayout = (LinearLayoutCompat) rootView.findViewById(R.id.gallery_layout);

        realishMemoryLayout = (LinearLayoutCompat) rootView.findViewById(R.id.ll_realish_memory);
        incomeJunctionLayout = (LinearLayoutCompat) rootView.findViewById(R.id.ll_income_jusction);

        // Resets "activity_position" to 0 each time this view is created, and commits before the
        // first refresh is posted.
        SharedPreferences.Editor editor = rewardPrefs.edit();
        editor.putInt("activity_position", 0);
        editor.commit();

        // Must follow every findViewById above, because setupViews and the refresh it posts use
        // all of these fields.
        setupViews();


        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
