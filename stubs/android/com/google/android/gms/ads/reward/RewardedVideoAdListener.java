// Stand-in for Google Mobile Ads' RewardedVideoAdListener; not the real SDK. The stand-in ad calls
// the loaded, opened, rewarded and closed callbacks; the others are never called here.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoCompleted();

    void onRewardedVideoAdLoaded();
}
