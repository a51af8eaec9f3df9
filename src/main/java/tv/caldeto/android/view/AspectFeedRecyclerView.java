/*
 * Measures a FeedRecyclerView so that its content area keeps a width-to-height ratio read from the
 * aspectRatio styleable attribute. During measurement, one dimension's spec is replaced by an
 * EXACTLY spec computed from the other, with padding removed before the ratio is applied and added
 * back after. A ratio of 0, as left by the one-argument constructor or an absent attribute, or
 * missing layout params make it measure exactly like FeedRecyclerView.
 */
package tv.caldeto.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import tv.caldeto.android.R;

public class AspectFeedRecyclerView extends FeedRecyclerView {
    /**
     * Skips initialize, so the ratio stays 0 and the aspect logic never takes effect.
     */
    public AspectFeedRecyclerView(Context context) {
        super(context);
    }

    public AspectFeedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public AspectFeedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs){
        // If the attribute is absent the ratio is 0.
        TypedArray typedAttribute = context.obtainStyledAttributes(attrs, R.styleable.AspectFeedRecyclerView);
        mAspectRatio = typedAttribute.getFloat(R.styleable.AspectFeedRecyclerView_aspectRatio, 0);
        typedAttribute.recycle();
    }

    private float mAspectRatio;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = widthMeasureSpec;
        int h = heightMeasureSpec;

        int horizontalPadding = getPaddingLeft() +getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();

        if (mAspectRatio != 0.f && null != getLayoutParams()) {
            // Height counts as given when it is MATCH_PARENT or a fixed size; if width is then
            // fixed or MATCH_PARENT too, both specs pass through unchanged.
            if (getLayoutParams().height != 0 && getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {// height is given
                if (getLayoutParams().width == 0 || getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {// derive width from height
                    int height = MeasureSpec.getSize(h);
                    // Example: height spec 500, vertical padding 20, horizontal padding 10 and
                    // ratio 1.5 give (500 - 20) * 1.5 + 10 = 730; resolveSize then returns the
                    // spec size under EXACTLY or caps 730 at it under AT_MOST.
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
