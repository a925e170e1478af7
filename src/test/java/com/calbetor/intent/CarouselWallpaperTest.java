/*
 * Runs CarouselWallpaper under Robolectric through WallpaperDriver on a 1080 x 1920 screen, then
 * checks TextureCarousel's fields after driven frames, resizes, touches and accelerometer events.
 * Each test starts from a visible wallpaper with one frame already rendered. The expected numbers
 * pin down the layout, the snapping, the tilt smoothing and the touch effects.
 */
package com.calbetor.intent;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.badlogic.gdx.graphics.Texture;
import com.galaxyparallax.device.WallpaperDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarouselWallpaperTest {
    WallpaperDriver d;
    TextureCarousel c;
    Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    SensorManager sensors;

    @Before
    public void start() {
        // These are static fields, so they are reset here to keep one test's path from leaking
        // into the next.
        TextureCarousel.texturePath = "";
        TextureCarousel.sourceChanged = false;
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer must be registered before the wallpaper starts, so the backend can
        // listen to it.
        shadowOf(sensors).addSensor(acc);
        d = WallpaperDriver.start(CarouselWallpaper.class, 1080, 1920);
        c = (TextureCarousel) d.listener();
        // the host shows the wallpaper: the backend resumes and listens to the accelerometer
        ReflectionHelpers.setField(d.engine, "mReportedVisible", true);
        d.visible(true);
        d.frames(1);
    }

    /**
     * Checks the loaded texture's width and the content size against the expected values.
     */
    void layout(int texture, float width, float height) {
        assertEquals(texture, c.texture.getWidth());
        assertEquals(width, c.contentWidth, 0.01);
        assertEquals(height, c.contentHeight, 0.01);
    }

    @Test
    public void startsOnBlankPlaceholder() {
        // The placeholder is a 256 x 256 texture laid out as a 1920 square, with three snap points
        // symmetric around zero.
        layout(256, 1920, 1920);
        assertEquals(256, c.texture.getHeight());
        assertArrayEquals(new int[]{-348, 0, 348}, c.snapPoints);
    }

    @Test
    public void texturePathLoadsAtNextResize() {
        c.setTexturePath("item/ice.png");
        // A frame alone does not apply the new path; the layout below is still the placeholder's.
        d.frames(1);
        layout(256, 1920, 1920);
        Texture blank = c.texture;
        d.resize(1080, 1920);
        layout(64, 1080, 2160);
        // A zero handle shows that the placeholder texture was released once the new image loaded.
        assertEquals(0, blank.getTextureObjectHandle());
        assertFalse(c.snapEnabled);
        c.setTexturePath("item/none.png");
        d.resize(1080, 1920);
        // Setting another path and resizing brings the 256 placeholder layout back.
        layout(256, 1920, 1920);
    }

    @Test
    public void dragHalfTravelFlingToNextOrNearer() throws Exception {
        // from, to, steps, ms apart: position while dragging, then where the fling settles
        int[][] cases = {{1000, 800, 10, 30, -100, 0}, {1000, 200, 4, 5, -300, -348}, {400, 700, 2, 5, -198, 0}};
        for (int[] s : cases) {
            d.touch(ACTION_DOWN, s[0], 900);
            for (int i = 1; i <= s[2]; i++) {
                Thread.sleep(s[3]);
                d.touch(ACTION_MOVE, s[0] + (s[1] - s[0]) * i / s[2], 900);
            }
            d.frames(1);
            assertEquals(s[4], c.scroller.getX(), 0.01);
            d.touch(ACTION_UP, s[1], 900);
            // Renders frames until the scroller's settle actions finish, so the final position is
            // read only after the fling ends.
            do d.frames(1); while (c.scroller.hasActions());
            assertEquals(s[5], c.scroller.getX(), 0.01);
        }
    }

    @Test
    public void snapPointsEvenAroundZeroWhenWider() {
        d.resize(500, 1200);
        // A narrower screen gives five snap points, evenly spaced and symmetric around zero;
        // landscape turns snapping off.
        assertArrayEquals(new int[]{-305, -152, 0, 152, 305}, c.snapPoints);
        d.resize(1920, 1080);
        assertFalse(c.snapEnabled);
    }

    @Test
    public void tiltShiftsSmoothedAxesSwappedInLandscape() {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(acc).setTimestamp(1).setValues(new float[]{3, 4, 9}).build());
        // Three frames let the smoothing move toward the sensor reading; the expected values pin
        // down its rate.
        d.frames(3);
        assertEquals(0.813, c.smoothedTiltX, 0.001);
        assertEquals(11.71, c.offsetX, 0.01);
        d.resize(1920, 1080);
        d.frames(1);
        assertEquals(19.81, c.offsetX, 0.01);
        assertEquals(129.14, c.offsetY, 0.01);
    }

    @Test
    public void touchesRippleAndSpawnParticles() {
        d.drag(300, 900, 500, 900, 2, 10);
        assertEquals(3, ((List<?>) getField(c.renderer, "ripples")).size());
        // Eight particles come from two move events of four dots each; the ripple list holds three
        // rings.
        assertEquals(8, ((List<?>) getField(c.effect, "particles")).size());
    }
}
