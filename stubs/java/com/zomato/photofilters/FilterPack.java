// Stands for com.zomato.photofilters.FilterPack of AndroidPhotoFilters, which no registry here
// serves: the pack of named filters the picker offers (its own small set: each one shifts
// brightness, contrast and the colour channels, so every one changes pixels).
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

public final class FilterPack {

    public static List<Filter> getFilterPack(Context context) {
        List<Filter> pack = new ArrayList<>();
        pack.add(new Filter("Warm", 20, 1.2f, 1.0f, 0.9f, 0.8f));
        pack.add(new Filter("Contrast", 0, 1.4f, 0.9f, 1.0f, 1.1f));
        pack.add(new Filter("Red", 10, 1.0f, 1.2f, 0.8f, 0.7f));
        pack.add(new Filter("Soft", 40, 0.8f, 1.0f, 1.0f, 1.0f));
        pack.add(new Filter("Cool", -10, 1.1f, 0.7f, 0.9f, 1.3f));
        return pack;
    }
}
