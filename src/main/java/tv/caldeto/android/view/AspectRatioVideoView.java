/*
 * A video view from the ExoMedia library that keeps a landscape-or-square ratio taken from the
 * video's size and swaps its control overlay by mode. updateAspectRatio stores the ratio, clamped
 * to at least 1, plus the raw size that setCover later passes to ImageUtils when loading the
 * preview image. For the S_VIDEO, VIDEO and FULLSCREEN modes, setMode builds a new control and
 * hands it the panel given to setCompleteControl, so that panel must be set before the mode.
 * onMeasure applies the ratio the same way as the other aspect views.
 */
package tv.caldeto.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import tv.caldeto.android.utils.ImageUtils;

public class AspectRatioVideoView extends VideoView {

    public enum  Mode {
        NONE, S_VIDEO, FULLSCREEN, VIDEO
    };

    /**
     * Raw video size from updateAspectRatio; both stay 0 until it is called, and setCover passes
     * them as the requested image size.
     */
    private int mWidth, mHeight;

    public AspectRatioVideoView(Context context) {
        super(context);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateAspectRatio(int width, int height){
        // Example: 1920 by 1080 gives about 1.78 and is kept; 720 by 1280 gives 0.5625 and is
        // raised to 1.
        mAspectRatio = (float)width / height;
        if (mAspectRatio < 1.f) {
            mAspectRatio = 1.f;
        }
        mWidth = width;
        mHeight = height;
        requestLayout();
    }

    public void setCover(String url, ImageView.ScaleType type) {
        previewImageView.setScaleType(type);
        ImageUtils.setImage(previewImageView, url, mWidth, mHeight, ImageUtils.ImageSize.NORMAL);
    }

    public void setCover(String url) {
        previewImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageUtils.setImage(previewImageView, url, mWidth, mHeight, ImageUtils.ImageSize.NORMAL);
    }

    private View mCompleteControlView;
    public void setCompleteControl(View controlView) {
        mCompleteControlView = controlView;
    }

    /**
     * Null until set, so the first setMode call with a non-null mode builds controls.
     */
    private Mode mMode;
    public void setMode(Mode mode) {
        // Repeating the current mode does nothing, so a panel passed to setCompleteControl
        // afterwards reaches the controls only once the mode changes.
        if (mMode != mode) {
            mMode = mode;

            if (mMode == Mode.S_VIDEO) {
                SVideoControl control = new SVideoControl(getContext());
                control.setCompleteControl(mCompleteControlView);
                setControls(control);
            } else if (mMode == Mode.VIDEO) {
                NormalVideoControl control = new NormalVideoControl(getContext());
                control.setCompleteControl(mCompleteControlView);
                setControls(control);
            } else if (mMode == Mode.NONE) {
                // NONE removes the controls instead of creating one.
                setControls(null);
            } else if (mMode == Mode.FULLSCREEN) {
                FullScreenVideoControl control = new FullScreenVideoControl(getContext());
                control.setCompleteControl(mCompleteControlView);
                setControls(control);
            }

        }
    }

    private float mAspectRatio;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = widthMeasureSpec;
        int h = heightMeasureSpec;

        int horizontalPadding = getPaddingLeft() +getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();

        if (mAspectRatio != 0.f && null != getLayoutParams()) {
            if (getLayoutParams().height != 0 && getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {// height is given
                if (getLayoutParams().width == 0 || getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {// derive width from height
                    int height = MeasureSpec.getSize(h);
                    float baseWidth = (height - verticalPadding) * mAspectRatio + horizontalPadding;
                    int width = resolveSize((int) baseWidth, w);
                    w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                }
            } else {// derive height from width
                int width = MeasureSpec.getSize(w);
                float baseHeight = (width - horizontalPadding) / mAspectRatio + verticalPadding;
                int height = resolveSize((int) baseHeight, h);
                h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }

            super.onMeasure(w, h);
        } else {
            super.onMeasure(w, h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
