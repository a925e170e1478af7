// Stands for com.zomato.photofilters.imageprocessors.Filter of AndroidPhotoFilters, which no
// registry here serves: a named filter whose pixel work runs in the native NativeImageProcessor
// library (stubs/native), which the app loads before any filter runs.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public class Filter {
    private final String name;
    private final int brightness;
    private final float contrast;
    private final float red;
    private final float green;
    private final float blue;

    public Filter(String name, int brightness, float contrast, float red, float green, float blue) {
        this.name = name;
        this.brightness = brightness;
        this.contrast = contrast;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public String getName() {
        return name;
    }

    /** Filters the given mutable bitmap in place and answers it. */
    public Bitmap processFilter(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        NativeImageProcessor.applyFilter(pixels, brightness, contrast, red, green, blue);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
