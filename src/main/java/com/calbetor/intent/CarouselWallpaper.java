package com.calbetor.intent;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/** Live wallpaper that runs a TextureCarousel; the accelerometer stays on for the tilt. */
public class CarouselWallpaper extends AndroidLiveWallpaperService {

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useCompass = false;
        // The accelerometer must stay on because the carousel's tilt is read from it. The compass
        // is never used.
        config.useAccelerometer = true;
        initialize(new TextureCarousel(), config);
    }
}
