// Device stand-in: Android's wallpaper host and the GLSurfaceView's GL thread, for a libGDX live
// wallpaper service under Robolectric. There is no display, EGL or GPU here (see DeviceGL and the
// EGL stand-ins beside it); everything else is the real libGDX Android backend.
//
// API (all calls on the test's thread, which plays the GL thread):
//   WallpaperDriver d = WallpaperDriver.start(MyWallpaperService.class, 1080, 1920);
//       Robolectric creates the service as Android does; the host asks it for an engine and creates
//       the engine and its surface (-> onCreateApplication -> initialize); then the GL thread's part:
//       setGL20, onSurfaceCreated, onSurfaceChanged(w, h) (-> listener create + resize); then the
//       host shows the wallpaper (visible(true)).
//   d.resize(w, h)            the surface changed size again (-> listener resize)
//   d.frames(n)               draws n frames (-> queued touches, then listener render, each frame)
//   d.touch(action, x, y)     one MotionEvent (MotionEvent.ACTION_DOWN / _MOVE / _UP, screen pixels)
//                             through the engine; libGDX hands it on at the next frame
//   d.drag(x0, y0, x1, y1, steps, stepMillis)  down, steps moves stepMillis apart, up, one frame
//   d.visible(b)              the wallpaper is hidden / shown again (-> listener pause / resume)
//   d.listener()              the ApplicationListener given to initialize; d.service, d.engine,
//                             d.graphics for anything else; DeviceGL.calls counts GL20 calls.
package com.galaxyparallax.device;

import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

public final class WallpaperDriver {

    public final AndroidLiveWallpaperService service;
    public final WallpaperService.Engine engine;
    public final AndroidGraphics graphics;
    final GL10 gl = DeviceGL.gl10();
    long downTime;

    private WallpaperDriver(Class<? extends AndroidLiveWallpaperService> type, int width, int height) {
        service = Robolectric.buildService(type).create().get();
        engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        graphics = (AndroidGraphics) service.getLiveWallpaper().getGraphics();
        graphics.setGL20(DeviceGL.gl20());
        // Android's GLSurfaceView passes the chosen EGLConfig here; this driver passes null.
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, width, height);
        visible(true);
    }

    public static WallpaperDriver start(Class<? extends AndroidLiveWallpaperService> type, int width, int height) {
        return new WallpaperDriver(type, width, height);
    }

    public ApplicationListener listener() {
        return service.getLiveWallpaper().getApplicationListener();
    }

    public void resize(int width, int height) {
        graphics.onSurfaceChanged(gl, width, height);
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            graphics.onDrawFrame(gl);
        }
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        engine.onTouchEvent(event);
        event.recycle();
    }

    public void drag(float x0, float y0, float x1, float y1, int steps, long stepMillis) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= steps; i++) {
            pause(stepMillis);
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
        frames(1);
    }

    /**
     * The host reports the wallpaper hidden or shown. libGDX's pause waits for the GL thread to
     * draw once more, so meanwhile another thread plays the GL thread.
     */
    public void visible(boolean visible) {
        try {
            // Android's Engine sets mReportedVisible itself before calling onVisibilityChanged.
            // Calling the callback directly skips that, so the field is set here.
            Field reported = WallpaperService.Engine.class.getDeclaredField("mReportedVisible");
            reported.setAccessible(true);
            reported.setBoolean(engine, visible);
            AtomicBoolean done = new AtomicBoolean();
            Thread glThread = new Thread(() -> {
                while (!done.get()) {
                    graphics.onDrawFrame(gl);
                    pause(1);
                }
            });
            glThread.start();
            engine.onVisibilityChanged(visible);
            done.set(true);
            glThread.join();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
