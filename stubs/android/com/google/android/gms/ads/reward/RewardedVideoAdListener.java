// Stand-in for Google Mobile Ads' RewardedVideoAdListener, with the callback names the app
// implements; not the real SDK. d() is the closed callback (the app reloads there); y_() is taken
// as loaded and b() as opened; c(), e() and f() are never called here.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewarded(RewardItem reward);

    void b();

    void c();

    void d();

    void e();

    void f();

    void y_();
}
