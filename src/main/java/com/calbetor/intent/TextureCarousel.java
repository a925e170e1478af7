/*
 * Draws one texture that is larger than the screen, pans it sideways with drag and fling gestures
 * that settle on evenly spaced snap points, and nudges it with smoothed accelerometer tilt. create
 * loads the texture from the static path, or a blank 256x256 one when the path is empty. resize
 * reloads the texture after a path change and rebuilds the layout whenever the path or the view
 * size changes. recalculateLayout fills the shared fields (content size, margins, snap points,
 * renderer, effect) that render and the gesture callbacks read, so they do little until it has
 * run. Each frame is throttled to about 20 ms, advances the scroller's queued moves and passes the
 * scroll plus tilt offset to the renderer.
 */
package com.calbetor.intent;

import android.opengl.GLES20;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ixvaro.effect.Effect;
import com.ixvaro.effect.ParticleEffect;
import com.ixvaro.effect.SlideshowRenderer;

public class TextureCarousel implements ApplicationListener, GestureDetector.GestureListener {

    /**
     * Half of the extra size added by the scale factor. It is the range of the tilt offset and is
     * taken off the scrollable width.
     */
    float marginX, marginY;
    /**
     * Texture size scaled to cover the screen with its aspect ratio kept; render divides the
     * scroll position by it.
     */
    float contentWidth, contentHeight;

    /**
     * Screen x of the latest touch-down; pan measures drag distance from it.
     */
    float touchDownX;
    int viewWidth, viewHeight;

    Matrix4 transform = new Matrix4();
    Actor scroller = new Actor();
    /**
     * Scroll x positions the scroller settles on, ascending and centred on 0; rebuilt only when
     * snapping is enabled.
     */
    int[] snapPoints = new int[3];
    /**
     * Set when the texture or the view size changed, so resize rebuilds the layout once.
     */
    boolean dirty = false;
    boolean snapEnabled;
    boolean tiltEnabled;
    boolean effectEnabled;
    float effectRadius;
    Texture texture;
    Effect effect;
    SlideshowRenderer renderer;
    /**
     * Seconds taken by the last frame; computeScrollDuration also reads it, so animation lengths
     * follow the frame rate.
     */
    float deltaTime = 0.02F;
    /**
     * Scroller x when the current touch began; pan offsets the drag from it.
     */
    float dragStartX = 0F;

    float smoothedTiltX = 0f, smoothedTiltY = 0f;
    float offsetX = 0F;
    float offsetY = 0F;
    float scale = 1f;
    /**
     * Static, so the path and the change flag are shared by every instance; an empty path means a
     * blank 256x256 texture.
     */
    public static String texturePath = "";
    public static boolean sourceChanged = false;
    /**
     * Wall-clock ms at which throttle last returned; it starts at 0, so the first frame never
     * sleeps.
     */
    private long lastFrameTime;

    /**
     * Only records the path; the texture is swapped on the next resize, which checks
     * sourceChanged.
     */
    public void setTexturePath(String newPath) {
        texturePath = newPath;
        sourceChanged = true;
    }

    @Override
    public void create() {
        // An empty path gives a blank 256x256 RGB565 texture built from a throwaway pixmap.
        if (texturePath.equals("")) {
            Pixmap pixmap = new Pixmap(256, 256, Pixmap.Format.RGB565);
            texture = new Texture(pixmap);
            pixmap.dispose();
        } else {
            texture = new Texture(Gdx.files.internal(texturePath));
        }

        Gdx.gl.glEnable(GLES20.GL_TEXTURE_2D);
        Gdx.gl.glEnable(GLES20.GL_CULL_FACE);
        Gdx.gl.glCullFace(GLES20.GL_FRONT);
        // The detector routes gestures to this class's GestureListener methods.
        Gdx.input.setInputProcessor(new GestureDetector(this));

    }

    // sleeps out the rest of the interval since the previous frame
    private void throttle(long wait) {
        // Example: with wait 20 and 12 ms elapsed it sleeps 8 ms; with 25 ms elapsed it does not
        // sleep.
        long elapsedTime = System.currentTimeMillis() - lastFrameTime;

        try {
            if (wait > elapsedTime)
                Thread.sleep(wait - elapsedTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stamped after the sleep, so the next interval is measured from the end of this one.
        lastFrameTime = System.currentTimeMillis();
    }

    @Override
    public void resize(int width, int height) {
        Gdx.gl.glViewport(0, 0, width, height);
        // Disposes the old texture before loading the new path; an unreadable file falls back to
        // the blank texture instead of throwing.
        if (sourceChanged) {
            dirty = true;
            if (texture != null) {
                texture.dispose();
            }
            if (texturePath.equals("")) {
                Pixmap pixmap = new Pixmap(256, 256, Pixmap.Format.RGB565);
                texture = new Texture(pixmap);
                pixmap.dispose();
            } else {
                try {
                    texture = new Texture(Gdx.files.internal(texturePath));
                } catch (GdxRuntimeException e) {
                    Pixmap pixmap = new Pixmap(256, 256, Pixmap.Format.RGB565);
                    texture = new Texture(pixmap);
                    pixmap.dispose();
                }
            }

            sourceChanged = false;
        }

        // A size change also forces a rebuild, because the content size and the snap points depend
        // on the screen size.
        if (viewWidth != width || viewHeight != height) {
            dirty = true;
            viewWidth = width;
            viewHeight = height;
        }

        if (dirty) {
            recalculateLayout(width, height);
            dirty = false;
        }
    }

    @Override
    public void render() {

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Keeps frames at least 20 ms apart before deltaTime is read.
        throttle(20);

        deltaTime = Gdx.graphics.getDeltaTime();

        if (snapEnabled) {
            // Advances any snap move that fling queued on the scroller.
            scroller.act(deltaTime);
        }

        if (tiltEnabled) {
            updateTilt();
        }

        // Scroll plus tilt offset is passed as a fraction of the content size; e.g. x 100 with
        // contentWidth 2000 gives 0.05.
        if (renderer != null) {
            renderer.render(
                    (scroller.getX() + offsetX) / contentWidth,
                    (scroller.getY() + offsetY) / contentHeight, deltaTime);
        }

        if (effect != null) {
            effect.render(0, 0, deltaTime);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        if (texture != null)
            texture.dispose();
    }

    @Override
    public void pinchStop() {
    }

    /**
     * Resets scrolling to 0 and turns on snapping, tilt and the effect with a 1.15 scale. Snapping
     * is switched off again when the content, less its margin, is no wider than the view.
     */
    public void recalculateLayout(int width, int height) {
        scroller.clearActions();
        scroller.setPosition(0, 0);

        snapEnabled = true;
        tiltEnabled = true;
        effectEnabled = true;
        scale = 1.15f;
        float s = scale;
        // Diagonal matrix that scales x and y by s, with a z scale of 0 and w of 1.
        float[] matrix = {s, 0, 0, 0, 0, s, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
        transform.set(matrix);
        effectRadius = 30;

        contentWidth = coverWidth(texture.getWidth(), texture.getHeight());
        contentHeight = coverHeight(texture.getWidth(), texture.getHeight());

        // Example: contentWidth 2000 and scale 1.15 give marginX 2000 * 0.15 * 0.5 = 150.
        marginX = contentWidth * (scale - 1) * 0.5f;
        marginY = contentHeight * (scale - 1) * 0.5f;

        if (contentWidth - marginX <= width) {
            snapEnabled = false;
        }

        if (snapEnabled) {
            // Example: contentWidth 2000, marginX 150 and width 1080 leave 770 spare. 770 / 1080
            // truncates to 0, then +1 and *2 give 2 intervals of 385, so the points are -385, 0
            // and 385.
            int snapInterval = (int) ((contentWidth - marginX - width) / width) + 1;
            snapInterval *= 2;
            float totalMarginWidth = contentWidth - marginX - width;
            float spacing = totalMarginWidth / snapInterval;

            snapPoints = new int[snapInterval + 1];

            // snap points are spread symmetrically around the centre position
            for (int index = snapPoints.length - 1; index >= 0; index--) {
                // snapInterval is always even, so (length - 1) / 2 divides exactly and the middle
                // point is 0. The outer points sit at plus or minus half the spare width, the same
                // bound pan enforces.
                snapPoints[index] = (int) (spacing * (index - (snapPoints.length - 1) / 2));
            }
        }

        // A new renderer and effect are built on every rebuild, sized to the texture's own pixels
        // with the scale transform.
        renderer = new SlideshowRenderer(false, false, true);
        renderer.setFrame(new TextureRegion(texture));
        renderer.setParams(new float[]{effectRadius});
        renderer.resize(texture.getWidth(),
                texture.getHeight(), transform);

        if (effectEnabled) {
            effect = new ParticleEffect();
            effect.resize(width, height, null);
        } else
            effect = null;
    }

    @Override
    public boolean longPress(float startX, float startY) {
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean tap(float screenX, float screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean panStop(float screenX, float screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDown(float downX, float downY, int pointer, int button) {
        // Stopping the scroller's queued move and saving its x lets a drag carry on from wherever
        // a fling left it.
        touchDownX = downX;

        if (snapEnabled) {
            dragStartX = scroller.getX();
            scroller.clearActions();
        }

        // Undoes the centred scale to find the texture point under the finger; e.g. x at 90% of
        // the width gives (0.9 - 0.5) / 1.15 + 0.5 ≈ 0.848.
        float texCoordX = (downX / Gdx.graphics.getWidth() - 0.5f) / scale + 0.5f;
        float texCoordY = (downY / Gdx.graphics.getHeight() - 0.5f) / scale + 0.5f;

        if (renderer != null)
            renderer.touchMoved(texCoordX * Gdx.graphics.getWidth(), texCoordY * Gdx.graphics.getHeight());

        return false;
    }

    @Override
    public boolean pan(float newX, float newY, float deltaX, float deltaY) {

        if (snapEnabled) {
            // Content moves half as far as the finger; e.g. a 200 px drag from dragStartX 0 gives
            // 100.
            float newPosition = dragStartX + (newX - touchDownX) / 2;
            // A position beyond half the spare width is ignored rather than clamped, so the
            // scroller stays at its last valid x.
            if (Math.abs(newPosition) <= (contentWidth - marginX - Gdx.graphics.getWidth()) / 2)
                scroller.setPosition(newPosition, 0);
        }

        float texCoordX = (newX / Gdx.graphics.getWidth() - 0.5f) / scale + 0.5f;
        float texCoordY = (newY / Gdx.graphics.getHeight() - 0.5f) / scale + 0.5f;

        if (renderer != null)
            renderer.touchMoved(texCoordX * Gdx.graphics.getWidth(), texCoordY * Gdx.graphics.getHeight());

        // The effect gets raw screen coordinates, unlike the renderer's rescaled ones.
        if (effect != null) {
            effect.touchMoved(newX, newY);
        }

        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        if (snapEnabled) {
            int nextIndex = 0;
            int lastIndex = 0;
            // lastIndex ends on the last snap point left of the current position, or 0 if there is
            // none. nextIndex is the one after it, held at the last index.
            for (int index = 0; index < snapPoints.length; index++) {
                if (scroller.getX() > snapPoints[index]) {
                    lastIndex = index;
                }
            }

            nextIndex = lastIndex + 1;
            if (nextIndex >= snapPoints.length) {
                nextIndex = lastIndex;
            }

            // Above 1200 px/s the scroller moves to nextIndex, below -1200 to lastIndex. With
            // points -385, 0, 385 and x 100, lastIndex is 1, so a right fling goes to 385 and a
            // left one to 0. There are at least three points when snapping is on, so [1] - [0] is
            // the spacing.
            if (velocityX > 1200F) {
                scroller.addAction(Actions.moveTo(snapPoints[nextIndex], 0.0f,
                        computeScrollDuration(scroller.getX(), snapPoints[nextIndex], snapPoints[1] - snapPoints[0]),
                        Interpolation.sineOut));

                return false;
            }

            if (velocityX < -1200F) {
                scroller.addAction(Actions.moveTo(snapPoints[lastIndex], 0.0f,
                        computeScrollDuration(scroller.getX(), snapPoints[lastIndex], snapPoints[1] - snapPoints[0]),
                        Interpolation.sineOut));

                return false;
            }

            // Slower flings settle on the nearer of the two neighbours; a tie picks nextIndex.
            int nearestSnap = 0;
            if (Math.abs(scroller.getX() - snapPoints[lastIndex]) <
                    Math.abs(scroller.getX() - snapPoints[nextIndex])) {
                nearestSnap = snapPoints[lastIndex];
            } else {
                nearestSnap = snapPoints[nextIndex];
            }

            scroller.addAction(Actions.moveTo(nearestSnap, 0.0f,
                    computeScrollDuration(scroller.getX(), nearestSnap, snapPoints[1] - snapPoints[0]), Interpolation.sineOut));
        }

        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    /**
     * Allows 30 frames of the current deltaTime per full spacing travelled; e.g. deltaTime 0.02
     * over one spacing gives 0.6 s. Zero spacing returns 0 instead of dividing by zero.
     */
    private float computeScrollDuration(float currentPosition, int targetPoint, int pointSpacing) {
        if (pointSpacing == 0) {
            return 0.0f;
        }
        return deltaTime * 30 * Math.abs(currentPosition - targetPoint) / pointSpacing;
    }

    /**
     * Low-pass filters the accelerometer (90% old, 10% new) and maps it into the margins; e.g. a
     * smoothed reading of 5 gives offsetX = marginX * 0.5.
     */
    private void updateTilt() {
        smoothedTiltX = 0.9f * smoothedTiltX + 0.1f * Gdx.input.getAccelerometerX();
        smoothedTiltY = 0.9f * smoothedTiltY + 0.1f * Gdx.input.getAccelerometerY();

        // the tilt axes swap between portrait and landscape
        if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight()) {
            offsetX = marginX * smoothedTiltX * 0.1f;
            // Vertical offset grows as the other axis's reading falls: a reading of ±10 gives 0,
            // and 0 gives marginY.
            offsetY = marginY * (10f - Math.abs(smoothedTiltY)) * 0.1f;
        } else {
            offsetX = marginX * smoothedTiltY * 0.1f;
            offsetY = marginY * (10f - Math.abs(smoothedTiltX)) * 0.1f;
        }
    }

    /**
     * Uses the larger screen-to-texture ratio so the texture covers the screen; e.g. a 1080x1920
     * screen and a 1000x1000 texture give ratios 1.08 and 1.92, so the width is 1920.
     */
    private float coverWidth(int sourceWidth, int sourceHeight) {
        float widthRatio = (float) Gdx.graphics.getWidth() / sourceWidth;
        float heightRatio = (float) Gdx.graphics.getHeight() / sourceHeight;
        if (widthRatio > heightRatio) {
            return widthRatio * sourceWidth;
        }
        return heightRatio * sourceWidth;
    }

    /**
     * Applies the same larger ratio to the height, so the pair keep the texture's aspect ratio.
     */
    private float coverHeight(int sourceWidth, int sourceHeight) {
        float widthRatio = (float) Gdx.graphics.getWidth() / sourceWidth;
        float heightRatio = (float) Gdx.graphics.getHeight() / sourceHeight;
        if (widthRatio > heightRatio) {
            return widthRatio * sourceHeight;
        }
        return heightRatio * sourceHeight;
    }
}
