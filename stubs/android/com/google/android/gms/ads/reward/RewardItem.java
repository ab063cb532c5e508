// Stand-in for Google Mobile Ads' RewardItem, handed to onRewarded; not the real SDK.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
