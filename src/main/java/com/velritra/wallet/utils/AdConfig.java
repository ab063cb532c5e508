package com.velritra.wallet.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad unit ids that StartActivity stores in the "MyReward" preferences. An id that is not stored
 * is null, and callers then leave that ad out. Each look at the interstitial count advances it, from 1
 * up to the stored "randnum" and round again, so an interstitial whose count equals its limit shows
 * one time in "randnum".
 */
public class AdConfig {

    private final SharedPreferences preferences;

    public AdConfig(Context context) {
        preferences = context.getSharedPreferences("MyReward", Context.MODE_PRIVATE);
    }

    /** AdMob banner ("bId"). */
    public String getBannerAdUnitId() {
        return preferences.getString("bId", null);
    }

    /** AdMob interstitial ("fId"). */
    public String getInterstitialAdId() {
        return preferences.getString("fId", null);
    }

    /** AdMob rewarded video ("rId"). */
    public String getRewardedAdUnitId() {
        return preferences.getString("rId", null);
    }

    /** Audience Network interstitial ("ffId"). */
    public String getInterstitialPlacementId() {
        return preferences.getString("ffId", null);
    }

    /** Audience Network banner ("fbId"). */
    public String getBannerPlacementId() {
        return preferences.getString("fbId", null);
    }

    /** Audience Network native ad ("fnId"). */
    public String getNativePlacementId() {
        return preferences.getString("fnId", null);
    }

    public int getInterstitialCount() {
        int count = preferences.getInt("interstitialCount", 0) % getInterstitialLimit() + 1;
        preferences.edit().putInt("interstitialCount", count).apply();
        return count;
    }

    public int getInterstitialLimit() {
        return preferences.getInt("randnum", 3);
    }

}
