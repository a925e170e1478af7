/*
 * Keeps a list of short-lived dots: touchMoved adds a burst at the finger, render moves them, ages
 * them, drops the expired ones and draws the rest with fading alpha. resize must run before
 * render, because it creates the batch and the dot texture and sets the projection. Positions are
 * kept in pixels with y up, matching that projection.
 */
package com.ixvaro.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Small glowing dots that spring from where the finger moves, drift outward and fade out over
 * about a second.
 */
public class ParticleEffect implements Disposable, Effect {

    /**
     * The number of dots added per touchMoved call, so two move events add eight.
     */
    static final int PER_TOUCH = 4;
    /**
     * A dot's starting life, which is also the divisor of its alpha fade.
     */
    static final float LIFE = 1f;

    /** x, y (screen pixels, y up), dx, dy (pixels per second), life left in seconds. */
    ArrayList<float[]> particles = new ArrayList<>();
    SpriteBatch batch;
    Texture dot;
    float size;

    @Override
    public void resize(int width, int height, Matrix4 transform) {
        // The batch and texture are made on the first resize only; later resizes reuse them.
        if (batch == null) {
            batch = new SpriteBatch();
            Pixmap pixmap = new Pixmap(16, 16, Pixmap.Format.RGBA8888);
            pixmap.setColor(1f, 1f, 1f, 1f);
            pixmap.fillCircle(8, 8, 7);
            dot = new Texture(pixmap);
            pixmap.dispose();
        }
        // The dot size is 1% of the longer side, e.g. 19.2 px on a 1080 x 1920 screen.
        size = Math.max(width, height) * 0.01f;
        batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        // Dots placed for the old size are dropped.
        particles.clear();
    }

    @Override
    public void render(float centerX, float centerY, float delta) {
        // Movement and ageing happen before drawing, so a dot whose life reaches zero this frame
        // is never drawn with alpha at or below zero.
        Iterator<float[]> it = particles.iterator();
        while (it.hasNext()) {
            float[] p = it.next();
            p[0] += p[2] * delta;
            p[1] += p[3] * delta;
            p[4] -= delta;
            if (p[4] <= 0) {
                it.remove();
            }
        }
        batch.begin();
        for (float[] p : particles) {
            // The fade is linear, so a dot with 0.5 s left is drawn at half alpha.
            batch.setColor(1f, 1f, 1f, p[4] / LIFE);
            batch.draw(dot, p[0] - size / 2, p[1] - size / 2, size, size);
        }
        // Resets the colour so later draws with this batch are not faded.
        batch.setColor(1f, 1f, 1f, 1f);
        batch.end();
    }

    /** Screen coordinates, y down as touches arrive. */
    @Override
    public void touchMoved(float x, float y) {
        for (int i = 0; i < PER_TOUCH; i++) {
            float angle = MathUtils.random(MathUtils.PI2);
            // Speed is scaled by screen density, so the spread covers a similar physical distance
            // on any screen.
            float speed = MathUtils.random(20f, 80f) * Gdx.graphics.getDensity();
            particles.add(new float[]{x, Gdx.graphics.getHeight() - y,
                    MathUtils.cos(angle) * speed, MathUtils.sin(angle) * speed, LIFE});
        }
    }

    @Override
    public void dispose() {
        if (batch != null) {
            batch.dispose();
            dot.dispose();
        }
    }
}
