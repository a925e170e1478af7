// Stands for com.google.android.gms.ads.AdListener of Google Mobile Ads (play-services-ads), which
// no registry here serves: what a banner tells its owner (nothing here ever loads an ad).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
