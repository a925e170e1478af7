/*
 * Renders a libGDX live wallpaper: a slideshow of the selected images, optionally filtered, tinted
 * and rippled, with weather items, particles, an ice frame, fog and sounds layered over it. Shared
 * preferences reach the fields through onSharedPreferenceChanged, which only sets needsLayout. The
 * next resize then calls layoutScene, which rebuilds the effects and loads their assets
 * synchronously through the AssetManager. render advances the slideshow transition and draws the
 * layers in a fixed order, then drives the sound timers. Gesture callbacks move a scroller Actor
 * whose position render reads each frame. create must run before the first resize, because
 * layoutScene uses the images and assets that create builds.
 */
package com.ixvaro.alpha;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ixvaro.effect.Filter;
import com.ixvaro.effect.ImageEffect;
import com.ixvaro.effect.ParticleEffect;
import com.ixvaro.effect.SlideshowRenderer;
import com.ixvaro.effect.TouchTrailEffect;
import com.ixvaro.effect.WeatherEffect;
import com.ixvaro.graphics.ColorPalette;
import com.ixvaro.graphics.ImageSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class WallpaperScene implements
        ApplicationListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        GestureDetector.GestureListener {

    /**
     * Supplies the package name and the default shared preferences.
     */
    Context context;
    final String tag = "Listener";

    /**
     * The last viewport size seen by resize. A different size forces a new layout.
     */
    int lastWidth, lastHeight;

    /**
     * Identity matrix handed to slideshow.resize. This class never changes it.
     */
    Matrix4 transform = new Matrix4();

    public static boolean sceneReady;
    /**
     * Static, so every scene in the process shares it. The first resize of any scene clears it,
     * and later scenes then skip the preference re-read in resize.
     */
    public static boolean firstResize = true;
    /**
     * Directory and extension passed to images.load for each id in iconIds.
     */
    public static String textureDir = "texture/a";
    public static String textureExtension = ".jpg";
    public static String assetPrefix = "";
    /**
     * Enable flags read from preferences in onSharedPreferenceChanged. They take effect only when
     * layoutScene next runs.
     */
    boolean rippleEnabled, scrollEnabled, itemsEnabled, particlesEnabled, iceFrameEnabled, fogEnabled, soundEnabled;
    /**
     * The items, fog and ice-frame flags tell layoutScene to reload that texture and recreate the
     * effect. layoutScene clears each one after rebuilding.
     */
    boolean itemsChanged, fogChanged, iceFrameChanged, customEnabled;
    /**
     * colorIndex 0 means no tint. textureWidth and textureHeight are recomputed in layoutScene for
     * the filter. rippleSound values 1 to 3 select a drop sound, and any other value means none.
     */
    int colorIndex, textureWidth=1024, textureHeight=1024, rippleSound;
    /**
     * Seeded with 0.02 but overwritten by render every frame, so scrollDuration uses the last
     * frame's time.
     */
    float deltaTime = 0.02f, touchDownX, itemQuantity, itemSize, itemSpeed, rippleSize;
    String itemType, filterQuality = "low", filterName = "none", soundMode, transitionMode;
    /**
     * iconIds holds the selected image ids, sorted by number. missingIcons holds the ids from 0 to
     * 7 that are not selected, or null when all eight are selected.
     */
    String[] iconIds = new String[]{"0"}, missingIcons = null;
    /**
     * Position in iconIds of the image on screen. currentIconId lets a new selection keep showing
     * the same image.
     */
    int currentIndex = 0;
    String currentIconId = "0";

    ImageSet images;
    SlideshowRenderer slideshow;
    TouchTrailEffect fog;
    ImageEffect iceFrame;
    Filter filter;
    WeatherEffect items;
    ParticleEffect particles;
    AssetManager assets;
    TextureLoader.TextureParameter textureParams;

    /**
     * Used only as a holder for the horizontal scroll offset. fling's moveTo actions animate its
     * x, and render advances them.
     */
    Actor scroller = new Actor();
    /**
     * Snap positions centred on 0, computed in layoutScene. Until then it holds three zeros.
     */
    int[] snapPoints = new int[3];
    boolean overflowing = true, needsLayout=false;

    /**
     * Starts at -1, so the first image change waits longer. render adds 0.0067 per frame, uses the
     * value clamped to 0..1 as the fade, and changes image once it passes 3.
     */
    float transitionProgress = -1, soundTimer = 0;
    Sound[] toneSounds;
    Sound windSound;
    Sound dropSound;
    /**
     * Set once the wind loop has started. layoutScene clears it so the loop can restart.
     */
    boolean soundPlayed = false;

    /**
     * This class never changes zoom from 1. It is used only to map touch points into render
     * coordinates.
     */
    float scrollStartX = 0.f, baseOffsetX = 0.f, baseOffsetY = 0.f,
            offsetX = 0.f, offsetY = 0.f, zoom = 1;

    // frame limiter
    private long lastFrameTime;

    /**
     * Kept so dispose can unregister the listener registered below.
     */
    SharedPreferences prefs;
    /**
     * Registers with the default shared preferences; dispose() unregisters, so the listener lives as
     * long as the scene.
     */
    WallpaperScene(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Sleeps whatever is left of sleepMS since the previous call ended, so consecutive frames are
     * at least sleepMS apart. For example, with 20 ms requested and 8 ms elapsed, it sleeps 12 ms.
     * If more than 20 ms has passed, it returns at once. On the first call lastFrameTime is 0, so
     * there is no sleep. The timestamp is taken after the sleep, so the next interval counts from
     * here.
     */
    private void limitFrameRate(long sleepMS)
    {
        long timeSinceEndOfFrame = System.currentTimeMillis() - lastFrameTime;
        if (sleepMS > timeSinceEndOfFrame)
        {
            try
            {
                Thread.sleep(sleepMS - timeSinceEndOfFrame);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Runs once on the GL thread before the first resize. When it returns early, no images, assets
     * or input processor are set up.
     */
    @Override
    public void create() {
        // Only set up the scene inside the expected package.
        if (context.getPackageName().length() != 27) {
            return;
        }
        // The length passed here is always 27, because any other length returned above.
        images = new ImageSet(context, context.getPackageName().length());
        // An empty key makes onSharedPreferenceChanged read every setting, so all fields are
        // filled before the first layout.
        onSharedPreferenceChanged(prefs, "");

        // Asset manager with nearest/linear texture filtering.
        assets = new AssetManager();
        textureParams = new TextureLoader.TextureParameter();
        textureParams.minFilter = Texture.TextureFilter.Nearest;
        textureParams.magFilter = Texture.TextureFilter.Linear;

        // Enable texturing and front-face culling.
        Gdx.gl.glEnable(GL20.GL_TEXTURE_2D);
        Gdx.gl.glEnable(GL20.GL_CULL_FACE);
        Gdx.gl.glCullFace(GL20.GL_FRONT);

        // Routes touch gestures to this class's GestureListener methods.
        Gdx.input.setInputProcessor(new GestureDetector(this));
    }

    /**
     * Rebuilds everything that depends on the screen size or the settings. resize calls it when
     * needsLayout is set. Images load first because the scroll bounds, filter size and item size
     * all read their measurements. Assets load with finishLoadingAsset, which blocks until each
     * asset is ready, so each effect can use its asset immediately.
     */
    public void layoutScene(int width, int height) {
        // Cancels any running snap animation and returns the offset to 0, so no scroll position
        // carries over from the old layout.
        scroller.clearActions();
        scroller.setPosition(0,0);

        images.load(textureDir, iconIds, textureExtension, zoom);
        images.markMissing(missingIcons);

        // Scroller
        if ((images.contentWidth - images.margin) <= width) {
            overflowing = false;
        } else {
            overflowing = true;
        }
        if (scrollEnabled && overflowing) {
            // Worked example: content minus margin is 3000 and width is 1080. The extra width is
            // 1920, pages is 1 + 1 = 2 and pageStep is 1920 / 4 = 480. This gives five points:
            // -960, -480, 0, 480, 960. The outer points equal half the extra width, which is pan's
            // bound. When scrolling is off, snapPoints keeps its previous value.
            int pages = 1 + (int) ((images.contentWidth - images.margin - width)/width);
            float penultimateWidth = images.contentWidth - images.margin - width;
            float pageStep = penultimateWidth / (2*pages);

            snapPoints = new int[2*pages + 1];
            for (int i=snapPoints.length-1; i>=0; i--) {
                snapPoints[i] = (int)((i - ((snapPoints.length - 1) / 2)) * pageStep);
            }
        }

        // ImageEffect render
        if (slideshow != null) {
            // Each layout creates a new renderer, so the old one is disposed first.
            slideshow.dispose();
        }
        // The flags are: more than one image (which enables transitions), tinting for a non-zero
        // colorIndex, and ripple.
        slideshow = new SlideshowRenderer(iconIds.length>1, colorIndex!=0, rippleEnabled);
        slideshow.setFrame(images.region(0));
        if (rippleEnabled) {
            slideshow.setParams(new float[]{
                    rippleSize
            });
        }
        slideshow.resize(images.viewWidth, images.viewHeight, transform);

        // Filter texture size depends on the quality setting
        if (images.contentHeight>images.viewHeight) {
            if (filterQuality.equals("high")) {
                textureWidth = (int) images.contentWidth;
                textureHeight = (int) images.contentHeight;
            } else {
                textureWidth = (int) (images.contentWidth / 2f);
                textureHeight = (int) (images.contentHeight / 2f);
            }
        } else {
            if (filterQuality.equals("high")) {
                textureWidth = images.viewWidth;
                textureHeight = images.viewHeight;
            } else {
                textureWidth = (int) (images.viewWidth / 2f);
                textureHeight = (int) (images.viewHeight / 2f);
            }
        }

        if (filterQuality.equals("high")) {
            if (Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) > 1024) {
                textureWidth = (int) images.contentWidth;
                textureHeight = (int) images.contentHeight;
            }
        } else {
            if (Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) > 1024) {
                textureWidth = images.viewWidth;
                textureHeight = images.viewHeight;
            }
        }

        if (filter != null) {
            filter.dispose();
        }
        if (!filterName.equals("none")) {
            // The filter is sized for the current image count, so it is rebuilt whenever the
            // selection changes.
            filter = new Filter(filterName, textureWidth, textureHeight, iconIds.length);
        } else {
            filter = null;
        }

        // items
        if (itemsEnabled) {
            // The texture reloads only when an item setting changed. Otherwise the existing items
            // object just gets the new parameters. An unknown itemType falls back to the light
            // texture path but is still passed to WeatherEffect.
            if (itemsChanged) {
                String itemPath = "item/light.png";
                String[] itemTypes = {"light", "star", "rain", "snow", "flower"};
                if (Arrays.asList(itemTypes).contains(itemType)) {
                    itemPath = "item/" + itemType + ".png";
                }
                assets.load(itemPath, Texture.class, textureParams);
                assets.finishLoadingAsset(itemPath);
                items = new WeatherEffect(itemType, zoom);
                if (itemType.equals("flower")) {
                    // Cuts the flower sheet into a 3x3 grid of 32-pixel cells, indexed
                    // column-major. For example, col 1 and row 2 give index 5, taken from x 32 and
                    // y 64.
                    TextureRegion[] flowerRegions = new TextureRegion[9];
                    for (int col=0; col<3; col++) {
                        for (int row = 0; row < 3; row++) {
                            flowerRegions[col * 3 + row] = new TextureRegion(assets.get(itemPath, Texture.class), col * 32, row * 32, 32, 32);
                        }
                    }
                    items.setRegions(flowerRegions);
                } else {
                    items.setTexture(assets.get(itemPath, Texture.class));
                }
                itemsChanged = false;
            }
            items.setParams(new float[]{
                    itemQuantity, itemSize, itemSpeed
            });
            // Items are sized to one image tile, not to the screen.
            items.resize((int)images.tileWidth, (int)images.tileHeight, null);
        } else {
            items = null;
        }

        // Background tone
        if (soundEnabled) {
            // The wind sound loads only once. On later layouts it is stopped, and render restarts
            // its loop 1.2 s later.
            soundPlayed = false;
            if (windSound != null) {
                windSound.stop();
            } else {
                assets.load("sound/w1.ogg", Sound.class);
                assets.finishLoadingAsset("sound/w1.ogg");
                windSound = assets.get("sound/w1.ogg", Sound.class);
            }
        } else if (windSound != null) {
            windSound.stop();
            windSound = null;
        }
        // Any mode other than "mute" loads the four tones t0 to t3. In "play" mode render plays
        // them on a timer, and in "tap" mode touchDown plays them.
        if (!soundMode.equals("mute")) {
            toneSounds = new Sound[4];
            for (int i=0; i<toneSounds.length; i++) {
                String path = "sound/t" + i + ".ogg";
                assets.load(path, Sound.class);
                assets.finishLoadingAsset(path);
                toneSounds[i] = assets.get(path, Sound.class);
            }
        } else {
            toneSounds = null;
        }
        if (rippleEnabled) {
            String soundFile = "";
            // For values outside 1 to 3, soundFile stays empty, so nothing loads and dropSound
            // stays null.
            switch (rippleSound) {
                case 1: soundFile = "sound/drop1.ogg"; break;
                case 2: soundFile = "sound/drop2.ogg"; break;
                case 3: soundFile = "sound/pan.ogg"; break;
                default: dropSound = null; break;
            }
            if (!soundFile.equals("")) {
                assets.load(soundFile, Sound.class);
                assets.finishLoadingAsset(soundFile);
                dropSound = assets.get(soundFile, Sound.class);
            }
        } else {
            dropSound = null;
        }

        // particle effect
        if (particles != null) {
            particles.dispose();
        }
        if (particlesEnabled) {
            particles = new ParticleEffect();
            particles.resize(width, height, null);
        } else {
            particles = null;
        }

        // Ice Frame
        if (iceFrameEnabled) {
            if (iceFrameChanged) {
                assets.load("item/ice.png", Texture.class, textureParams);
                assets.finishLoadingAsset("item/ice.png");
                iceFrame = new ImageEffect();
                iceFrame.setTexture(assets.get("item/ice.png", Texture.class));
                iceFrameChanged = false;
            }
            iceFrame.resize(0, 0, null);
        } else {
            // When the ice frame is disabled, both the effect and its texture are released. unload
            // can throw GdxRuntimeException for a path that is not loaded, and that exception is
            // swallowed.
            if (iceFrame != null) {
                iceFrame.dispose();
                iceFrame = null;
                try {
                    assets.unload("item/ice.png");
                } catch (GdxRuntimeException e) {
                    // ignore
                }
            }
        }

        // Fog
        if (fogEnabled) {
            if (fogChanged) {
                assets.load("item/foggy.png", Texture.class, textureParams);
                assets.finishLoadingAsset("item/foggy.png");
                fog = new TouchTrailEffect();
                fog.setTexture(assets.get("item/foggy.png", Texture.class));
                fogChanged = false;
            }
            // Fog is always given 1024x1024, whatever the screen size.
            fog.resize(1024, 1024, null);
        } else {
            if (fog != null) {
                fog.dispose();
                fog = null;
                try {
                    assets.unload("item/foggy.png");
                } catch (GdxRuntimeException e) {
                    // ignore
                }
            }
        }

    }

    // viewport resize; re-layout when the size or the settings changed
    @Override
    public void resize(int width, int height) {
        Gdx.gl.glViewport(0, 0, width, height);
        // The empty-key read also sets needsLayout, so the first resize always lays the scene out.
        if (firstResize) {
            onSharedPreferenceChanged(prefs, "");
            firstResize = false;
        }
        if (lastWidth!=width || lastHeight!=height) {
            needsLayout = true;
            lastWidth = width;
            lastHeight = height;
        }
        if (needsLayout) {
            needsLayout = false;
            layoutScene(width, height);
        }
    }

    // wallpaper scene render
    @Override
    public void render() {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // 20 ms caps rendering at about 50 frames a second.
        limitFrameRate(20);

        // update timer
        deltaTime = Gdx.graphics.getDeltaTime();

        // The non-short-circuit & gives the same result as && here. act runs the moveTo actions
        // queued by fling.
        if (scrollEnabled & overflowing) {
            scroller.act(deltaTime);
        }

        // Render image effect
        if (slideshow!=null) {
            if (images.ids.length > 1) {
                // At 20 ms per frame, the fade reaches 1 after about 150 frames (3 s). Progress
                // passes 3 after about 450 frames (9 s), and only then can the image change.
                transitionProgress += 0.0067f;
                // The image changes only when the next two images are loaded, so the new current
                // image already has a loaded successor.
                if (images.isLoaded((currentIndex + 1) % images.ids.length) &&
                        images.isLoaded((currentIndex + 2) % images.ids.length) &&
                        transitionProgress > 3) {
                    transitionProgress = 0;
                    currentIndex = (currentIndex + 1) % images.ids.length;

                    slideshow.setMultiple(transitionMode.equals("multiple"));
                }
                // Falls back to 0 when a smaller selection leaves the index out of range or the
                // current image is not loaded.
                if (currentIndex >= images.ids.length || !images.isLoaded(currentIndex)) {
                    currentIndex = 0;
                }
                // If the successor is not loaded yet, both frames are the same image, so the fade
                // shows no change.
                int nextIndex = currentIndex;
                if (images.isLoaded((currentIndex + 1) % images.ids.length)) {
                    nextIndex = (currentIndex + 1) % images.ids.length;
                }
                currentIconId = images.ids[currentIndex];

                if (!filterName.equals("none") && filter!=null) {
                    // apply filter
                    slideshow.setFrames(filter.apply(images.region(currentIndex), currentIndex),
                            filter.apply(images.region(nextIndex), nextIndex));
                } else {
                    slideshow.setFrames(images.region(currentIndex), images.region(nextIndex));
                }
                // Clamps to 0..1. For example, 2.5 becomes 1 and the starting -1 becomes 0.
                slideshow.setProgress(transitionProgress > 1 ? 1 : transitionProgress < 0 ? 0 : transitionProgress);
            } else {
                currentIconId = images.ids[0];
                transitionProgress = 0;
                if (!filterName.equals("none") && filter!=null) {
                    // apply filter
                    slideshow.setFrame(filter.apply(images.region(0), 0));
                } else {
                    slideshow.setFrame(images.region(0));
                }
                slideshow.setProgress(transitionProgress);
            }

            // colorIndex 0 leaves the frame untinted. Only index 6 passes true as the third
            // argument.
            if (colorIndex != 0) {
                slideshow.setTint(ColorPalette.palette(colorIndex, false, colorIndex == 6));
            }

            // The slideshow gets the scroll offset in tile units, while items below get the
            // negated x offset in pixels.
            slideshow.render((scroller.getX() + offsetX) /images.tileWidth, (scroller.getY() + offsetY)/images.tileHeight, deltaTime);
        }

        // items
        if (items !=null) {
            items.render(-scroller.getX() + offsetX, -scroller.getY() + offsetY, deltaTime);
        }

        // particles
        if (particles !=null) {
            // The layers are drawn after the slideshow in this order: particles, ice frame, fog.
            particles.render(0,0,deltaTime);
        }

        // iceFrame
        if (iceFrame !=null) {
            iceFrame.render(0,0,deltaTime);
        }

        // fog
        if (fog !=null) {
            fog.render(0,0, deltaTime);
        }

        // Tones and wind share soundTimer, so each resets the other's count. toneSounds has four
        // entries; the index comes from MathUtils.random(3).
        if (toneSounds!=null && soundMode.equals("play")) {
            // In "play" mode a random tone sounds each time the shared timer passes 5 s.
            soundTimer += deltaTime;
            if (soundTimer > 5) {
                soundTimer = 0;
                toneSounds[MathUtils.random(3)].play();
            }
        }

        // background sound
        if (windSound!=null && !soundPlayed) {
            // Counts up to 1.2 s once per layout, then starts the wind loop and stops counting.
            soundTimer += deltaTime;
            if (soundTimer > 1.2f) {
                soundTimer = 0;
                windSound.loop();
                soundPlayed = true;
            }
        }
    }

    @Override
    public void resume() {
        if (fog !=null) {
            fog.setProgress(0.618f);
        }
    }

    @Override
    public void dispose() {
        // Unregisters first, so no preference callback arrives while resources are being freed.
        if (prefs!=null)
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (dropSound!=null) {
            dropSound.dispose();
        }
        if (toneSounds != null) {
            for (Sound toneSound : toneSounds) {
                toneSound.dispose();
            }
        }
        if (windSound != null) {
            windSound.stop();
            windSound.dispose();
            soundPlayed = false;
        }
        if (images!=null) {
            images.dispose();
        }
        if (items !=null) {
            items.dispose();
        }
        if (fog !=null) {
            fog.dispose();
        }
        if (iceFrame !=null) {
            iceFrame.dispose();
        }
        if (filter!=null) {
            filter.dispose();
        }
        if (particles !=null) {
            particles.dispose();
        }
        if (slideshow !=null) {
            slideshow.dispose();
        }
        if (assets != null) {
            assets.dispose();
        }
    }

    // user interaction
    @Override
    public boolean longPress(float screenX, float screenY) {
        return false;
    }

    // user interaction
    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    // user interaction start
    @Override
    public boolean touchDown(float screenX, float screenY, int pointer, int button) {
        // touchDownX and scrollStartX are the reference pan measures from. Clearing actions stops
        // a running snap, so the drag starts where the animation stopped.
        touchDownX = screenX;

        if (scrollEnabled & overflowing) {
            scrollStartX = scroller.getX();
            scroller.clearActions();
        }

        // re-scale screen x/y according to the zoom of the render camera
        float renderX = Gdx.graphics.getWidth() * ((screenX / Gdx.graphics.getWidth() - 0.5f) / zoom + 0.5f);
        float renderY = Gdx.graphics.getHeight() * ((screenY / Gdx.graphics.getHeight() - 0.5f) / zoom + 0.5f);
        if (slideshow !=null) {
            slideshow.touchMoved(renderX, renderY);
        }
        if (items !=null) {
            items.touchMoved(screenX, screenY);
        }
        if (fog !=null) {
            fog.touchMoved(screenX, screenY);
        }
        // The drop sound plays on every touch, and a random tone plays too in "tap" mode.
        if (dropSound !=null) {
            dropSound.play();
        }
        if (toneSounds != null && soundMode.equals("tap")) {
            toneSounds[MathUtils.random(3)].play();
        }
        return false;
    }

    // user interaction end
    @Override
    public boolean tap(float screenX, float screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean pan(float screenX, float screenY, float deltaX, float deltaY) {
        if (scrollEnabled & overflowing) {
            // The scroller moves half the finger's travel. For example, a 200-pixel drag moves it
            // 100.
            float newOffsetX = scrollStartX + ((screenX - touchDownX)/2);
            // keep within the scroll bounds
            if (Math.abs(newOffsetX)<=(images.contentWidth - images.margin - Gdx.graphics.getWidth())/2) {
                scroller.setPosition(newOffsetX, 0);
            }
        }

        // re-scale screen x/y according to the zoom of the render camera
        float renderX = Gdx.graphics.getWidth() * ((screenX / Gdx.graphics.getWidth() - 0.5f) / zoom + 0.5f);
        float renderY = Gdx.graphics.getHeight() * ((screenY / Gdx.graphics.getHeight() - 0.5f) / zoom + 0.5f);
        if (slideshow !=null) {
            slideshow.touchMoved(renderX, renderY);
        }
        if (particles !=null) {
            particles.touchMoved(screenX, screenY);
        }
        if (fog !=null) {
            fog.touchMoved(screenX, screenY);
        }
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {

        if (scrollEnabled & overflowing) {

            // lastPoint becomes the highest index whose snap point lies below x. For example, with
            // points -960 to 960 and x = 100, lastPoint is 2 (value 0) and nextPoint is 3 (value
            // 480). At the right end, nextPoint stays equal to lastPoint.
            int lastPoint = 0;
            int nextPoint = 0;
            for (int i = 0; i < snapPoints.length; i++) {
                if (scroller.getX() > snapPoints[i]) {
                    lastPoint = i;
                }
            }
            nextPoint = lastPoint + 1;
            if (nextPoint >= snapPoints.length) { nextPoint=lastPoint; }

            // A fling faster than 1200 to the right goes to the next point and one faster to the
            // left goes back to lastPoint. A slower fling snaps to the nearer of the two.
            // snapPoints[1] - snapPoints[0] is pageStep. Layout always makes at least three
            // points, so index 1 exists.
            float maxVel = 1200;

            if (velocityX > maxVel) {
                // scroll next page
                scroller.addAction(Actions.moveTo(snapPoints[nextPoint], 0, scrollDuration(scroller.getX(), snapPoints[nextPoint], snapPoints[1]-snapPoints[0]), Interpolation.sineOut));
                return false;
            }

            if (velocityX < -maxVel) {
                // scroll back
                scroller.addAction(Actions.moveTo(snapPoints[lastPoint], 0, scrollDuration(scroller.getX(), snapPoints[lastPoint], snapPoints[1]-snapPoints[0]), Interpolation.sineOut));
                return false;
            }

            // find nearest point
            if (Math.abs(scroller.getX()-snapPoints[lastPoint]) >= Math.abs(scroller.getX()-snapPoints[nextPoint])) {
                lastPoint = nextPoint;
            }

            // snap to the nearest point
            scroller.addAction(Actions.moveTo(snapPoints[lastPoint], 0, scrollDuration(scroller.getX(), snapPoints[lastPoint], snapPoints[1]-snapPoints[0]), Interpolation.sineOut));

        }

        return false;
    }

    /**
     * The duration is proportional to the distance in steps. With deltaTime 0.02, a distance of 375
     * and a step of 375, it is 0.6 s. A zero step returns 0, so the division never happens.
     */
    private float scrollDuration(float current, int target, int step) {
        if (step==0) {
            return 0;
        }
        return deltaTime * 30 * Math.abs(current - target) / step;
    }

    @Override
    public void pause() {
    }

    @Override
    public boolean panStop(float screenX, float screenY, int pointer, int button) {
        return false;
    }

    @Override
    public void pinchStop() {
    }

    /**
     * Every change sets needsLayout, but the layout only happens on the next resize, which clears
     * it. An empty key re-reads every setting.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        needsLayout = true;

        if (key.equals("") || key.equals("settings_scroll_key")) {
            scrollEnabled = sharedPreferences.getBoolean("settings_scroll_key", true);
        }

        if (key.equals("") || key.equals("settings_ripple_key")) {
            rippleEnabled = sharedPreferences.getBoolean("settings_ripple_key", true);
        }

        // While ripple is enabled, its size and sound are re-read on every call, not only for
        // their own keys. Strings that are not numbers fall back to 30 and 0.
        if (rippleEnabled) {
            try {
                rippleSize = Float.parseFloat(sharedPreferences.getString("settings_ripple_size_key", "30"));
            } catch (NumberFormatException e) {
                rippleSize = 30;
            }

            try {
                rippleSound = Integer.parseInt(sharedPreferences.getString("settings_ripple_sound_select", "0"));
            } catch (NumberFormatException e) {
                rippleSound = 0;
            }
        }

        // A change of item type also sets itemsChanged, so layoutScene loads the new texture.
        if (key.equals("") || key.equals("settings_items_key") ||
                key.equals("settings_items_type")) {
            itemsEnabled = sharedPreferences.getBoolean("settings_items_key", false);
            itemsChanged = true;
        }

        // While items are enabled, their quantity, size and speed are re-read on every call.
        // Strings that are not numbers fall back to 200, 1 and 1.
        if (itemsEnabled) {
            try {
                itemType = sharedPreferences.getString("settings_items_type", "flower");
            } catch (NumberFormatException e) {
                itemType = "flower";
            }

            try {
                itemQuantity = Float.parseFloat(sharedPreferences.getString("settings_items_quantity", "200"));
            } catch (NumberFormatException e) {
                itemQuantity = 200;
            }

            try {
                itemSize = Float.parseFloat(sharedPreferences.getString("settings_items_size", "1.0"));
            } catch (NumberFormatException e) {
                itemSize = 1;
            }

            try {
                itemSpeed = Float.parseFloat(sharedPreferences.getString("settings_items_speed", "1.0"));
            } catch (NumberFormatException e) {
                itemSpeed = 1;
            }
        }

        if (key.equals("") || key.equals("settings_particle_key")) {
            particlesEnabled = sharedPreferences.getBoolean("settings_particle_key", true);
        }

        if (key.equals("") || key.equals("settings_sound_key")) {
            soundEnabled = sharedPreferences.getBoolean("settings_sound_key", false);
        }

        // Setting fogChanged or iceFrameChanged makes layoutScene reload that texture even if the
        // setting was already on.
        if (key.equals("") || key.equals("settings_fg_key")) {
            fogEnabled = sharedPreferences.getBoolean("settings_fg_key", false);
            fogChanged = true;
        }

        if (key.equals("") || key.equals("settings_ice_frame_key")) {
            iceFrameEnabled = sharedPreferences.getBoolean("settings_ice_frame_key", false);
            iceFrameChanged = true;
        }

        if (key.equals("") || key.equals("settings_color_select_key")) {
            try {
                colorIndex = Integer.parseInt(sharedPreferences.getString("settings_color_select_key", "0"));
            } catch (NumberFormatException e) {
                colorIndex = 0;
            }
        }

        if (key.equals("") || key.equals("settings_sound_select")) {
            try {
                soundMode = sharedPreferences.getString("settings_sound_select", "mute");
            } catch (NumberFormatException e) {
                soundMode = "mute";
            }
        }

        if (key.equals("") || key.equals("settings_custom_key")) {
            customEnabled = sharedPreferences.getBoolean("settings_custom_key", false);
        }

        if (key.equals("") || key.equals("settings_slideshow_select")) {
            try {
                transitionMode = sharedPreferences.getString("settings_slideshow_select", "fade");
            } catch (NumberFormatException e) {
                transitionMode = "fade";
            }
        }

        if (key.equals("") || key.equals("settings_filter_hd_select")) {
            try {
                filterQuality = sharedPreferences.getString("settings_filter_hd_select", "low");
            } catch (NumberFormatException e) {
                filterQuality = "low";
            }
        }

        if (key.equals("") || key.equals("settings_filters_select")) {
            filterName = sharedPreferences.getString("settings_filters_select", "none");
        }

        if (key.equals("") || key.equals("settings_bg_iconselect_key")) {
            int iconCount = 8;
            // The setting is a comma-separated id list. An empty string splits into one empty
            // element.
            iconIds = sharedPreferences.getString("settings_bg_iconselect_key","").split(",");
            // Sorts by the number formed from each string's digits, so "10" comes after "9". A
            // string with no digits counts as 0.
            Arrays.sort(iconIds, new Comparator<String>() {
                @Override
                public int compare(String object1, String object2) {
                    return compareNumbers(object1, object2);
                }

                public int compareNumbers(String number1, String number2){
                    return numberOf(number1)-numberOf(number2);
                }

                int numberOf(String element){
                    String digits = element.replaceAll("\\D", "");
                    return digits.isEmpty() ? 0 : Integer.parseInt(digits);
                }
            });

            // Falls back to all eight ids when the list is empty, has more than eight entries, or
            // its largest id, which is last after sorting, is 8 or more. For example, "3,9" gives
            // ids 0 to 7.
            if (iconIds[0].equals("") || iconIds.length > iconCount || Integer.parseInt(iconIds[iconIds.length-1]) >= iconCount) {
                // default: all icons 0..(iconCount - 1)
                iconIds = new String[iconCount];
                for (int i=0; i<iconCount; i++) {
                    iconIds[i] = Integer.toString(i);
                }
            }

            // For example, a selection of 1 and 4 gives missing ids 0, 2, 3, 5, 6 and 7.
            if (iconIds.length < iconCount) {
                String[] fullIconIds = new String[iconCount];
                for (int i = 0; i < iconCount; i++) {
                    fullIconIds[i] = Integer.toString(i);
                }
                missingIcons = difference(iconIds, fullIconIds);
            } else {
                missingIcons = null;
            }

            // keep showing the current icon if it is still selected
            currentIndex = 0;
            for (int i=0; i<iconIds.length; i++) {
                if (currentIconId.equals(iconIds[i])) {
                    currentIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Returns the entries of fill, without duplicates and in their original order, that do not
     * appear in remove. For example, fill 0 to 3 with remove {1, 3} gives {0, 2}. Removing
     * duplicates first matters because list.remove deletes only the first match.
     */
    public String[] difference(String[] remove, String[] fill) {
        // fill all values from original list
        ArrayList<String> list = new ArrayList<String>();
        for(String s: fill) {
            if (!list.contains(s)) {
                list.add(s);
            }
        }
        // remove values not needed (remove.length can be 0)
        for(String s: remove) {
            if(list.contains(s)) {
                list.remove(s);
            }
        }

        // convert list<String> to String[]
        return list.toArray(new String[0]);
    }
}
