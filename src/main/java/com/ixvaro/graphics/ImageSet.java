package com.ixvaro.graphics;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The wallpaper images, read from the app's assets past a leading header of skip bytes. The first
 * selected image is read at once; the others are decoded on a background thread and become
 * textures when first asked for on the GL thread. Images stay kept by id across loads until
 * markMissing lets them go.
 */
public class ImageSet implements Disposable {

    Context context;
    int skip;
    public String[] ids = new String[0];
    /** Decoded images by id; a texture replaces its pixmap on the GL thread. */
    final HashMap<String, Pixmap> pixmaps = new HashMap<>();
    final HashMap<String, Texture> textures = new HashMap<>();
    /**
     * Because the thread is a daemon, pending decodes do not hold the process alive. A single
     * thread decodes the ids one at a time, in order.
     */
    final ExecutorService loader = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "ImageSet");
        thread.setDaemon(true);
        return thread;
    });

    /** The screen. */
    public int viewWidth, viewHeight;
    /** One image scaled to cover the screen. */
    public float tileWidth, tileHeight;
    /** The tile times the zoom. */
    public float contentWidth, contentHeight;
    /** How far the zoomed content hangs over the tile on each side. */
    public float margin;

    public ImageSet(Context context, int skip) {
        this.context = context;
        this.skip = skip;
    }

    public void load(String dir, String[] ids, String extension, float zoom) {
        this.ids = ids;
        viewWidth = Gdx.graphics.getWidth();
        viewHeight = Gdx.graphics.getHeight();
        // The first image is decoded on the calling thread because its size sets the tile. ids
        // must not be empty.
        Texture first = texture(ids[0], dir + ids[0] + extension);
        for (int i = 1; i < ids.length; i++) {
            final String id = ids[i];
            final String path = dir + id + extension;
            loader.execute(() -> decode(id, path));
        }
        // Example: a 1024 x 1024 image on a 1080 x 1920 screen gives cover = max(1.055, 1.875) =
        // 1.875 and a 1920 x 1920 tile. A failed first image falls back to the screen size.
        float cover = first == null ? 1f : Math.max((float) viewWidth / first.getWidth(), (float) viewHeight / first.getHeight());
        tileWidth = first == null ? viewWidth : first.getWidth() * cover;
        tileHeight = first == null ? viewHeight : first.getHeight() * cover;
        contentWidth = tileWidth * zoom;
        contentHeight = tileHeight * zoom;
        // Example: zoom 1.2 on a 1920 tile gives content 2304 and margin 2304 * 0.2 * 0.5 = 230.4.
        margin = contentWidth * (zoom - 1) * 0.5f;
    }

    /** Lets go of the images of these ids (null: none). */
    public void markMissing(String[] missing) {
        if (missing == null) {
            return;
        }
        // The pixmaps lock guards both maps, because the loader thread writes pixmaps while the GL
        // thread moves entries to textures.
        synchronized (pixmaps) {
            for (String id : missing) {
                Pixmap pixmap = pixmaps.remove(id);
                if (pixmap != null) {
                    pixmap.dispose();
                }
                Texture texture = textures.remove(id);
                if (texture != null) {
                    texture.dispose();
                }
            }
        }
    }

    public boolean isLoaded(int index) {
        synchronized (pixmaps) {
            return textures.containsKey(ids[index]) || pixmaps.containsKey(ids[index]);
        }
    }

    /** The image at this place of ids, or null while it is not loaded. */
    public TextureRegion region(int index) {
        // Each call wraps the shared texture in a new region, so the caller must not dispose the
        // texture through it.
        Texture texture = texture(ids[index], null);
        return texture == null ? null : new TextureRegion(texture);
    }

    /** On the GL thread: the texture of an id, made from its decoded image (decoded now if path is given). */
    Texture texture(String id, String path) {
        if (path != null) {
            decode(id, path);
        }
        synchronized (pixmaps) {
            // The pixmap becomes a texture only here, since textures must be created on the GL
            // thread. The pixmap is freed once it is uploaded.
            Pixmap pixmap = pixmaps.remove(id);
            if (pixmap != null) {
                textures.put(id, new Texture(pixmap));
                pixmap.dispose();
            }
            return textures.get(id);
        }
    }

    void decode(String id, String path) {
        synchronized (pixmaps) {
            // Ids that are already decoded or uploaded are skipped. Reading happens outside the
            // lock so the GL thread is not held while the file loads.
            if (pixmaps.containsKey(id) || textures.containsKey(id)) {
                return;
            }
        }
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            byte[] data = bytes.toByteArray();
            // The first skip bytes of the asset are not image data and are left out of the decode.
            Pixmap pixmap = new Pixmap(data, skip, data.length - skip);
            synchronized (pixmaps) {
                pixmaps.put(id, pixmap);
            }
        } catch (Exception e) {
            // A failed read is logged and the id stays absent, so region keeps returning null and
            // isLoaded false for it.
            Gdx.app.error("ImageSet", "cannot read " + path, e);
        }
    }

    @Override
    public void dispose() {
        // Queued decodes are dropped before the maps are emptied.
        loader.shutdownNow();
        synchronized (pixmaps) {
            for (Pixmap pixmap : pixmaps.values()) {
                pixmap.dispose();
            }
            for (Texture texture : textures.values()) {
                texture.dispose();
            }
            pixmaps.clear();
            textures.clear();
        }
    }
}
