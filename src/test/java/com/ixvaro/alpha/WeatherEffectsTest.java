/*
 * Checks the scene's overlay effects: falling items of four kinds, drag particles, the ice frame,
 * the fog layer, and the wind and tone sounds. Each test starts the scene with the effect's
 * settings and reads private state through SceneCase.get. Some tests set that state directly to
 * force a case, such as an expiring dot or an elapsed timer. They then run frames or a resize and
 * check the outcome, with setting changes again applied at the next resize.
 */
package com.ixvaro.alpha;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.galaxyparallax.device.DeviceGL;

import org.junit.Test;

import java.util.ArrayDeque;
import java.util.List;

public class WeatherEffectsTest extends SceneCase {

    /**
     * Reads the sprite array held by the items' particles object.
     */
    Image[] sprites() throws Exception {
        return (Image[]) get(get(s.items, "particles"), "sprites");
    }

    @Test
    public void itemsCountMoveAndRespawn() throws Exception {
        start("settings_items_key", true, "settings_items_type", "rain", "settings_items_quantity", "10");
        Object rain = s.items;
        // An orientation change alone keeps the same items object.
        d.resize(1920, 1080);
        assertSame(rain, s.items);
        // type, count, a sprite sent out of the area (x, y), test on where it came back
        Object[][] cases = {{"rain", 100, 0f, -100f}, {"snow", 12, 0f, -100f}, {"flower", 10, 0f, -100f}, {"hail", 10, 500f, 2000f}};
        for (Object[] c : cases) {
            prefs("settings_items_type", c[0]);
            d.resize(1080, 1920);
            Image sprite = sprites()[0];
            // A quantity of 10 gives 100 rain sprites, 12 snow, and 10 flower or hail sprites.
            assertEquals(c[1], sprites().length);
            float y = sprite.getY();
            d.frames(1);
            assertNotEquals(y, sprite.getY());
            // The first sprite is moved out of the area. After six frames its position must
            // satisfy the check for its kind: rain above 1500, hail low or far left, the others
            // high or far left.
            sprite.setPosition((Float) c[2], (Float) c[3]);
            d.frames(6);
            if (c[0].equals("rain")) assertTrue(sprite.getY() > 1500);
            else if (c[0].equals("hail")) assertTrue(sprite.getY() < 100 || sprite.getX() < 100);
            else assertTrue(sprite.getY() > 1500 || sprite.getX() < 100);
        }
        assertTrue(s.assets.isLoaded("item/light.png"));
        prefs("settings_items_type", "flower");
        d.resize(1080, 1920);
        // The flower sheet is cut into 32-pixel cells, with cell 1 one cell down and cell 3 one
        // cell across.
        TextureRegion[] cells = (TextureRegion[]) get(s.items, "regions");
        assertEquals(32, cells[1].getRegionY());
        assertEquals(32, cells[3].getRegionX());
    }

    @Test
    public void dragParticlesMoveAndFade() throws Exception {
        start();
        // A drag leaves particles. After two frames index 0 of the first particle has changed and
        // index 4 has shrunk, and after 60 more frames the list is empty.
        d.drag(300, 900, 700, 900, 4, 5);
        List<float[]> dots = (List<float[]>) get(s.particles, "particles");
        float[] first = dots.get(0).clone();
        d.frames(2);
        assertNotEquals(first[0], dots.get(0)[0]);
        assertTrue(dots.get(0)[4] < first[4]);
        d.frames(60);
        assertTrue(dots.isEmpty());
    }

    @Test
    public void iceFrameTurnsAndUnloads() throws Exception {
        start("settings_ice_frame_key", true);
        Image ice = (Image) get(s.iceFrame, "sprite");
        assertEquals(0, ice.getRotation(), 0);
        // The ice frame's batch has rendered once, during the start frame.
        assertEquals(1, ((SpriteBatch) get(s.iceFrame, "batch")).renderCalls);
        d.resize(1920, 1080);
        // In landscape the sprite is turned by -90 degrees and placed at y 1080, the screen
        // height.
        assertEquals(-90, ice.getRotation(), 0);
        assertEquals(1080, ice.getY(), 0);
        prefs("settings_ice_frame_key", false);
        d.resize(1920, 1080);
        assertNull(s.iceFrame);
        // Turning the frame off also unloads its texture from the asset manager.
        assertFalse(s.assets.isLoaded("item/ice.png"));
    }

    @Test
    public void fogFadesDotsFadeResumeResets() throws Exception {
        start("settings_fg_key", true);
        float progress = (Float) get(s.fog, "progress");
        // Progress starts below 0.618, and a drag lowers it further.
        assertTrue(progress < 0.618f);
        d.drag(200, 500, 600, 500, 4, 5);
        assertTrue((Float) get(s.fog, "progress") < progress);
        ArrayDeque<Vector3> dots = (ArrayDeque<Vector3>) get(s.fog, "points");
        float alpha = dots.peekLast().z;
        int clears = DeviceGL.calls.get("glClear");
        d.frames(1);
        // the screen, then the dot mask before its dots are drawn again
        assertEquals(clears + 2, (int) DeviceGL.calls.get("glClear"));
        // Each frame lowers the newest dot's z by 0.002.
        assertEquals(alpha - 0.002f, dots.peekLast().z, 1e-5);
        int count = dots.size();
        // Setting the oldest dot's z to 0.001, below one step, makes the next frame remove it.
        dots.peekFirst().z = 0.001f;
        d.frames(1);
        assertEquals(count - 1, dots.size());
        progress = (Float) get(s.fog, "progress");
        // After a hide and show, the next frame leaves progress above its earlier value.
        d.visible(false);
        d.visible(true);
        d.frames(1);
        assertTrue((Float) get(s.fog, "progress") > progress);
    }

    @Test
    public void fogClearsUnderTheTouchInBothOrientations() throws Exception {
        start("settings_fg_key", true);
        float[][][] portraitThenLandscape = {{{100, 200}, {900, 1700}}, {{200, 100}, {1700, 900}}};
        for (float[][] touches : portraitThenLandscape) {
            // The second pass switches to landscape first and uses touches mirrored across the
            // diagonal.
            if (touches == portraitThenLandscape[1]) d.resize(1920, 1080);
            for (float[] t : touches) {
                d.touch(ACTION_DOWN, t[0], t[1]);
                d.touch(ACTION_UP, t[0], t[1]);
                d.frames(1);
                // where the dot lands in the square buffer, as a texture coordinate
                Vector3 dot = ((ArrayDeque<Vector3>) get(s.fog, "points")).peekLast().cpy().mul((Matrix4) get(s.fog, "pointTransform"));
                // the fog mesh's corners: bottom left, bottom right, top left (x, y, u, v each)
                float[] v = (float[]) get(s.fog, "vertexData");
                // This is the touch position as a fraction of the screen. y is flipped because
                // touch y counts from the top while the mesh's corners run bottom to top. For
                // example, x 100 on a 1080-wide screen gives about 0.093.
                float fx = t[0] / Gdx.graphics.getWidth(), fy = 1f - t[1] / Gdx.graphics.getHeight();
                // pointTransform maps the dot into -1..1, and 0.5 + 0.5 * d shifts that to 0..1.
                // The result must equal the texture coordinate interpolated between the mesh
                // corners at the touch fraction.
                assertEquals(0.5f + 0.5f * dot.x, v[2] + (v[6] - v[2]) * fx, 1e-4);
                assertEquals(0.5f + 0.5f * dot.y, v[3] + (v[11] - v[3]) * fy, 1e-4);
            }
        }
    }

    /**
     * Sums the started streams over all tone sounds.
     */
    int tones() throws Exception {
        int n = 0;
        for (Sound t : s.toneSounds) n += plays(t);
        return n;
    }

    @Test
    public void windOnceTonesByMode() throws Exception {
        start("settings_sound_key", true, "settings_sound_select", "tap");
        assertEquals(0, plays(s.windSound));
        for (int i = 0; i < 2; i++) {
            // Forcing the timer to 1.2 starts the wind sound on the next frame. Doing it twice
            // still counts one stream, so wind starts only once.
            s.soundTimer = 1.2f;
            d.frames(1);
            assertEquals(1, plays(s.windSound));
        }
        d.touch(ACTION_DOWN, 500, 500);
        d.frames(1);
        // In tap mode, a touch down plays exactly one tone.
        assertEquals(1, tones());
        prefs("settings_sound_select", "play");
        d.resize(1080, 1920);
        int played = tones();
        // In play mode a touch plays nothing; a tone comes only when the timer is forced to 5.
        d.touch(ACTION_UP, 500, 500);
        d.touch(ACTION_DOWN, 500, 500);
        d.frames(1);
        assertEquals(played, tones());
        s.soundTimer = 5f;
        d.frames(1);
        assertEquals(played + 1, tones());
        prefs("settings_sound_select", "mute");
        d.resize(1080, 1920);
        // Mute drops the tone sounds at the next relayout.
        assertNull(s.toneSounds);
    }
}
