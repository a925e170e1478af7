/*
 * Builds the colour-swap shader for the named filter once, then renders each image index into its
 * own frame buffer and hands out the buffer's texture as the filtered image. The three arrays are
 * parallel by index and only exist when a shader was made. While the source texture stays the
 * same, apply returns the cached result. Callers must call apply on the GL thread, and each index
 * must be below the count given at construction.
 */
package com.ixvaro.effect;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

/**
 * A colour filter by name ("gray", "sepia", "invert"): apply draws an image through it into a
 * width x height buffer, one buffer per image index, drawn again only when that index gets another
 * image. Any other name ("none") gives the images back unchanged.
 */
public class Filter implements Disposable {

    /**
     * One vertex stage is shared by all filter names; it only forwards colour and texture
     * coordinate, so the colour formula alone differs between filters.
     */
    static final String VERTEX = """
            attribute vec4 a_position;
            attribute vec4 a_color;
            attribute vec2 a_texCoord0;
            uniform mat4 u_projTrans;
            varying vec4 v_color;
            varying vec2 v_texCoords;
            void main() {
               v_color = a_color;
               v_texCoords = a_texCoord0;
               gl_Position = u_projTrans * a_position;
            }""";

    int width, height;
    ShaderProgram shader;
    SpriteBatch batch;
    FrameBuffer[] buffers;
    Texture[] sources;
    TextureRegion[] outputs;

    /**
     * count sizes the per-index arrays. An unknown name returns before any GL object exists, and
     * the null shader then turns apply and dispose into no-ops.
     */
    public Filter(String name, int width, int height, int count) {
        this.width = width;
        this.height = height;
        String colour;
        switch (name) {
            case "gray":
                // Weighted luma, so pure red (1, 0, 0) becomes grey 0.299.
                colour = "vec3(dot(c.rgb, vec3(0.299, 0.587, 0.114)))";
                break;
            case "sepia":
                // White gives 1.351, 1.203, 0.937, so red and green go past 1 and are stored as 1
                // in the 8-bit buffer.
                colour = "vec3(dot(c.rgb, vec3(0.393, 0.769, 0.189)), dot(c.rgb, vec3(0.349, 0.686, 0.168)), dot(c.rgb, vec3(0.272, 0.534, 0.131)))";
                break;
            case "invert":
                colour = "vec3(1.0) - c.rgb";
                break;
            default:
                return;
        }
        // This is a static libGDX switch, so it also holds for every shader program made after
        // this one.
        ShaderProgram.pedantic = false;
        shader = new ShaderProgram(VERTEX, """
                precision mediump float;
                varying vec4 v_color;
                varying vec2 v_texCoords;
                uniform sampler2D u_texture;
                void main() {
                   vec4 c = v_color * texture2D(u_texture, v_texCoords);
                   gl_FragColor = vec4(""" + colour + ", c.a);\n}");
        // The batch holds only one sprite because each redraw draws a single region.
        batch = new SpriteBatch(1, shader);
        // Maps batch coordinates one-to-one onto the buffer's pixels, so the draw below fills the
        // whole width x height buffer.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        buffers = new FrameBuffer[count];
        sources = new Texture[count];
        outputs = new TextureRegion[count];
    }

    public TextureRegion apply(TextureRegion region, int index) {
        if (shader == null) {
            return region;
        }
        // An index is redrawn on its first use, or when its region comes from a different texture
        // than the one recorded last time.
        if (outputs[index] == null || sources[index] != region.getTexture()) {
            if (buffers[index] == null) {
                // Each buffer is made lazily, once per index, and reused by later redraws of that
                // index.
                buffers[index] = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
            }
            buffers[index].begin();
            batch.begin();
            batch.draw(region, 0, 0, width, height);
            batch.end();
            buffers[index].end();
            sources[index] = region.getTexture();
            // A frame buffer's texture is upside down.
            outputs[index] = new TextureRegion(buffers[index].getColorBufferTexture());
            outputs[index].flip(false, true);
        }
        return outputs[index];
    }

    @Override
    public void dispose() {
        if (shader == null) {
            return;
        }
        // Only objects made here are freed; the source textures recorded in sources are left
        // alone.
        batch.dispose();
        shader.dispose();
        for (FrameBuffer buffer : buffers) {
            if (buffer != null) {
                buffer.dispose();
            }
        }
    }
}
