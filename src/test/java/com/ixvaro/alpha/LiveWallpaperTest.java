/*
 * Exercises the wallpaper scene through the driver set up by SceneCase. Each test starts with
 * chosen preferences, then runs frames, touches or resizes and inspects scene fields, the private
 * ones through reflection. Preference changes reach the scene at the next resize. A resize with
 * unchanged settings keeps the laid-out slideshow, while one after a change builds a new
 * slideshow. The tests cover layout, the slideshow with its filter and tint, icon-id parsing,
 * filter buffer sizes, drag and fling snapping, and touch ripples with their sound.
 */
package com.ixvaro.alpha;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.galaxyparallax.device.DeviceGL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class LiveWallpaperTest extends SceneCase {

    @Test
    public void startsLaysOutOnceAndAgainOnSettings() throws Exception {
        start();
        assertEquals(8, s.images.ids.length);
        assertEquals(1920, s.images.tileWidth, 0);
        // The tile's overhang, 1920 - 1080 = 840, is split evenly on both sides of zero, giving
        // -420, 0 and 420.
        assertArrayEquals(new int[]{-420, 0, 420}, s.snapPoints);
        // DeviceGL counts GL calls by name; one glDrawElements is expected per frame.
        int draws = DeviceGL.calls.get("glDrawElements");
        d.frames(2);
        assertEquals(draws + 2, (int) DeviceGL.calls.get("glDrawElements"));
        Object laid = s.slideshow;
        d.resize(1080, 1920);
        assertSame(laid, s.slideshow);
        // After this setting changes, the same-size resize below builds a new slideshow with
        // ripple off.
        prefs("settings_ripple_key", false);
        d.resize(1080, 1920);
        assertNotSame(laid, s.slideshow);
        assertFalse((Boolean) get(s.slideshow, "ripple"));
    }

    @Test
    public void slideshowInTurnWithFilterAndTint() throws Exception {
        start("settings_bg_iconselect_key", "5,1,3", "settings_slideshow_select", "multiple",
                "settings_filters_select", "gray", "settings_color_select_key", "6");
        while (!s.images.isLoaded(2)) Thread.sleep(5);
        // The ids come back sorted, so the saved 5,1,3 becomes 1,3,5 and the slideshow starts on
        // 1.
        assertEquals("1", s.currentIconId);
        for (String id : new String[]{"3", "5"}) {
            // Pushing transitionProgress to 3.1 makes the next frame move on to the following id,
            // first 3 and then 5.
            s.transitionProgress = 3.1f;
            d.frames(1);
            assertEquals(id, s.currentIconId);
        }
        assertTrue((Boolean) get(s.slideshow, "multiple"));
        // Once 3 is marked missing, the next forced transition leaves 5 as the current id.
        s.images.markMissing(new String[]{"3"});
        s.transitionProgress = 3.1f;
        d.frames(1);
        assertEquals("5", s.currentIconId);
        // drawn through the filter's 1080x1920 buffer, tinted grey
        assertEquals(1080, ((TextureRegion) get(s.slideshow, "frame0")).getRegionWidth());
        assertEquals(0, ((Color) get(s.slideshow, "tint")).a, 0);
        // "none" as the settings screen saves it, another String than the scene's literal
        int shaders = ShaderProgram.getNumManagedShaderPrograms();
        prefs("settings_filters_select", new String("none"));
        d.resize(1080, 1920);
        assertNull(s.filter);
        // the filter's shader is freed, and so are those of what the new layout replaced
        assertEquals(shaders - 1, ShaderProgram.getNumManagedShaderPrograms());
    }

    @Test
    public void iconSelectionAndFilterSize() throws Exception {
        WallpaperScene scene = new WallpaperScene(RuntimeEnvironment.getApplication());
        // Each case gives the saved value, the expected iconIds and the expected missingIcons,
        // which is null when there are none. An unknown id such as 9, or an empty value, falls
        // back to all eight ids with no missing list.
        String[][] cases = {{"5,1,3", "1,3,5", "0,2,4,6,7"}, {"1,9", "0,1,2,3,4,5,6,7", null}, {"", "0,1,2,3,4,5,6,7", null}};
        for (String[] c : cases) {
            prefs("settings_bg_iconselect_key", c[0]);
            assertEquals(c[1], String.join(",", scene.iconIds));
            assertEquals(c[2], scene.missingIcons == null ? null : String.join(",", scene.missingIcons));
        }
        start("settings_filters_select", "sepia", "settings_filter_hd_select", "high");
        // Each row gives the screen width and height, then the expected buffer size for the high
        // setting: 1920x1920 on 1080x1920, and 480x800 unchanged.
        int[][] sizes = {{1080, 1920, 1920, 1920}, {480, 800, 480, 800}};
        for (int[] z : sizes) {
            prefs("settings_filter_hd_select", "high");
            d.resize(z[0], z[1]);
            assertArrayEquals(new int[]{z[2], z[3]}, new int[]{s.textureWidth, s.textureHeight});
            prefs("settings_filter_hd_select", "low");
            d.resize(z[0], z[1]);
            // The low setting keeps the screen size when the width is over 1000 and halves it
            // otherwise. So 1080x1920 stays as it is, and 480x800 becomes 240x400.
            int half = z[0] > 1000 ? 1 : 2;
            assertArrayEquals(new int[]{z[0] / half, z[1] / half}, new int[]{s.textureWidth, s.textureHeight});
        }
    }

    @Test
    public void dragHalfTravelAndFlingSnaps() throws Exception {
        start();
        d.touch(ACTION_DOWN, 500, 900);
        // Five moves from 500 to 600, 25 ms apart, drag the finger 100 pixels, and the scroller
        // follows at half that, 50.
        for (int x = 520; x <= 600; x += 20) {
            Thread.sleep(25);
            d.touch(ACTION_MOVE, x, 900);
        }
        d.frames(1);
        assertEquals(50, s.scroller.getX(), 0.01);
        d.touch(ACTION_UP, 600, 900);
        // A slow release snaps back to the nearest point, 0.
        settle();
        assertEquals(0, s.scroller.getX(), 0.01);
        // Each row gives a start x, an end x and the expected resting position. A quick drag right
        // lands on 420, and a quick drag left from there returns to 0.
        float[][] flings = {{500, 900, 420}, {900, 300, 0}};
        for (float[] f : flings) {
            d.drag(f[0], 900, f[1], 900, 4, 1);
            settle();
            assertEquals(f[2], s.scroller.getX(), 0.01);
        }
        d.resize(500, 1920);
        // A 500-wide screen leaves an overhang of 1420, or 710 on each side. That is cut into six
        // steps of about 236.7, truncated toward zero.
        assertArrayEquals(new int[]{-710, -473, -236, 0, 236, 473, 710}, s.snapPoints);
        d.resize(1920, 1080);
        // A 1920-wide landscape screen is as wide as the tile, so there is nothing to scroll and a
        // drag leaves the scroller at 0.
        assertFalse(s.overflowing);
        d.drag(500, 500, 900, 500, 4, 1);
        assertEquals(0, s.scroller.getX(), 0);
    }

    void settle() {
        // Runs at least one frame, and keeps going while the scroller still has queued actions, so
        // snap animations finish.
        do d.frames(1); while (s.scroller.hasActions());
    }

    @Test
    public void touchRipplesWithDropSound() throws Exception {
        start("settings_ripple_sound_select", "2");
        // Ripple sound setting 2 loads sound/drop2.ogg.
        assertTrue(s.assets.isLoaded("sound/drop2.ogg"));
        d.touch(ACTION_DOWN, 540, 960);
        d.frames(3);
        // A single touch adds exactly one ripple, and the sum of absolute gridVertices values must
        // end up positive.
        assertEquals(1, ((List<?>) get(s.slideshow, "ripples")).size());
        float bent = 0;
        for (float[] column : (float[][]) get(s.slideshow, "gridVertices"))
            for (float v : column) bent += Math.abs(v);
        assertTrue(bent > 0);
        assertEquals(1, plays(s.dropSound));
        prefs("settings_ripple_sound_select", "0");
        d.resize(1080, 1920);
        // Setting the sound to 0 drops the drop sound at the next relayout.
        assertNull(s.dropSound);
    }
}
