package com.velritra.wallet.retrofit;

import c.ab;

import com.google.gson.m;
import com.velritra.wallet.config.DebugFlags;
import com.velritra.wallet.config.TrackingConfig;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    @POST("User/Register")
    Call<String> signup(@Body ab requestBody);

    @POST("User/Login")
    Call<String> signin(@Body ab requestBody);

    @POST("TFactor/Send")
    Call<String> sentotp(@Body ab requestBody);

    @POST("TFactor/Verify")
    Call<String> verify(@Body ab requestBody);

    @GET("User/SettingEM")
    Call<String> settings();

    @POST("Spin/Coins")
    Call<String> Coins(@Body ab requestBody);

    @POST("Spin/Video")
    Call<String> Video(@Body ab requestBody);

    @POST("Offer/OffersEM")
    Call<String> getOffers(@Body ab requestBody);

    @POST("Offer/PendingEM")
    Call<String> Pending(@Body ab requestBody);

    @POST("Offer/Home")
    Call<String> home(@Body ab requestBody);

    @POST("Offer/EarningHistory")
    Call<String> earninghistory(@Body ab requestBody);

    @POST("User/RefferalEarnings")
    Call<String> RefferalEarnings(@Body ab requestBody);

    @POST("User/Performance")
    Call<String> Performance(@Body ab requestBody);

    @POST("User/Profile")
    Call<String> updateProfile(@Body ab requestBody);

    @POST("Offer/CompletedOffers")
    Call<String> unInstallData(@Body ab requestBody);

    @POST("Redeem/Paytm")
    Call<String> Paytm(@Body ab requestBody);

    @POST("Redeem/Paypal")
    Call<String> Paypal(@Body ab requestBody);

    @POST("Redeem/GiftCard")
    Call<String> GiftCard(@Body ab requestBody);

    @POST("Redeem/Bank")
    Call<String> Bank(@Body ab requestBody);

    @POST("Redeem/Pay")
    Call<String> Pay(@Body ab requestBody);

    @POST("Redeem/NewRedeem")
    Call<String> NewRedeem(@Body ab requestBody);

    @POST("Redeem/PaymentProof")
    Call<String> paymentproof(@Body ab requestBody);

    @POST("Redeem/RedeemHistory")
    Call<String> redeemhistory(@Body ab requestBody);

    @POST("JK/Point")
    Call<String> Point(@Body ab requestBody);

    @POST("Advertise/video")
    Call<String> video(@Body ab requestBody);

    @POST("Contactus/Feedback")
    Call<String> Contactus(@Body ab requestBody);

    @POST("User/DeRegisterDevice")
    Call<String> DeRegisterDevice(@Body ab requestBody);

    @POST("Offer/Open")
    Call<String> Open(@Body ab requestBody);

    @POST("Offer/OpenOther")
    Call<String> OpenOther(@Body ab requestBody);

    @POST("Offer/DailyCheckOfferEM")
    Call<String> DailyCheckOffer(@Body ab requestBody);

    @POST("User/ForgotPassword")
    Call<String> ForgotPassword(@Body ab requestBody);

    @POST("General/Info")
    Call<String> Info(@Body ab requestBody);

    @POST("Offer/OpenAppCredit")
    Call<String> OpenAppCredit(@Body ab requestBody);

    @POST("User/MyDevice")
    Call<String> mydevice(@Body ab requestBody);

    @POST("Quiz/List")
    Call<String> List(@Body ab requestBody);

    @POST("Match/Schedule")
    Call<m> MatchSchedule(@Body ab requestBody);

    @POST("Match/Team")
    Call<m> MatchSubmit(@Body ab requestBody);

    @POST("User/MyTeam")
    Call<String> MyTeam(@Body ab requestBody);

    @POST("General/load")
    Call<String> load(@Body ab requestBody);

    @POST("Spin/Add")
    Call<String> Add(@Body ab body);

    @POST("verify")
    Call<DebugFlags> getResult(@Body TrackingConfig body, @Query("key") String key);

    @POST("User/Notification")
    Call<String> getnotification(@Body ab body);
}
