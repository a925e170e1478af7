/*
 * Runs CropImageActivity under Robolectric with native graphics, opening it with either a shared
 * photo or a bundled item id. It checks the loaded bitmap, the filter picker, cropping to the
 * system wallpaper, rotation, and saving behind a rewarded ad and a storage permission. AsyncTasks
 * go to a paused executor. settle therefore alternates between idling the main looper and running
 * queued tasks until neither has work. A test can also step the two separately to show that a
 * stale filter result is dropped. A shadow of FirebaseAnalytics records each event before the real
 * call runs.
 */
package com.quametor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import com.galaxyparallax.cflowers.R;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.zomato.photofilters.FilterPack;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.*;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.*;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CropImageActivityTest.Events.class)
public class CropImageActivityTest {

    /** Records each event handed to the real FirebaseAnalytics.logEvent, which then runs. */
    @Implements(FirebaseAnalytics.class)
    public static class Events {
        /**
         * The list is static, so tests can read it without the shadow instance. Because it
         * outlives each test, setUp clears it.
         */
        static final List<String> logged = new ArrayList<>();
        @RealObject FirebaseAnalytics real;

        @Implementation
        public void logEvent(String name, Bundle params) {
            // Each entry is stored as event=name, for example select_image=a1024.
            logged.add(name + "=" + params.getString("name"));
            // The Direct reflector calls the real method past this shadow, so the event is still
            // logged normally.
            Reflector.reflector(Real.class, real).logEvent(name, params);
        }

        @ForType(FirebaseAnalytics.class)
        interface Real {
            @Direct
            void logEvent(String name, Bundle params);
        }
    }

    /**
     * AsyncTasks wait here until runAll runs them.
     */
    private final PausedExecutorService bg = new PausedExecutorService();
    /**
     * This is the public Pictures subfolder where saves land.
     */
    private final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NORTHWIND");

    @Before
    public void setUp() {
        // This must happen before any activity starts, so that its tasks go to the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(bg);
        Events.logged.clear();
    }

    private void settle() {
        // Finished tasks post back to the main thread, and main-thread work can queue new tasks.
        // The loop therefore stops only when a pass runs no background task.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (bg.runAll() > 0);
    }

    private CropImageActivity open(Intent intent) {
        CropImageActivity a = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        settle();
        return a;
    }

    private static Uri photo(int w, int h, int orientation) throws Exception {
        // The file is named by width, so photos of different widths don't overwrite each other.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), w + ".jpg");
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Uri uri = Uri.fromFile(f);
        // Any query on this URI gets a cursor whose moveToFirst succeeds and whose getInt always
        // returns the given orientation.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getInt(int column) { return orientation; }
            public void close() { }
        });
        return uri;
    }

    private static Intent share(Uri uri) {
        return new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
    }

    private static Bitmap shown(CropImageActivity a) {
        // Returns null when no drawable is set; otherwise it expects a BitmapDrawable.
        return a.cropView.getDrawable() == null ? null : ((BitmapDrawable) a.cropView.getDrawable()).getBitmap();
    }

    private static Bitmap filtered(CropImageActivity a, int filter) {
        // Applies filter n to a mutable copy of the source, giving the expected image to compare
        // against.
        return FilterPack.getFilterPack(a).get(filter).processFilter(a.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    private Bitmap cropToWallpaper(CropImageActivity a) {
        // The crop's work runs in the background, so settle before reading the bitmap the
        // wallpaper shadow stored.
        a.findViewById(R.id.wp_crop_button).performClick();
        settle();
        return shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private static DiscreteScrollView picker(CropImageActivity a) {
        return a.findViewById(R.id.filter_picker);
    }

    private String[] savedFiles() {
        String[] names = saved.list();
        // list returns null while the folder doesn't exist; an empty array keeps the count checks
        // uniform.
        return names == null ? new String[0] : names;
    }

    @Test
    public void sharedPhotoIsSampledTurnedAndFiltered_unreadableOneLeavesNoImage() throws Exception {
        CropImageActivity a = open(share(photo(3000, 2000, 90)));
        // sample size 2, then turned by the stored 90 degrees
        assertEquals(1000, a.sourceBitmap.getWidth());
        assertEquals(1500, a.sourceBitmap.getHeight());
        // The picker has one entry per filter in the pack.
        assertEquals(FilterPack.getFilterPack(a).size(), picker(a).getAdapter().getItemCount());
        // Filter 0 changes the image, so the next check proves the shown image is filtered and not
        // the plain source.
        assertFalse(filtered(a, 0).sameAs(a.sourceBitmap));
        assertTrue(shown(a).sameAs(filtered(a, 0)));

        // A file that doesn't exist leaves no source bitmap, no shown image and an empty picker.
        CropImageActivity b = open(share(Uri.fromFile(new File(a.getCacheDir(), "missing.jpg"))));
        assertNull(b.sourceBitmap);
        assertNull(shown(b));
        assertEquals(0, picker(b).getAdapter().getItemCount());
    }

    @Test
    public void bundledImagePicksFilters_stalePickIsDropped() {
        CropImageActivity a = open(new Intent().putExtra("itemID", 3));
        assertEquals(128, a.sourceBitmap.getWidth());
        assertTrue(shown(a).sameAs(filtered(a, 0)));
        DiscreteScrollView picker = picker(a);
        // Clicking entry 2's container selects filter 2, which is shown once its task has run.
        picker.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.container).performClick();
        settle();
        assertTrue(shown(a).sameAs(filtered(a, 2)));

        // Filter 1's task runs, then the pick moves to 3 and only the main thread is idled. Filter
        // 2 stays shown and stored: the result for 1 is dropped as stale, and 3's task hasn't run
        // yet. The final settle runs it.
        picker.smoothScrollToPosition(1);
        bg.runAll();
        picker.smoothScrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a).sameAs(filtered(a, 2)));
        assertTrue(a.filteredBitmap.sameAs(filtered(a, 2)));
        settle();
        assertTrue(shown(a).sameAs(filtered(a, 3)));
    }

    @Test
    public void cropRatioCycles_rotateTurns_cropSetsWallpaper_homeCloses() throws Exception {
        CropImageActivity a = open(share(photo(300, 200, 0)));
        // This is the screen-ratio width of a 200-high crop. On a 1080x1920 screen it would be 200
        // * 1080 / 1920 = 112.
        int screenW = 200 * a.screenSize.x / a.screenSize.y;
        // The expected sizes in turn are screen ratio, square, the photo's own 3:2, then screen
        // again, so menu_crop cycles through three ratios.
        int[][] sizes = {{screenW, 200}, {200, 200}, {300, 200}, {screenW, 200}};
        for (int[] size : sizes) {
            Bitmap wallpaper = cropToWallpaper(a);
            assertEquals(size[0], wallpaper.getWidth());
            assertEquals(size[1], wallpaper.getHeight());
            assertEquals(shown(a).getPixel(0, 0), wallpaper.getPixel(0, 0));
            shadowOf(a).clickMenuItem(R.id.menu_crop);
        }
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        assertTrue(Events.logged.contains("select_image=a1024"));

        // Rotating turns the shown bitmap, so the 300x200 photo becomes 200 wide, and the crop
        // view records 90 degrees.
        shadowOf(a).clickMenuItem(R.id.set_wallpaper_rotate);
        assertEquals(200, shown(a).getWidth());
        assertEquals(90, a.cropView.getRotatedDegrees());
        // A new filter keeps the rotation, so the result is still 200x300.
        picker(a).smoothScrollToPosition(1);
        settle();
        assertEquals(200, shown(a).getWidth());
        assertEquals(300, shown(a).getHeight());
        // Four clicks in the loop plus this one land on the photo's own ratio, so the whole turned
        // image is cropped, 300 high.
        shadowOf(a).clickMenuItem(R.id.menu_crop);
        assertEquals(300, cropToWallpaper(a).getHeight());

        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void rewardSavesFilteredImage_secondSaveNeedsNoAd() {
        // The granted permission lets the save go through once the reward arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        CropImageActivity a = open(new Intent().putExtra("itemID", 3));
        // Save first shows the ad dialog, and nothing is written before a reward.
        shadowOf(a).clickMenuItem(R.id.menu_save);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, savedFiles().length);

        // Firing the rewarded listener directly writes the filtered image, shows the saved toast
        // and passes the file to the media scanner.
        MobileAds.getRewardedVideoAdInstance(a).getRewardedVideoAdListener().onRewarded(null);
        assertEquals(1, savedFiles().length);
        assertEquals(a.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        File file = new File(saved, savedFiles()[0]);
        assertEquals(128, BitmapFactory.decodeFile(file.getPath()).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));

        // After one reward, saving again writes a second file at once without opening a new
        // dialog, and both saves log select_save=a3.
        shadowOf(a).clickMenuItem(R.id.menu_save);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(2, savedFiles().length);
        assertEquals(2, Events.logged.stream().filter("select_save=a3"::equals).count());
    }

    @Test
    public void refusedPermissionSavesNothing() {
        CropImageActivity a = open(new Intent().putExtra("itemID", 3));
        MobileAds.getRewardedVideoAdInstance(a).getRewardedVideoAdListener().onRewarded(null);
        // Without the permission, the reward triggers a request with code 200. A denial, -1, shows
        // the error toast and saves nothing.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        a.onRequestPermissionsResult(200, request.requestedPermissions, new int[]{-1});
        assertEquals(a.getString(R.string.permission_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedFiles().length);
    }

    @Test
    public void noAdLoaded_watchAndCancelOnlyTell() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        CropImageActivity a = open(new Intent().putExtra("itemID", 3));
        // With no ad loaded, the watch button only shows the no_video_ads text and cancel only
        // shows dialog_cancel; neither saves.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            shadowOf(a).clickMenuItem(R.id.menu_save);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            int message = button == AlertDialog.BUTTON_POSITIVE ? R.string.no_video_ads : R.string.dialog_cancel;
            assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, savedFiles().length);
    }
}
