package com.ixvaro.alpha;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.galaxyparallax.cflowers.R;

/** The wallpaper's settings, kept in the default shared preferences that WallpaperScene reads. */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys in R.xml.settings must match the keys WallpaperScene reads from the default
        // shared preferences.
        addPreferencesFromResource(R.xml.settings);
    }
}
