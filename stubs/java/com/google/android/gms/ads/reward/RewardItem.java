// Stands for com.google.android.gms.ads.reward.RewardItem of Google Mobile Ads
// (play-services-ads), which no registry here serves: what a watched video pays.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
