/*
 * Erases a texture under the user's finger: each touchMoved sample becomes a round dot in an
 * offscreen mask, and the image is drawn through a shader that makes it transparent where the mask
 * is opaque. Dots live in a deque with their alpha in z and fade a fixed step every render call
 * until they are dropped. A progress value is also subtracted from the image alpha and falls to 0,
 * so the image starts at most 0.382 opaque and becomes fully opaque. resize must run before
 * render, since it builds the quad mesh and point transform, and setTexture must supply the image,
 * which the effect disposes.
 */
package com.ixvaro.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;

public class TouchTrailEffect extends BaseEffect implements Effect {

    Texture texture;
    /**
     * Subtracted from the image alpha in the ripple shader; lowered every render call, or replaced
     * through setProgress.
     */
    float progress;
    FrameBuffer frameBuffer;
    boolean enabled = false;
    float lastX = 0f;
    float lastY = 0f;
    float aspectRatio;
    int positionLoc;
    ShaderProgram pointShader;
    Matrix4 pointTransform = new Matrix4();
    /**
     * Dots in normalized device coordinates with alpha in z; all are added at the tail and fade at
     * the same rate, so the head is always the oldest and faintest.
     */
    ArrayDeque<Vector3> points = new ArrayDeque<>();
    /**
     * Dot diameter in pixels and, at a quarter of it, the finger travel that adds a new dot.
     */
    float spacing = 50f;

    Matrix4 projTrans = new Matrix4();

    ShaderProgram rippleShader;

    public TouchTrailEffect() {
        progress = 0.618f;
        // 点
        ShaderProgram.pedantic = false;
        // The z of each vertex becomes the dot's alpha; the fragment stage keeps only the disc
        // within 0.5 of the point's centre and draws it black at that alpha, leaving the rest
        // transparent.
        pointShader = new ShaderProgram("""
                precision mediump float;
                attribute vec4 a_position;
                attribute vec2 a_texCoord0;
                varying float v_alpha;
                uniform mat4 u_pointTrans;
                uniform float u_size;
                void main() {
                   v_alpha = a_position.z;
                   gl_PointSize = u_size;
                   gl_Position = a_position * u_pointTrans ;
                }""",
                """
                precision mediump float;
                varying float v_alpha;
                varying vec2 v_texCoords;
                void main() {
                   float dist = distance(gl_PointCoord.xy, vec2(0.5,0.5));
                   if (dist<0.5) gl_FragColor = vec4(0.0,0.0,0.0,v_alpha);
                   else gl_FragColor = vec4(0.0,0.0,0.0,0.0);}""");
        positionLoc = pointShader.getAttributeLocation("a_position");
        // Output alpha is the image alpha times one minus the mask alpha, minus u_progress; e.g.
        // image alpha 1 under a fresh dot gives 0, and away from dots with progress 0.3 gives 0.7.
        rippleShader = new ShaderProgram("""
                precision mediump float;
                attribute vec4 a_position;
                attribute vec2 a_texCoord0;
                varying vec2 v_texCoord;
                uniform mat4 u_projTrans;
                void main(){
                   v_texCoord = a_texCoord0;
                   gl_Position = u_projTrans * a_position;
                }""", """
                precision mediump float;
                varying vec2 v_texCoord;
                uniform sampler2D u_texture0;
                uniform sampler2D u_texture1;
                uniform float u_progress;
                void main() {
                \tvec4 texColor0 = texture2D(u_texture0, v_texCoord);
                \tfloat alpha =1.0 - texture2D(u_texture1, v_texCoord).a;
                \ttexColor0.a =  texColor0.a * alpha - u_progress;
                \tgl_FragColor = texColor0;
                }""");
        // The mask is square at the longer screen side and starts fully transparent, so before any
        // touch the image is not masked; RGBA4444 keeps only 4 bits of alpha.
        int size = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        frameBuffer = new FrameBuffer(Pixmap.Format.RGBA4444, size, size, false);
        frameBuffer.begin();
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        frameBuffer.end();
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    @Override
    public void resize(int width, int height, Matrix4 transform) {
        super.resize(width, height, transform);
        int size = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // E.g. 1080×1920 portrait: size 1920 and aspectRatio 0.5625, so dot x is scaled by 0.5625
        // and y kept; in landscape y is scaled instead.
        aspectRatio = (float) Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) / size;
        if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight()) {
            pointTransform.set(new float[]{
                    aspectRatio, 0, 0, 0,
                    0, 1, 0, 0,
                    0, 0, 1, 0,
                    0, 0, 0, 1
            });
        } else {
            pointTransform.set(new float[]{
                    1, 0, 0, 0,
                    0, aspectRatio, 0, 0,
                    0, 0, 1, 0,
                    0, 0, 0, 1
            });
        }

        // A 1920 long side gives 241.92-pixel dots and a new dot every ~60.5 pixels of finger
        // travel.
        spacing = size * 0.126f;

        // A single cell: the mesh is one quad of four vertices and six indices, rebuilt on every
        // resize by the inherited fillGrid and buildMesh.
        cols = 1;
        rows = 1;

        gridVertices = new float[cols + 1][rows + 1];
        mesh = new Mesh(true, (cols+1)*(rows+1), cols*rows*6,
                new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
                VertexAttribute.TexCoords(0)
        );
        vertexData = new float[(cols+1)*(rows+1)*4];
        fillGrid(gridVertices, 0, 0);
        buildMesh();
    }

    @Override
    public void render(float centerX, float centerY, float delta) {
        // progress falls from 0.618 by delta / 6 each frame; the shader gets it clamped at 0.
        progress -= delta / 6f;

        // The ripple shader's lowered alpha only shows through what lies beneath with blending on.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        if (points.size() > 0) {
            frameBuffer.begin();
            // Each frame redraws every live dot, so the mask starts clear.
            Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            pointShader.begin();
            int size = points.size();
            // A new buffer of three floats per dot is filled each frame; size is read before the
            // loop, so a dot removed during it is still drawn this frame, at alpha 0.
            FloatBuffer vertsBuffer = BufferUtils.newFloatBuffer(size * 3);
            for (Vector3 point : points) {
                // Alpha drops 0.002 per render call, so a dot lasts 500 calls, shown in the mask's
                // 16 alpha levels.
                point.add(0f, 0f, -0.002f);
                if (point.z <= 0f) {
                    point.z = 0f;
                }
                vertsBuffer.put(
                        new float[]{point.x, point.y, point.z});
                if (point.z <= 0f) {
                    points.removeFirst();
                }
            }
            ((Buffer) vertsBuffer).position(0);
            pointShader.setUniformf("u_size", spacing);
            pointShader.setUniformMatrix("u_pointTrans", pointTransform);
            Gdx.gl.glEnableVertexAttribArray(positionLoc);
            Gdx.gl.glVertexAttribPointer(positionLoc, 3, GL20.GL_FLOAT, false,
                    0, vertsBuffer);
            Gdx.gl.glDrawArrays(GL20.GL_POINTS, 0, size);
            Gdx.gl.glDisableVertexAttribArray(positionLoc);
            pointShader.end();
            frameBuffer.end();
        }

        rippleShader.begin();
        rippleShader.setUniformMatrix("u_projTrans", projTrans);
        // Mask on unit 1, image on unit 0; binding unit 0 last leaves it the active unit.
        frameBuffer.getColorBufferTexture().bind(1);
        texture.bind(0);
        rippleShader.setUniformi("u_texture0", 0);
        rippleShader.setUniformi("u_texture1", 1);
        rippleShader.setUniformf("u_progress", progress > 0f ? progress : 0f);
        mesh.render(rippleShader, GL20.GL_TRIANGLES);
        rippleShader.end();
    }

    @Override
    public void touchMoved(float x, float y) {
        // Distance is measured from the last kept dot, not the last touch, so a slow drag still
        // adds a dot once it passes a quarter of spacing on either axis; lastX and lastY start at
        // 0.
        if (Math.abs(x - lastX) > spacing * 0.25f || Math.abs(y - lastY) > spacing * 0.25f) {
            // 触屏坐标转化
            float pointX = x * 2f / Gdx.graphics.getWidth() - 1f;
            float pointY = y * 2f / Gdx.graphics.getHeight() - 1f;
            points.addLast(new Vector3(pointX, pointY, 1f));
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Values above 0 make the whole image more transparent; render keeps lowering it from this
     * value.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (pointShader != null) {
            pointShader.dispose();
        }
        if (frameBuffer != null) {
            frameBuffer.dispose();
        }
        if (rippleShader != null) {
            rippleShader.dispose();
        }
        // The texture passed to setTexture is owned by the effect and released with it.
        if (texture != null) {
            texture.dispose();
        }
    }

}
