package com.galaxyparallax.cflowers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: under Robolectric, starts each part of the app as Android would and prints
 * what it shows. Not one of the tests (surefire leaves it out unless named with -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // All parts run in one test and one application, in this order, so each part sees the
        // state earlier parts left, such as DeviceGL.calls.
        StartLauncher.show();
        StartCrop.show();
        StartClock.show();
        StartMuzei.show();
        StartWallpaper.show();
        StartCarousel.show();
    }
}
