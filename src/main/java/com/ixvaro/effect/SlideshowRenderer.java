package com.ixvaro.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Draws the wallpaper image over the whole viewport under the transform given to resize: one frame,
 * or a blend of two by progress (a plain fade, or the "multiple" transition where a 4x4 grid of
 * cells turns over one after another). The image covers the screen, so only the middle part of a
 * frame of another shape shows; render's offsets (fractions of that covering tile) move
 * the visible part. When tinted, the tint colour multiplies the image (its alpha keeps that much of
 * the colours, 0 = grey). When ripple is on, touches start rings that spread and bend the image.
 */
public class SlideshowRenderer extends BaseEffect implements Effect {

    /**
     * The crest moves 400 px per second, a ring lives one second, and the peak shift is 0.01 of
     * the texture.
     */
    static final float RIPPLE_SPEED = 400f, RIPPLE_LIFE = 1f, RIPPLE_DEPTH = 0.01f;

    boolean slideshow, tinted, ripple;
    TextureRegion frame0, frame1;
    float progress;
    boolean multiple;
    Color tint = new Color(Color.WHITE);
    float radius = 30f;
    float frameAspect = 1f;
    Matrix4 transform = new Matrix4();
    ShaderProgram shader;
    /** One ring per touch: x, y in viewport pixels (y up), z its age in seconds. */
    ArrayList<Vector3> ripples = new ArrayList<>();

    public SlideshowRenderer(boolean slideshow, boolean tinted, boolean ripple) {
        this.slideshow = slideshow;
        this.tinted = tinted;
        this.ripple = ripple;
        // With pedantic off, uniforms that the compiler drops do not make the setUniform calls
        // throw.
        ShaderProgram.pedantic = false;
        // In the multiple transition, cell k of 16 blends from progress k / 32 to k / 32 + 0.5.
        // Cell 0 finishes at 0.5 and cell 15 at 0.969. min(v_cell, 0.999) keeps the top and right
        // edges in cell 3.
        shader = new ShaderProgram("""
                attribute vec4 a_position;
                attribute vec2 a_texCoord0;
                uniform mat4 u_projTrans;
                uniform vec2 u_scale;
                varying vec2 v_texCoord;
                varying vec2 v_cell;
                void main() {
                   v_texCoord = 0.5 + (a_texCoord0 - 0.5) * u_scale;
                   v_cell = a_position.xy * 0.5 + 0.5;
                   gl_Position = u_projTrans * a_position;
                }""", """
                precision mediump float;
                varying vec2 v_texCoord;
                varying vec2 v_cell;
                uniform sampler2D u_texture0;
                uniform sampler2D u_texture1;
                uniform vec4 u_region0;
                uniform vec4 u_region1;
                uniform float u_progress;
                uniform float u_multiple;
                uniform float u_tinted;
                uniform vec4 u_tint;
                void main() {
                   vec2 tc = clamp(v_texCoord, 0.0, 1.0);
                   vec4 c0 = texture2D(u_texture0, mix(u_region0.xy, u_region0.zw, tc));
                   vec4 c1 = texture2D(u_texture1, mix(u_region1.xy, u_region1.zw, tc));
                   float t = u_progress;
                   if (u_multiple > 0.5) {
                      vec2 cell = floor(min(v_cell, 0.999) * 4.0);
                      t = clamp(u_progress * 2.0 - (cell.x + cell.y * 4.0) / 16.0, 0.0, 1.0);
                   }
                   vec4 c = mix(c0, c1, t);
                   if (u_tinted > 0.5) {
                      float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));
                      c.rgb = mix(vec3(grey), c.rgb, u_tint.a) * u_tint.rgb;
                   }
                   gl_FragColor = c;
                }""");
    }

    /**
     * With both frames the same, progress has no visible effect.
     */
    public void setFrame(TextureRegion frame) {
        frame0 = frame;
        frame1 = frame;
    }

    public void setFrames(TextureRegion current, TextureRegion next) {
        frame0 = current;
        frame1 = next;
    }

    /** 0 shows the current frame, 1 the next one. */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public void setTint(Color color) {
        tint.set(color);
    }

    /** params[0]: the width of a ripple's ring in pixels. */
    public void setParams(float[] params) {
        radius = params[0];
    }

    @Override
    public void resize(int width, int height, Matrix4 transform) {
        super.resize(width, height, transform);
        this.transform.set(transform);
        // The shape of the frame set before resize is the shape of every frame to come, so a
        // filtered copy of another size still maps onto the same tile.
        frameAspect = frame0 != null ? (float) frame0.getRegionWidth() / frame0.getRegionHeight() : (float) width / height;
        // A fine grid only when ripples bend it.
        cols = ripple ? 32 : 1;
        // Rows follow the aspect so cells stay about square. Example: 1080 x 1920 gives
        // round(56.9) = 57 rows and 33 x 58 = 1914 vertices.
        rows = ripple ? Math.max(1, Math.round(32f * height / width)) : 1;
        gridVertices = new float[cols + 1][rows + 1];
        vertexData = new float[(cols + 1) * (rows + 1) * 4];
        // These sizes must match vertexData and the index count buildMesh writes.
        mesh = new Mesh(false, (cols + 1) * (rows + 1), cols * rows * 6,
                new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
                VertexAttribute.TexCoords(0));
        // The grid is still all zeros here, so the first mesh is flat.
        fillGrid(gridVertices, 0, 0);
        buildMesh();
    }

    @Override
    public void render(float offsetX, float offsetY, float delta) {
        // Nothing is drawn until a frame has been set.
        if (frame0 == null) {
            return;
        }
        // The part of the covering tile that the width x height area shows; the base lays that
        // area over the screen.
        float areaAspect = (float) width / height;
        // Example: a 1080 x 1920 area (0.5625) showing a square frame gives scaleX = 0.5625 and
        // scaleY = 1.
        float scaleX = Math.min(1f, areaAspect / frameAspect);
        float scaleY = Math.min(1f, frameAspect / areaAspect);

        if (ripple) {
            // bend runs before fillGrid so this frame's wave shifts are in the uploaded vertices.
            bend(delta);
        }
        // Moving the content right shows more of the image's left side.
        fillGrid(gridVertices, -offsetX / scaleX, offsetY / scaleY);
        // Vertices are uploaded every frame because both the offsets and the ripples change.
        mesh.setVertices(vertexData);

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Without slideshow, both samplers read frame0 and progress is forced to 0 below.
        TextureRegion next = slideshow ? frame1 : frame0;
        shader.bind();
        shader.setUniformMatrix("u_projTrans", transform);
        shader.setUniformf("u_scale", scaleX, scaleY);
        next.getTexture().bind(1);
        // Binding unit 0 last leaves it the active texture unit for later binds.
        frame0.getTexture().bind(0);
        shader.setUniformi("u_texture0", 0);
        shader.setUniformi("u_texture1", 1);
        shader.setUniformf("u_region0", frame0.getU(), frame0.getV(), frame0.getU2(), frame0.getV2());
        shader.setUniformf("u_region1", next.getU(), next.getV(), next.getU2(), next.getV2());
        shader.setUniformf("u_progress", slideshow ? progress : 0f);
        shader.setUniformf("u_multiple", multiple ? 1f : 0f);
        shader.setUniformf("u_tinted", tinted ? 1f : 0f);
        shader.setUniformf("u_tint", tint);
        mesh.render(shader, GL20.GL_TRIANGLES);
    }

    /**
     * Ages the rings and writes their waves into the grid: a ring's crest lies RIPPLE_SPEED * age
     * pixels from its touch, its wave is radius wide, and it dies out over RIPPLE_LIFE seconds.
     */
    void bend(float delta) {
        Iterator<Vector3> it = ripples.iterator();
        while (it.hasNext()) {
            Vector3 ring = it.next();
            ring.z += delta;
            // A ring is removed once its age passes RIPPLE_LIFE, so the amplitude factor below
            // never goes negative.
            if (ring.z > RIPPLE_LIFE) {
                it.remove();
            }
        }
        for (int i = 0; i <= cols; i++) {
            for (int j = 0; j <= rows; j++) {
                // Grid points are placed in width x height area pixels, the same space the ring
                // centres use.
                float x = (float) i / cols * width;
                float y = (float) j / rows * height;
                float shift = 0;
                for (Vector3 ring : ripples) {
                    float fromCrest = (float) Math.hypot(x - ring.x, y - ring.y) - RIPPLE_SPEED * ring.z;
                    // Only points within radius of the crest move. The sine makes one full wave
                    // across that band.
                    if (Math.abs(fromCrest) < radius) {
                        // Example: at age 0.5 s the crest is 200 px out and the peak shift has
                        // faded to 0.005.
                        shift += RIPPLE_DEPTH * (1f - ring.z / RIPPLE_LIFE)
                                * (float) Math.sin(Math.PI * fromCrest / radius);
                    }
                }
                // The whole grid is rewritten every frame, so no shift outlives its ring.
                gridVertices[i][j] = shift;
            }
        }
    }

    /** Starts a ring at a point given in screen pixels (y down), mapped onto the width x height area. */
    @Override
    public void touchMoved(float x, float y) {
        if (ripple) {
            // Screen pixels are scaled onto the area and y is flipped to match the y-up grid.
            ripples.add(new Vector3(x / Gdx.graphics.getWidth() * width,
                    (1f - y / Gdx.graphics.getHeight()) * height, 0f));
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        shader.dispose();
    }
}
