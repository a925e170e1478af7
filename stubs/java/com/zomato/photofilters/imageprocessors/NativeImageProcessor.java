// Stands for com.zomato.photofilters.imageprocessors.NativeImageProcessor of AndroidPhotoFilters,
// which no registry here serves: the JNI entry into libNativeImageProcessor (stubs/native).
package com.zomato.photofilters.imageprocessors;

public final class NativeImageProcessor {

    /** Changes ARGB pixels in place: brightness added, contrast around mid grey, channel gains. */
    public static native void applyFilter(int[] pixels, int brightness, float contrast, float red, float green, float blue);
}
