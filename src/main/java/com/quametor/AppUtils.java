package com.quametor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small helpers of the app's screens: screen size, toasts, logging, bundled images, permissions
 * and saving pictures.
 */
public final class AppUtils {

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static boolean isActivityFinishing(Activity activity) {
        // This also covers activities already destroyed, not only those still finishing.
        return activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Opens a bundled asset with its first skip bytes (the stored package name) passed over, so
     * the stream starts at the image itself; null when the asset cannot be read.
     */
    public static InputStream openImageStream(Context context, String assetPath, int skip) {
        try {
            // On success the caller owns the stream and must close it.
            InputStream in = context.getAssets().open(assetPath);
            in.skip(skip);
            return in;
        } catch (IOException e) {
            return null;
        }
    }

    /** True when the permission is granted; otherwise asks for it with requestCode and answers false. */
    public static boolean checkPermission(Context context, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // context must be an Activity. The answer arrives in its onRequestPermissionsResult under
        // requestCode.
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * Writes the bitmap as a JPEG in Pictures/folder, tells the media scanner about it and answers
     * whether it was written.
     */
    public static boolean saveBitmap(Context context, String folder, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            // createTempFile picks a new IMG_ name each time, so an earlier picture is never
            // overwritten.
            File file = File.createTempFile("IMG_", ".jpg", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                // A failed compress returns false but leaves the empty file in place.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    return false;
                }
            }
            // The scan makes the picture appear in gallery apps. No completion callback is needed.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                    new String[]{"image/jpeg"}, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
