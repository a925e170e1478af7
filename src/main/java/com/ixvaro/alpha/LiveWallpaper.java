/*
 * Starts the libGDX live wallpaper service with compass and accelerometer input turned off. It
 * passes a new WallpaperScene as the application listener only for one package-name tail, and null
 * for any other.
 */
package com.ixvaro.alpha;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class LiveWallpaper extends AndroidLiveWallpaperService {

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

        config.useCompass = false;

        config.useAccelerometer = false;

        // The package name's tail selects whether the scene is started.
        String thispkg = getPackageName();
        // substring(19) keeps everything after the first 19 characters, and it throws
        // StringIndexOutOfBoundsException if the package name is shorter than that.
        String thisfolder = thispkg.substring(19);
        if (thisfolder.equals("cflowers")) {
            this.initialize(new WallpaperScene(this), config);
        } else {
            this.initialize(null, config);
        }
    }
}
