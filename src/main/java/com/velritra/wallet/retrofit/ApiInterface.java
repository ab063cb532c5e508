/*
 * Declares the server endpoints as Retrofit calls, each path relative to the base URL of the
 * Retrofit instance that creates the interface. Most methods post a caller-built okhttp3
 * RequestBody and get the raw response text as a String from the scalars converter. MatchSchedule
 * and MatchSubmit return a Gson JsonObject instead. getResult posts a TrackingConfig written by
 * Gson and parses a DebugFlags reply. settings is the only GET and sends no body.
 */
package com.velritra.wallet.retrofit;

import okhttp3.RequestBody;

import com.google.gson.JsonObject;
import com.velritra.wallet.config.DebugFlags;
import com.velritra.wallet.config.TrackingConfig;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * Each method returns a Call that sends nothing until execute or enqueue is invoked; a Call
     * runs only once, so clone it to retry.
     */
    @POST("User/Register")
    Call<String> signup(@Body RequestBody requestBody);

    @POST("User/Login")
    Call<String> signin(@Body RequestBody requestBody);

    @POST("TFactor/Send")
    Call<String> sentotp(@Body RequestBody requestBody);

    @POST("TFactor/Verify")
    Call<String> verify(@Body RequestBody requestBody);

    @GET("User/SettingEM")
    Call<String> settings();

    @POST("Spin/Coins")
    Call<String> Coins(@Body RequestBody requestBody);

    @POST("Spin/Video")
    Call<String> Video(@Body RequestBody requestBody);

    @POST("Offer/OffersEM")
    Call<String> getOffers(@Body RequestBody requestBody);

    @POST("Offer/PendingEM")
    Call<String> Pending(@Body RequestBody requestBody);

    @POST("Offer/Home")
    Call<String> home(@Body RequestBody requestBody);

    @POST("Offer/EarningHistory")
    Call<String> earninghistory(@Body RequestBody requestBody);

    @POST("User/RefferalEarnings")
    Call<String> RefferalEarnings(@Body RequestBody requestBody);

    @POST("User/Performance")
    Call<String> Performance(@Body RequestBody requestBody);

    @POST("User/Profile")
    Call<String> updateProfile(@Body RequestBody requestBody);

    @POST("Offer/CompletedOffers")
    Call<String> unInstallData(@Body RequestBody requestBody);

    @POST("Redeem/Paytm")
    Call<String> Paytm(@Body RequestBody requestBody);

    @POST("Redeem/Paypal")
    Call<String> Paypal(@Body RequestBody requestBody);

    @POST("Redeem/GiftCard")
    Call<String> GiftCard(@Body RequestBody requestBody);

    @POST("Redeem/Bank")
    Call<String> Bank(@Body RequestBody requestBody);

    @POST("Redeem/Pay")
    Call<String> Pay(@Body RequestBody requestBody);

    @POST("Redeem/NewRedeem")
    Call<String> NewRedeem(@Body RequestBody requestBody);

    @POST("Redeem/PaymentProof")
    Call<String> paymentproof(@Body RequestBody requestBody);

    @POST("Redeem/RedeemHistory")
    Call<String> redeemhistory(@Body RequestBody requestBody);

    @POST("JK/Point")
    Call<String> Point(@Body RequestBody requestBody);

    @POST("Advertise/video")
    Call<String> video(@Body RequestBody requestBody);

    @POST("Contactus/Feedback")
    Call<String> Contactus(@Body RequestBody requestBody);

    @POST("User/DeRegisterDevice")
    Call<String> DeRegisterDevice(@Body RequestBody requestBody);

    @POST("Offer/Open")
    Call<String> Open(@Body RequestBody requestBody);

    @POST("Offer/OpenOther")
    Call<String> OpenOther(@Body RequestBody requestBody);

    @POST("Offer/DailyCheckOfferEM")
    Call<String> DailyCheckOffer(@Body RequestBody requestBody);

    @POST("User/ForgotPassword")
    Call<String> ForgotPassword(@Body RequestBody requestBody);

    @POST("General/Info")
    Call<String> Info(@Body RequestBody requestBody);

    @POST("Offer/OpenAppCredit")
    Call<String> OpenAppCredit(@Body RequestBody requestBody);

    @POST("User/MyDevice")
    Call<String> mydevice(@Body RequestBody requestBody);

    @POST("Quiz/List")
    Call<String> List(@Body RequestBody requestBody);

    /**
     * The scalars converter handles only strings and primitives, so for a JsonObject return type
     * Retrofit passes the body to Gson.
     */
    @POST("Match/Schedule")
    Call<JsonObject> MatchSchedule(@Body RequestBody requestBody);

    @POST("Match/Team")
    Call<JsonObject> MatchSubmit(@Body RequestBody requestBody);

    @POST("User/MyTeam")
    Call<String> MyTeam(@Body RequestBody requestBody);

    @POST("General/load")
    Call<String> load(@Body RequestBody requestBody);

    @POST("Spin/Add")
    Call<String> Add(@Body RequestBody body);

    /**
     * key is added as a query parameter, e.g. verify?key=value relative to the base URL. The
     * TrackingConfig body goes to Gson because the scalars converter cannot encode it.
     */
    @POST("verify")
    Call<DebugFlags> getResult(@Body TrackingConfig body, @Query("key") String key);

    @POST("User/Notification")
    Call<String> getnotification(@Body RequestBody body);
}
