package com.ixvaro.effect;

import com.badlogic.gdx.math.Matrix4;

/**
 * One layer of the wallpaper: laid out for a size (and an optional transform), drawn every frame
 * with two position values and the frame delta, and told where the finger moves.
 */
public interface Effect {

    void resize(int width, int height, Matrix4 transform);

    /**
     * SlideshowRenderer takes the two position values as offsets of the visible part.
     */
    void render(float centerX, float centerY, float delta);

    void touchMoved(float x, float y);
}
