/*
 * Draws one texture as a full-screen background through its own SpriteBatch, turned on its side
 * when the screen is landscape. setTexture must run before resize and render, since both use the
 * Image it creates; resize fits that Image and sets the batch to screen-pixel coordinates, and
 * render draws it.
 */
package com.ixvaro.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;

public class ImageEffect implements Disposable, Effect {

    Image sprite;
    SpriteBatch batch = new SpriteBatch();

    public void setTexture(Texture texture) {
        // Each call replaces the Image, so resize must run again afterwards to size and place the
        // new one.
        sprite = new Image(texture);
    }

    @Override
    public void resize(int width, int height, Matrix4 transform) {
        float shortSide = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        float longSide = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // The image is always sized portrait, short side wide and long side tall; e.g. on
        // 1920×1080 it is 1080×1920, and placed at (0,1080) and turned -90° about its bottom-left
        // origin it covers 0..1920 by 0..1080.
        sprite.setWidth(shortSide);
        sprite.setHeight(longSide);
        if (Gdx.graphics.getHeight() > Gdx.graphics.getWidth()) {
            sprite.setPosition(0, 0);
            sprite.setRotation(0);
        } else {
            // landscape: turn the portrait-sized image onto its side
            sprite.setPosition(0, Gdx.graphics.getHeight());
            sprite.setRotation(-90);
        }
        Matrix4 projection = batch.getProjectionMatrix();
        projection.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void render(float centerX, float centerY, float delta) {

        batch.begin();
        sprite.draw(batch, 1);
        batch.end();
    }

    @Override
    public void dispose() {
        // Only the batch is released; the texture given to setTexture is not disposed here.
        if (batch != null) {
            batch.dispose();
        }
    }

    @Override
    public void touchMoved(float x, float y) {
    }
}
