/*
 * Drives CropImageActivity for item 3 under Robolectric, with AsyncTask work held in a paused
 * executor so that this code decides when background work runs. After setup and after the crop
 * click, it settles both the main looper and that executor. It prints the filter names shown in
 * the picker, then the latest toast and the size of the system wallpaper bitmap that the shadow
 * WallpaperManager recorded.
 */
package com.galaxyparallax.cflowers;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;
import com.quametor.CropImageActivity;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens the crop screen for bundled image 3, prints the filters in its picker, presses the crop
 * button and prints the toast and the wallpaper it set. Bitmaps need Robolectric's native graphics.
 */
public class StartCrop {
    /**
     * Static, so the same executor serves every call. Tasks queued here run only when settle calls
     * runAll.
     */
    private static final PausedExecutorService background = new PausedExecutorService();

    public static void show() {
        // Sends AsyncTask execution to the paused executor. The finally block resets it even if a
        // step throws, so later code does not keep using it.
        ShadowPausedAsyncTask.overrideExecutor(background);
        try {
            CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class,
                    new Intent().putExtra("itemID", 3)).setup().get();
            // Settling before reading the picker lets background work finish and post its results
            // to the UI.
            settle();
            DiscreteScrollView picker = activity.findViewById(R.id.filter_picker);
            StringBuilder names = new StringBuilder("Crop screen, itemID 3, filters:");
            // Reads each child view the picker currently holds and takes the text of its filter
            // label.
            for (int i = 0; i < picker.getChildCount(); i++) {
                names.append(' ').append(((TextView) picker.getChildAt(i).findViewById(R.id.filter)).getText());
            }
            System.out.println(names);
            activity.findViewById(R.id.wp_crop_button).performClick();
            settle();
            Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
            System.out.println("  crop button: toast \"" + ShadowToast.getTextOfLatestToast() + "\", wallpaper set "
                    + (wallpaper == null ? "none" : wallpaper.getWidth() + "x" + wallpaper.getHeight()));
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /**
     * Alternates between draining the main looper and running queued background tasks until runAll
     * reports none. Each side can post work to the other, so a single pass of either could leave
     * work pending.
     */
    private static void settle() {
        do {
            ShadowLooper.idleMainLooper();
        } while (background.runAll() > 0);
    }
}
