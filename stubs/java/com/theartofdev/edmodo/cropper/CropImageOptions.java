// Stands for com.theartofdev.edmodo.cropper.CropImageOptions of Android-Image-Cropper, which no
// registry here serves: the settings a CropImageView is set up with (only the ones the app uses).
package com.theartofdev.edmodo.cropper;

public class CropImageOptions {
    public CropImageView.ScaleType scaleType = CropImageView.ScaleType.FIT_CENTER;
    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public boolean autoZoomEnabled = true;
}
