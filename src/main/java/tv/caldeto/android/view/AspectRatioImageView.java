/*
 * An image view whose content area keeps a ratio set from code rather than from XML; until a
 * setter runs, the ratio is 0 and it measures like AppCompatImageView. Each setter stores width
 * over height and calls requestLayout so that onMeasure applies the ratio, turning the unspecified
 * dimension into an EXACTLY spec.
 */
package tv.caldeto.android.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class AspectRatioImageView extends AppCompatImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setAspectRatio(int aspectRatioX, int aspectRatioY){
        // The float cast keeps the fraction, so 16 and 9 give about 1.78; a Y of 0 yields
        // infinity, or NaN when X is also 0, instead of throwing.
        mAspectRatio = (float) aspectRatioX / aspectRatioY;
        requestLayout();
    }

    public void setCutAspectRatio(int aspectRatioX, int aspectRatioY){
        mAspectRatio = (float) aspectRatioX / aspectRatioY;
        // Ratios below 1 are raised to 1, so portrait input such as 9:16 (0.5625) is shown square
        // and the derived height never exceeds the content width.
        if (mAspectRatio < 1.0f) {
            mAspectRatio = 1.0f;
        }
        requestLayout();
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
                // Width is derived only when it is 0 or WRAP_CONTENT; otherwise both given
                // dimensions are used as they are.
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
}
