package com.ixvaro.graphics;

import com.badlogic.gdx.graphics.Color;

/**
 * The tint colours of settings_color_select_key: 0 none (white), 1 warm, 2 cool, 3 green, 4 rose,
 * 5 violet, 6 grey. The alpha tells how much of the image's own colours stays (0 = grey).
 */
public class ColorPalette {

    static final Color[] COLORS = {
            new Color(1f, 1f, 1f, 1f),
            new Color(1f, 0.85f, 0.7f, 1f),
            new Color(0.7f, 0.85f, 1f, 1f),
            new Color(0.75f, 1f, 0.75f, 1f),
            new Color(1f, 0.75f, 0.85f, 1f),
            new Color(0.85f, 0.75f, 1f, 1f),
            new Color(1f, 1f, 1f, 1f),
    };

    /**
     * dark dims the colour; grey drops the image's own colours. An index past the list gives no
     * tint.
     */
    public static Color palette(int index, boolean dark, boolean grey) {
        // The colour is copied so callers never change COLORS. A negative index throws.
        Color color = new Color(index < COLORS.length ? COLORS[index] : COLORS[0]);
        if (dark) {
            // Only rgb dims. Example: warm (1, 0.85, 0.7) becomes (0.6, 0.51, 0.42), and alpha
            // keeps its meaning.
            color.mul(0.6f, 0.6f, 0.6f, 1f);
        }
        if (grey) {
            // Alpha 0 makes the shader keep only the grey of the image before the tint multiplies
            // it.
            color.a = 0f;
        }
        return color;
    }
}
