/*
 * A frame layout that sizes itself to the aspectRatio attribute of the AspectFeedRecyclerView
 * styleable, so the same XML attribute works on both views. onMeasure derives the missing
 * dimension from the given one over the padded content area and hands FrameLayout an EXACTLY spec,
 * which then measures the children inside that box. Without the attribute, with the one-argument
 * constructor, or without layout params, it behaves as a plain FrameLayout.
 */
package tv.caldeto.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.caldeto.android.R;

public class AspectFramlayout extends FrameLayout {

    /**
     * Content width divided by content height; 0 turns aspect sizing off.
     */
    private float mAspectRatio;

    public AspectFramlayout(Context context) {
        super(context);
    }

    public AspectFramlayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public AspectFramlayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs){
        TypedArray typedAttribute = context.obtainStyledAttributes(attrs, R.styleable.AspectFeedRecyclerView);
        // Defaults to 0 when the attribute is not set in XML.
        mAspectRatio = typedAttribute.getFloat(R.styleable.AspectFeedRecyclerView_aspectRatio, 0);
        typedAttribute.recycle();
    }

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
                // Example: width spec 730, horizontal padding 10, vertical padding 20 and ratio
                // 1.5 give 720 / 1.5 + 20 = 500; the int cast drops any fraction before
                // resolveSize fits the value to the height spec.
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
