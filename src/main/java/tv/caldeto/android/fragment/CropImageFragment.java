/*
 * Lets the user crop an image, given by URI in the arguments, and hands the result on as a JPEG
 * file in the app cache directory. onCreate reads the URI and crop mode, and onViewCreated loads
 * the URI into the CropImageView asynchronously. Once the image loads, the avatar and board-logo
 * modes lock the crop frame to a square. The crop menu action starts an asynchronous crop; its
 * result, like a result from the library's crop activity, goes to handleCropResult, which writes
 * the file, posts a CropImageEvent with the path and the mode, and then leaves the screen.
 */
package tv.caldeto.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.event.CropImageEvent;

public class CropImageFragment extends BasicToolbarFragment{

    /**
     * Argument keys. KEY_IMAGE_PATH is not read anywhere in this fragment.
     */
    public static final String KEY_IMAGE_URI = "crop_uri";
    public static final String KEY_IMAGE_PATH = "crop_image";
    public static final String KEY_CROP_MODE = "crop_mode";

    /**
     * Crop modes. The mode is passed through unchanged in the CropImageEvent, and it decides
     * whether the frame is forced to 1:1.
     */
    public static final int CROP_MODE_AVATAR = 0;
    public static final int CROP_MODE_BOARD_BG = 1;
    public static final int CROP_MODE_BOARD_LOGO = 2;

    private CropImageView mCropImageView;
    private Uri mImageUri;
    private int mCropMode;

    @Override
    protected int getContentResId() {
        return R.layout.fragment_crop_image;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        getActivity().getMenuInflater().inflate(R.menu.menu_crop, menu);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are read here, before any view exists, so onViewCreated can start loading
        // at once.
        mImageUri = Uri.parse(getArguments().getString(KEY_IMAGE_URI));
        mCropMode = getArguments().getInt(KEY_CROP_MODE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onDestroyView normally runs first and nulls the view, so the null check keeps this
        // second detach from failing.
        if(mCropImageView != null){
            mCropImageView.setOnSetImageUriCompleteListener(null);
            mCropImageView.setOnCropImageCompleteListener(null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCropImageView = (CropImageView) findViewById(view, R.id.cropImageView);
        mCropImageView.setOnSetImageUriCompleteListener(mOnSetImageUriCompleteListener);
        mCropImageView.setOnCropImageCompleteListener(mOnCropImageCompleteListener);
        // A URI parsed from an empty string has an empty string form, so no load is started for
        // it.
        if(!TextUtils.isEmpty(mImageUri.toString())) {
            mCropImageView.setImageUriAsync(mImageUri);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            handleCropResult(result);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean isDone = false;
        final int id = item.getItemId();
        if(id ==R.id.main_action_crop){
            // Only starts the crop. The result arrives later through mOnCropImageCompleteListener.
            mCropImageView.getCroppedImageAsync();
            isDone= true;
        }else{
            isDone = super.onOptionsItemSelected(item);
        }
        return isDone;
    }

    @Override
    public void onDestroyView() {
        // Detaching the listeners stops a pending load or crop from calling back into the fragment
        // after its view is gone.
        mCropImageView.setOnSetImageUriCompleteListener(null);
        mCropImageView.setOnCropImageCompleteListener(null);
        mCropImageView = null;
        super.onDestroyView();
    }

    private CropImageView.OnCropImageCompleteListener mOnCropImageCompleteListener = new CropImageView.OnCropImageCompleteListener() {
        @Override
        public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
            handleCropResult(result);
        }
    };

    /**
     * The aspect ratio is applied only after a successful load. On a load error nothing is changed
     * and no message is shown.
     */
    private CropImageView.OnSetImageUriCompleteListener mOnSetImageUriCompleteListener = new CropImageView.OnSetImageUriCompleteListener() {

        @Override
        public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
            if(error == null){
                if(mCropMode ==CROP_MODE_AVATAR || mCropMode==CROP_MODE_BOARD_LOGO) {
                    mCropImageView.setAspectRatio(1, 1);
                }
            }
        }
    };

    /**
     * Leaves the screen through onBackPressed on every path: after success, after a write failure,
     * and after a crop error.
     */
    private void handleCropResult(CropImageView.CropResult result){
        if(result.getError()==null){
                // The file name comes from the month, day, 12-hour clock hour, minute and second,
                // for example crop_03_07_02_15_09.jpg. Two crops with the same stamp reuse the
                // same file.
                SimpleDateFormat sDateFormat = new SimpleDateFormat("MM_dd_hh_mm_ss");
                String date = sDateFormat.format(new Date());
                String imagePath = "crop_"+date+".jpg";
                File imageFile = new File(getActivity().getCacheDir(), imagePath);
                try {
                    imageFile.createNewFile();
                    FileOutputStream out = new FileOutputStream(imageFile);
                    try {
                        // Compresses at JPEG quality 30 of 100. The finally block closes the
                        // stream even if compress or flush throws.
                        result.getBitmap().compress(Bitmap.CompressFormat.JPEG,30, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    // The event is posted only after the stream is closed, so the file is complete
                    // when listeners read the path.
                    EventDispatcher.post(new CropImageEvent(imageFile.getAbsolutePath(), mCropMode));
                }catch(IOException e){
                    SCToastUtils.showToast("Image crop failed.");
                }

        }else{
            SCToastUtils.showToast("Image crop failed.");
        }
        getActivity().onBackPressed();
    }
}
