// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImage: the request code
// of its crop activity and the result that activity hands back (the cropped bitmap as the
// extra CROP_IMAGE_EXTRA_RESULT).
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /**
     * The cropped bitmap the result intent carries; an error result when it carries none.
     */
    public static ActivityResult getActivityResult(Intent data) {
        Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT);
        return new ActivityResult(bitmap, bitmap == null ? new IllegalArgumentException("No crop result") : null);
    }

    public static final class ActivityResult extends CropImageView.CropResult {
        ActivityResult(Bitmap bitmap, Exception error) {
            super(bitmap, error);
        }
    }
}
