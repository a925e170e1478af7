/*
 * Lets the user crop an image, preview it through a scrolling strip of photo filters, then set the
 * crop as wallpaper or save the filtered image after a rewarded video. onCreate picks the source
 * from the launching intent and starts a FilterLoadTask with index -1, which decodes sourceBitmap
 * off the main thread and builds one thumbnail per filter. Picking a strip item runs a new task
 * for that index, which filters a copy of sourceBitmap into filteredBitmap and shows it in the
 * crop view. The crop button requests an async crop whose result arrives in onCropImageComplete,
 * and banner and rewarded ads follow the activity lifecycle.
 */
package com.quametor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galaxyparallax.cflowers.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvaro.alpha.WallpaperScene;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CropImageActivity extends AppCompatActivity implements CropImageView.OnCropImageCompleteListener,
        DiscreteScrollView.OnItemChangedListener<FilterAdapter.FilterViewHolder> {

    static {
        // Loads the native library the filter processors call into; it runs once when the class is
        // loaded, before any filter can be applied.
        System.loadLibrary("NativeImageProcessor");
    }

    String logTag = CropImageActivity.class.getSimpleName();
    /**
     * Passed to AppUtils.saveBitmap when the filtered image is saved.
     */
    String appName = AppConstants.getDeveloperName();
    /**
     * Filled only for intents that are not shares, and read only when itemId is below 8.
     */
    String itemPath = "";
    public LinearLayout adContainer = null;
    Context context;
    Point screenSize;
    CropImageView cropView;
    Bitmap sourceBitmap;
    Bitmap filteredBitmap;
    /**
     * Last rotation read after a rotate press; reapplied each time a newly filtered bitmap is
     * placed in the crop view so the user's rotation carries over.
     */
    private int rotatedDegrees;
    /**
     * Weak so a finished task can be collected; it holds only the latest filter-by-index task,
     * which is the one that can be cancelled.
     */
    private WeakReference<FilterLoadTask> filterTaskRef;
    private Uri imageUri;
    /**
     * The same list instance is handed to filterAdapter, so refilling it in applyResult and
     * notifying the adapter updates the strip.
     */
    private List<ThumbnailItem> filters;
    private FilterAdapter filterAdapter;
    private DiscreteScrollView filterPicker;
    private AdView bannerAd = null;
    private RewardedVideoAd rewardedAd = null;
    /**
     * Set only by the rewarded callback and never cleared, so after one reward every later save
     * skips the dialog while this activity lives.
     */
    private boolean rewarded = false;
    int packageLength;
    /**
     * 1024 for shared images, otherwise the intent's itemID extra with 0 as default; values below
     * 8 select a bundled texture.
     */
    int itemId;
    /**
     * Cycles 0, 1, 2, back to 0 on each crop-menu press: screen ratio, square, image ratio.
     */
    int cropMode = 0;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.crop_image_activity);
        packageLength = getPackageName().length();
        screenSize = AppUtils.getScreenSize(this);
        filters = new ArrayList<>();
        Intent intent = getIntent();
        // Without an intent the method stops here, leaving cropView, the filter strip and both ads
        // unset.
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            // Shared images get 1024, which is not below 8, so they are always decoded from the
            // shared stream uri.
            itemId = 1024;
            imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } else {
            itemId = intent.getIntExtra("itemID", 0);
            itemPath = WallpaperScene.textureDir + itemId + WallpaperScene.textureExtension;
            imageUri = intent.getParcelableExtra("itemUri");
        }
        // Index -1 selects the decode-and-thumbnail branch; this first task is not stored in
        // filterTaskRef.
        new FilterLoadTask(-1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        cropView = findViewById(R.id.cropImageView);
        cropView.setOnCropImageCompleteListener(this);
        CropImageOptions options = new CropImageOptions();
        options.scaleType = CropImageView.ScaleType.FIT_CENTER;
        options.cropShape = CropImageView.CropShape.RECTANGLE;
        // The starting frame matches the screen, e.g. a 1080 by 1920 screen gives a 9:16 portrait
        // crop; this is cropMode 0.
        options.aspectRatioX = screenSize.x;
        options.aspectRatioY = screenSize.y;
        options.autoZoomEnabled = true;
        cropView.setScaleType(options.scaleType);
        cropView.setCropShape(options.cropShape);
        cropView.setAspectRatio(options.aspectRatioX, options.aspectRatioY);
        cropView.setAutoZoomEnabled(options.autoZoomEnabled);
        filterPicker = findViewById(R.id.filter_picker);
        filterAdapter = new FilterAdapter(filters);
        filterPicker.setOrientation(DSVOrientation.HORIZONTAL);
        filterPicker.setAdapter(filterAdapter);
        filterPicker.addOnItemChangedListener(this);
        filterPicker.setItemTransitionTimeMillis(200);
        filterPicker.setItemTransformer(
                new com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder()
                        .setMinScale(0.75f)
                        .build()
        );
        analytics = FirebaseAnalytics.getInstance(this);
        adContainer = findViewById(R.id.ad_bottom_crop_wp);
        loadBannerAd();
        loadRewardedAd();
    }

    @Override
    public void onCurrentItemChanged(FilterAdapter.FilterViewHolder currentItemHolder, int adapterPosition) {
        // Cancels the previous filter run before starting one for the new position; cancel(true)
        // also makes the old task's applyResult return early, so only the newest selection sets
        // filteredBitmap.
        FilterLoadTask task = filterTaskRef != null ? filterTaskRef.get() : null;
        if (task != null) {
            task.cancel(true);
        }
        filterTaskRef = new WeakReference<>(new FilterLoadTask(adapterPosition));
        filterTaskRef.get().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    //ads
    @Override
    protected void onResume() {
        if (rewardedAd != null) {
            rewardedAd.resume(this);
        }
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    protected void onPause() {
        if (rewardedAd != null) {
            rewardedAd.pause(this);
        }
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (rewardedAd != null) {
            rewardedAd.destroy(this);
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // Cancelling the pending filter task makes its applyResult return without touching views
        // during teardown.
        if (filterTaskRef != null) {
            FilterLoadTask task = filterTaskRef.get();
            if (task != null) {
                task.cancel(true);
            }
            filterTaskRef.clear();
        }
        // Frees the thumbnail bitmaps, the decoded source and the filtered image.
        recycleFilters();
        recycleBitmap(sourceBitmap);
        recycleBitmap(filteredBitmap);
        System.gc();
        super.onDestroy();
    }

    /**
     * Logs an event named select_ plus name, with the value under the key "name", e.g. a save of
     * item 5 logs select_save with a5.
     */
    private void logSelectEvent(String name, String value) {
        Bundle b = new Bundle();
        b.putString("name", value);
        analytics.logEvent("select_" + name, b);
    }

    /**
     * Click handler set from the layout; only the crop button acts, starting an async crop whose
     * bitmap is delivered to onCropImageComplete.
     */
    public void cropWallpaper(View v) {
        int i = v.getId();
        if (i == R.id.wp_crop_button) {
            cropView.getCroppedImageAsync();
            logSelectEvent("image", "a" + itemId);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // A null bitmap sets no wallpaper yet the message still reads OK.
        Bitmap bitmap = result.getBitmap();
        String msg = "";
        try {
            if (bitmap != null) {
                WallpaperManager.getInstance(this).setBitmap(bitmap);
            }
            msg = "OK";
        } catch (IOException e) {
            msg = "IO Error!";
            e.printStackTrace();
        } catch (IllegalStateException e) {
            msg = "Set Wallpaper error! Permission denied!";
            e.printStackTrace();
        } catch (SecurityException e) {
            msg = "Set Wallpaper error! Permission denied!";
            e.printStackTrace();
        } catch (Exception e) {
            msg = "Set Wallpaper error!";
            e.printStackTrace();
        } finally {
            // Runs on every path, so exactly one message is shown per crop.
            AppUtils.showMessage(this, msg);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
            return true;
        } else if (i == R.id.menu_save) {
            // Saving needs the rewarded flag; otherwise the dialog offers a video whose reward
            // callback performs the save.
            if (rewarded) {
                saveImage();
            } else {
                showWatchAdsDialog();
            }
            logSelectEvent("save", "a" + itemId);
            return true;
        } else if (i == R.id.menu_crop) {
            // Each press advances one step; an unexpected mode value only resets to 0 without
            // changing the frame.
            switch (cropMode) {
                default:
                    cropMode = 0;
                    return true;
                case 0:
                    cropView.setAspectRatio(1, 1);
                    cropMode = 1;
                    return true;
                case 1:
                    // At 90 or 270 degrees width and height swap, e.g. an 800 by 600 image rotated
                    // 90 gives a 600:800 frame; with no filtered image yet the frame is left as it
                    // was, though the mode still advances.
                    if (cropView.getRotatedDegrees() == 0 || cropView.getRotatedDegrees() == 180) {
                        if (filteredBitmap != null) {
                            cropView.setAspectRatio(filteredBitmap.getWidth(), filteredBitmap.getHeight());
                        }
                    } else if (cropView.getRotatedDegrees() == 90 || cropView.getRotatedDegrees() == 270) {
                        if (filteredBitmap != null) {
                            cropView.setAspectRatio(filteredBitmap.getHeight(), filteredBitmap.getWidth());
                        }
                    }
                    cropMode = 2;
                    return true;
                case 2:
                    cropView.setAspectRatio(screenSize.x, screenSize.y);
                    cropMode = 0;
                    return true;
            }
        } else if (i == R.id.set_wallpaper_rotate) {
            cropView.rotateImage(90);
            // Stored so the next filtered image keeps this rotation.
            rotatedDegrees = cropView.getRotatedDegrees();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cropwp_menu, menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * When checkPermission returns false nothing is saved here; onRequestPermissionsResult retries
     * the save under request code 200 once permission is granted.
     */
    public void saveImage() {
        if (AppUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, 200)) {
            if (AppUtils.saveBitmap(context, appName, filteredBitmap)) {
                AppUtils.showMessage(context, context.getString(R.string.saved));
            } else {
                AppUtils.showMessage(context, context.getString(R.string.error));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same 200 code used in saveImage; only the first grant result is checked.
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            } else {
                AppUtils.showMessage(context, context.getString(R.string.permission_error));
            }
        }
    }

    /**
     * Builds a watch-or-cancel dialog; the video plays only if already loaded, and the reward
     * itself arrives in onRewarded, which sets the flag and saves.
     */
    public void showWatchAdsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(R.string.dialog_watch_ads_msg);
        alertDialog.setPositiveButton(context.getString(R.string.dialog_watch_ads), (dialog, which) -> {
            if (AppUtils.isActivityFinishing(CropImageActivity.this)) {
                return;
            }
            if (rewardedAd.isLoaded()) {
                rewardedAd.show();
            } else {
                AppUtils.showMessage(context, context.getString(R.string.no_video_ads));
            }
        });
        alertDialog.setNegativeButton(context.getString(R.string.dialog_cancel), (dialog, which) -> {
            AppUtils.showMessage(context, context.getString(R.string.dialog_cancel));
        });
        // Checked before showing so no dialog is attached to a finishing activity; the positive
        // button checks again when tapped.
        if (AppUtils.isActivityFinishing(this)) {
            return;
        }
        alertDialog.show();
    }

    //=============Ads=================
    private void loadBannerAd() {
        // The banner is added to the container at once and re-added when it loads.
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.loadAd(new AdRequest.Builder().build());
        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                AppUtils.log(logTag, "showBanner onAdLoaded Google");
                // removeAllViews detaches the banner first, since adding a view that already has a
                // parent throws.
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(bannerAd);
                }
            }
        });
    }

    private void loadRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                AppUtils.log(logTag, "onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                AppUtils.log(logTag, "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                AppUtils.log(logTag, "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                AppUtils.log(logTag, "onRewardedVideoAdClosed");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                AppUtils.log(logTag, "onRewarded");
                // Flag is set before saving, so later saves in this activity go straight through.
                rewarded = true;
                saveImage();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                AppUtils.log(logTag, "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                AppUtils.log(logTag, "onRewardedVideoAdFailedToLoad");
            }

            public void onRewardedVideoCompleted() {
                AppUtils.log(logTag, "onRewardedVideoCompleted");
            }
        });
        // The load starts after the listener is registered, so its callbacks are received.
        rewardedAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, reads only the dimensions; the
     * second decodes at the chosen sample size. The stream is reopened because the bounds pass
     * consumes it, and an unreadable uri returns null.
     */
    private Bitmap loadSampledBitmap(ContentResolver resolver, Uri uri, int maxWidth, int maxHeight) {
        InputStream inputStream = null;
        Bitmap bitmap = null;

        try {
            inputStream = resolver.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(inputStream, null, options);
            options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);

            options.inJustDecodeBounds = false;
            closeQuietly(inputStream);
            inputStream = resolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (FileNotFoundException e) {
            // an unreadable uri yields no bitmap
        } finally {
            closeQuietly(inputStream);
        }

        return bitmap;
    }

    /**
     * Uses whichever side exceeds its limit by more and divides with integer truncation, e.g. 4000
     * by 3000 against 1024 by 1024: width ratio 3.9 beats 2.9, so 4000 / 1024 gives 3. Images
     * under the limit give 0, which the decoder treats like 1.
     */
    private int calculateSampleSize(int width, int height, int maxWidth, int maxHeight) {
        float widthRatio = (float) width / maxWidth;
        float heightRatio = (float) height / maxHeight;

        int sampleSize = 1;

        if (widthRatio > heightRatio) {
            sampleSize = width / maxWidth;

        } else {
            sampleSize = height / maxHeight;
        }

        return sampleSize;
    }

    /**
     * Reads the media orientation column in degrees; a missing row, a null cursor or any runtime
     * failure gives 0, meaning no rotation.
     */
    private int readOrientation(ContentResolver resolver, Uri uri) {
        int orientation = 0;
        Cursor cursor = null;

        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.ORIENTATION},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                orientation = cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            // treated as no rotation
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return orientation;
    }

    /**
     * Background worker with two modes chosen by filterIndex: -1 decodes the source and builds
     * filter thumbnails, any other value filters a full-size copy of sourceBitmap. The background
     * step writes only task fields and sourceBitmap; the activity's list and views are changed
     * only in applyResult on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    class FilterLoadTask extends AsyncTask {

        private int filterIndex;
        /**
         * Thumbnails are staged here and swapped into the shared list on the main thread, so the
         * adapter never sees a half-built list.
         */
        private List<ThumbnailItem> results = new ArrayList<>();
        private Bitmap filtered;

        private FilterLoadTask(int index) {
            this.filterIndex = index;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return processImage((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyResult((Boolean) result);
        }

        protected Boolean processImage(Void... params) {
            if (AppUtils.isActivityFinishing(CropImageActivity.this)) {
                return false;
            }
            // A cancel that lands before work begins skips the decode or filter entirely.
            if (isCancelled()) {
                return false;
            }
            if (filterIndex != -1) {
                if (sourceBitmap == null) {
                    return false;
                }
                // An index past the end, e.g. when the strip is still empty, returns false and
                // leaves the preview unchanged.
                if (filterIndex > filters.size() - 1) {
                    return false;
                }
                // Filters a mutable copy, so sourceBitmap stays unfiltered for the next selection.
                Bitmap copyBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                filtered = filters.get(filterIndex).filter.processFilter(copyBitmap);
            } else {
                // low item ids are bundled textures, the rest come from the uri
                if (itemId < 8) {
                    InputStream stream = AppUtils.openImageStream(context, itemPath, packageLength);
                    sourceBitmap = BitmapFactory.decodeStream(stream);
                    closeQuietly(stream);
                } else {
                    sourceBitmap = loadSampledBitmap(context.getContentResolver(), imageUri, 1024, 1024);
                }

                if (sourceBitmap == null) {
                    return false;
                }
                // The orientation is read from imageUri in both branches, bundled textures
                // included.
                int orientation = readOrientation(context.getContentResolver(), imageUri);

                if (orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation);

                    // Rebuilds the bitmap rotated by the stored degrees so the crop view shows it
                    // upright.
                    sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap
                            .getWidth(), sourceBitmap.getHeight(), matrix, true);
                }
                // One small centre-cropped thumbnail is the shared base for every filter preview.
                Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, 128, 128);
                results.clear();
                for (Filter filter : FilterPack.getFilterPack(CropImageActivity.this)) {
                    ThumbnailItem item = new ThumbnailItem();
                    item.filter = filter;
                    item.filterName = filter.getName();
                    // Each filter works on its own mutable copy of the thumbnail, so the previews
                    // are built independently of one another.
                    item.image = filter.processFilter(thumbBitmap.copy(Bitmap.Config.ARGB_8888, true));
                    results.add(item);
                }
            }
            return true;
        }

        /**
         * Runs on the main thread; cancelled, failed or late results for a finishing activity are
         * dropped.
         */
        protected void applyResult(Boolean success) {
            if (isCancelled()) {
                return;
            }
            if (!success) {
                return;
            }
            if (AppUtils.isActivityFinishing(CropImageActivity.this)) {
                return;
            }
            if (filterIndex != -1) {
                filteredBitmap = filtered;
                cropView.setImageBitmap(filteredBitmap);
                cropView.setRotatedDegrees(rotatedDegrees);
            } else {
                filters.clear();
                filters.addAll(results);
                filterAdapter.notifyDataSetChanged();
                // Resets the strip to the first filter after a fresh thumbnail set.
                filterPicker.scrollToPosition(0);
            }
        }
    }

    /**
     * Closes a stream or cursor if present, swallowing close errors so cleanup never throws.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Ignored
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Frees each thumbnail image but leaves the list entries in place.
     */
    private void recycleFilters() {
        for (ThumbnailItem item : filters) {
            recycleBitmap(item.image);
        }
    }
}
