/*
 * Runs LiveWallpaper through WallpaperDriver twice and prints the scene's state after each run,
 * reading its private fields by reflection. The first run uses default settings. The second first
 * writes effect settings into the service's default SharedPreferences, then sends a resize, a drag
 * and more frames. print summarises the ImageSet, scrolling and snap points, which effect fields
 * are set, and the running glDrawElements count from DeviceGL.
 */
package com.galaxyparallax.cflowers;

import android.preference.PreferenceManager;

import com.badlogic.gdx.ApplicationListener;
import com.galaxyparallax.device.DeviceGL;
import com.galaxyparallax.device.WallpaperDriver;
import com.ixvaro.alpha.LiveWallpaper;
import com.ixvaro.graphics.ImageSet;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The start program's wallpaper part (run inside Robolectric): starts LiveWallpaper on a 1080x1920
 * surface through WallpaperDriver, draws a few frames and prints what the scene laid out; then
 * turns on items, particles, the ice frame, fog and sound for one run and prints again.
 */
public final class StartWallpaper {

    private StartWallpaper() {
    }

    public static void show() {
        WallpaperDriver driver = WallpaperDriver.start(LiveWallpaper.class, 1080, 1920);
        driver.frames(5);
        ApplicationListener scene = driver.listener();
        System.out.println("Wallpaper " + scene.getClass().getSimpleName() + " on 1080x1920, default settings:");
        print(scene);

        // commit writes synchronously, so the values are stored before the resize and frames that
        // follow.
        PreferenceManager.getDefaultSharedPreferences(driver.service).edit()
                .putBoolean("settings_items_key", true)
                .putString("settings_items_type", "snow")
                .putString("settings_items_quantity", "40")
                .putBoolean("settings_particle_key", true)
                .putBoolean("settings_ice_frame_key", true)
                .putBoolean("settings_fg_key", true)
                .putBoolean("settings_sound_key", true)
                .putString("settings_sound_select", "tap")
                .commit();
        // The same size as at start, sent again as a surface change, which reaches the listener as
        // a resize.
        driver.resize(1080, 1920);
        // A horizontal drag from x 300 to 700 at y 900, made of 5 moves 10 ms apart; drag also
        // draws one frame.
        driver.drag(300, 900, 700, 900, 5, 10);
        driver.frames(5);
        System.out.println("With items (snow, 40), particles, ice frame, fog and sound on:");
        print(scene);
    }

    static void print(ApplicationListener scene) {
        ImageSet images = (ImageSet) get(scene, "images");
        int loaded = 0;
        // Counts how many of the set's ids report isLoaded.
        for (int i = 0; i < images.ids.length; i++) {
            loaded += images.isLoaded(i) ? 1 : 0;
        }
        System.out.println("  images " + Arrays.toString(images.ids) + ", " + loaded + " loaded, tile "
                + images.tileWidth + "x" + images.tileHeight + ", content "
                + images.contentWidth + "x" + images.contentHeight);
        // overflowing and snapPoints are private fields of the scene, and snapPoints must hold an
        // int array or the cast throws.
        System.out.println("  scrolls " + get(scene, "overflowing") + ", snap points "
                + Arrays.toString((int[]) get(scene, "snapPoints")));
        StringBuilder on = new StringBuilder();
        for (String name : new String[]{"slideshow", "filter", "items", "particles", "iceFrame", "fog",
                "windSound", "toneSounds", "dropSound"}) {
            Object value = get(scene, name);
            // A null field prints "=off", an array prints "=" and its length, and any other value
            // prints "=on"; for example, an array of three prints "name=3".
            on.append(' ').append(name).append(value == null ? "=off"
                    : value.getClass().isArray() ? "=" + Array.getLength(value) : "=on");
        }
        Object items = get(scene, "items");
        // When items is set, this also prints its effectType and the length of the sprites array
        // held in its particles field.
        if (items != null) {
            on.append(" (").append(get(items, "effectType")).append(": ")
                    .append(Array.getLength(get(get(items, "particles"), "sprites"))).append(" sprites)");
        }
        System.out.println("  effects" + on);
        // DeviceGL.calls is static and is not cleared here, so the second print also counts the
        // first run's draw calls.
        System.out.println("  GL draw calls so far: " + DeviceGL.calls.getOrDefault("glDrawElements", 0));
    }

    /**
     * Looks the field up only on the object's exact runtime class, not on its superclasses. A
     * missing name or failed access becomes an IllegalStateException. StartCarousel reads its
     * fields through this too.
     */
    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
