// Stands for com.google.android.gms.ads.AdSize of Google Mobile Ads (play-services-ads), which no
// registry here serves: a banner's size (FULL_WIDTH/AUTO_HEIGHT for the smart banner).
package com.google.android.gms.ads;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
