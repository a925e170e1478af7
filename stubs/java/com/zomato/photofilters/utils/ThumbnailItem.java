// Stands for com.zomato.photofilters.utils.ThumbnailItem of AndroidPhotoFilters, which no registry
// here serves: one entry of the filter picker.
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {
    public String filterName;
    public Bitmap image;
    public Filter filter;
}
