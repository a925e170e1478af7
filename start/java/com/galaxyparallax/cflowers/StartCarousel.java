package com.galaxyparallax.cflowers;

import com.calbetor.intent.CarouselWallpaper;
import com.galaxyparallax.device.WallpaperDriver;

import java.util.Arrays;

/**
 * The start program's carousel part (run inside Robolectric): starts CarouselWallpaper on a
 * 1080x1920 surface through WallpaperDriver, draws a few frames and prints the carousel's layout.
 */
public final class StartCarousel {

    private StartCarousel() {
    }

    public static void show() {
        WallpaperDriver driver = WallpaperDriver.start(CarouselWallpaper.class, 1080, 1920);
        driver.frames(5);
        Object carousel = driver.listener();
        // These fields are read by reflection, so renaming contentWidth, contentHeight or
        // snapPoints in the listener's class fails here at run time.
        System.out.println("Carousel " + carousel.getClass().getSimpleName() + " on 1080x1920: content "
                + StartWallpaper.get(carousel, "contentWidth") + "x" + StartWallpaper.get(carousel, "contentHeight")
                + ", snap points " + Arrays.toString((int[]) StartWallpaper.get(carousel, "snapPoints")));
    }
}
