// Stands for com.google.android.gms.ads.reward.RewardedVideoAdListener of Google Mobile Ads
// (play-services-ads), which no registry here serves: what a rewarded video tells its owner.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
