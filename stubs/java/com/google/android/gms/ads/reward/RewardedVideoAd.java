// Stands for com.google.android.gms.ads.reward.RewardedVideoAd of Google Mobile Ads
// (play-services-ads), which no registry here serves. There is no ad service here: loadAd reports
// "no fill" to the listener and isLoaded stays false, so show() never plays anything and no reward
// is ever paid by this class. Only a caller holding the listener (getRewardedVideoAdListener) can
// report a reward, as the ad service would.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public static final int ERROR_CODE_NO_FILL = 3;

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener l) {
        listener = l;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final RewardedVideoAdListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) {
                l.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // nothing loaded, nothing to show
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
    }
}
