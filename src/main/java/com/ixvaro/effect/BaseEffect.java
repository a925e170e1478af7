package com.ixvaro.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;

/**
 * A grid mesh over the whole viewport: cols x rows cells, (cols + 1) x (rows + 1) vertices of four
 * floats each (x, y in -1..1, then u, v). gridVertices holds one value per vertex that shifts its
 * texture coordinate, so a subclass can bend the image by writing into it.
 */
public class BaseEffect implements Disposable {

    int cols, rows;
    int width, height;
    float[][] gridVertices;
    float[] vertexData;
    Mesh mesh;

    /**
     * Keeps the size and lets go of the previous mesh; the subclass builds the new one.
     */
    public void resize(int width, int height, Matrix4 transform) {
        this.width = width;
        this.height = height;
        // Nulling the mesh after disposing it keeps dispose() from freeing the same mesh twice.
        if (mesh != null) {
            mesh.dispose();
            mesh = null;
        }
    }

    /**
     * Writes the vertices bottom row first: position across -1..1, texture coordinate (v = 0 at
     * the top) across the middle part of the width x height area scaled to cover the screen,
     * bent by each vertex's grid value and then moved by offsetX / offsetY.
     */
    void fillGrid(float[][] grid, float offsetX, float offsetY) {
        float screenAspect = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        // Both scales are at most 1, and only the axis that overflows the screen is cut. Example:
        // a 1920 x 1080 area on a 1080 x 1920 screen (aspect 0.5625) gives scaleX = 0.5625 * 1080
        // / 1920 = 0.316 and scaleY = 1.
        float scaleX = Math.min(1f, screenAspect * height / width);
        float scaleY = Math.min(1f, width / (screenAspect * height));
        int k = 0;
        for (int j = 0; j <= rows; j++) {
            for (int i = 0; i <= cols; i++) {
                // The grid is indexed [i][j], so it must be at least (cols + 1) x (rows + 1).
                float shift = grid[i][j];
                // cols and rows must be non-zero. A zero divides by zero here and gives infinite
                // or NaN positions.
                vertexData[k++] = -1f + 2f * i / cols;
                vertexData[k++] = -1f + 2f * j / rows;
                vertexData[k++] = 0.5f + ((float) i / cols - 0.5f + shift) * scaleX + offsetX;
                // v runs opposite to j, so the top row (j = rows) samples v near 0.
                vertexData[k++] = 0.5f + (0.5f - (float) j / rows + shift) * scaleY + offsetY;
            }
        }
    }

    /**
     * Uploads vertexData and two clockwise triangles per cell (the scene culls front faces).
     */
    void buildMesh() {
        // The indices are shorts, so (cols + 1) * (rows + 1) vertices must fit a 16-bit index.
        short[] indices = new short[cols * rows * 6];
        int k = 0;
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < cols; i++) {
                short bottomLeft = (short) (j * (cols + 1) + i);
                short topLeft = (short) (bottomLeft + cols + 1);
                indices[k++] = bottomLeft;
                indices[k++] = topLeft;
                indices[k++] = (short) (bottomLeft + 1);
                indices[k++] = (short) (bottomLeft + 1);
                indices[k++] = topLeft;
                indices[k++] = (short) (topLeft + 1);
            }
        }
        // The subclass must create the mesh and fill vertexData before calling this.
        mesh.setVertices(vertexData);
        mesh.setIndices(indices);
    }

    @Override
    public void dispose() {
        if (mesh != null) {
            mesh.dispose();
        }
    }
}
