/*
 * Holds the driver and scene that start fills in. start writes the given settings first, so the
 * scene reads them on its first layout, then runs one frame. prefs and get are static, so tests
 * can call them before start or on objects other than the scene.
 */
package com.ixvaro.alpha;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.IntArray;
import com.galaxyparallax.device.WallpaperDriver;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Starts LiveWallpaper on 1080x1920 through the device driver, with given settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class SceneCase {
    WallpaperDriver d;
    WallpaperScene s;

    void start(Object... settings) {
        prefs(settings);
        d = WallpaperDriver.start(LiveWallpaper.class, 1080, 1920);
        s = (WallpaperScene) d.listener();
        d.frames(1);
    }

    /**
     * Takes alternating keys and values. Boolean values are stored as booleans, and any other
     * value is cast to String. commit writes synchronously, so the next read sees the new values.
     */
    static void prefs(Object... kv) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Boolean) e.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
            else e.putString((String) kv[i], (String) kv[i + 1]);
        }
        e.commit();
    }

    static Object get(Object o, String name) throws Exception {
        // Walks up from the runtime class, so fields declared in superclasses are found too. The
        // first match wins, so a subclass field hides a same-named field above it.
        // NoSuchFieldException is rethrown only once Object itself lacks the field.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** Streams the sound started (play or loop), up to 8. */
    static int plays(Sound sound) throws Exception {
        return ((IntArray) get(sound, "streamIds")).size;
    }
}
