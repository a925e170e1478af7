// Stands for com.theartofdev.edmodo.cropper.CropImageView of Android-Image-Cropper, which no
// registry here serves: a view showing a bitmap at a rotation, with a crop window of a fixed aspect
// ratio: the largest centred rectangle of that ratio on the rotated image. There is no touch
// editing of the window; getCroppedImageAsync crops off the main thread and reports to the
// listener on it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A plain ImageView with no crop overlay, where the library's CropImageView is a FrameLayout whose
 * crop window the user drags; crop shape and auto-zoom are stored but never used.
 */
public class CropImageView extends ImageView {

    public enum ScaleType { FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE }

    public enum CropShape { RECTANGLE, OVAL }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * Holds only the bitmap, where the library's result also carries the crop rectangle, the
     * rotation and any error.
     */
    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private Bitmap bitmap;
    private int degrees;
    private int aspectX = 1;
    private int aspectY = 1;
    private CropShape cropShape = CropShape.RECTANGLE;
    private boolean autoZoom;
    private OnCropImageCompleteListener listener;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(ScaleType type) {
        super.setScaleType(ImageView.ScaleType.valueOf(type.name()));
    }

    public void setCropShape(CropShape shape) {
        cropShape = shape;
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
    }

    public void setAutoZoomEnabled(boolean enabled) {
        autoZoom = enabled;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        degrees = 0;
        show();
    }

    public void rotateImage(int by) {
        setRotatedDegrees(degrees + by);
    }

    public int getRotatedDegrees() {
        return degrees;
    }

    public void setRotatedDegrees(int value) {
        degrees = ((value % 360) + 360) % 360;
        show();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener l) {
        listener = l;
    }

    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        final int turn = degrees;
        final int ax = aspectX;
        final int ay = aspectY;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... v) {
                if (source == null) {
                    return null;
                }
                Bitmap rotated = rotated(source, turn);
                int w = rotated.getWidth();
                int h = rotated.getHeight();
                // the widest window of ratio ax:ay that still fits, centred
                int cw = (int) Math.min(w, (long) h * ax / ay);
                int ch = (int) Math.min(h, (long) w * ay / ax);
                return Bitmap.createBitmap(rotated, (w - cw) / 2, (h - ch) / 2, cw, ch);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (listener != null) {
                    listener.onCropImageComplete(CropImageView.this, new CropResult(result));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void show() {
        super.setImageBitmap(bitmap == null ? null : rotated(bitmap, degrees));
    }

    private static Bitmap rotated(Bitmap source, int degrees) {
        if (degrees == 0) {
            return source;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }
}
