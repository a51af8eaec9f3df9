package tv.caldeto.android.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal slide list. With setSlidAttract(n) the list comes to rest on pages of n items: once a
 * scroll ends it slides on to the nearest item whose position is a multiple of n.
 */
public class ListFeedRecyclerView extends FeedRecyclerView {

    private int mSlidAttract;

    public ListFeedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlidAttract(int itemCount) {
        mSlidAttract = itemCount;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mSlidAttract <= 0 || getChildCount() == 0) {
            return;
        }
        View first = getChildAt(0);
        int position = getChildAdapterPosition(first);
        // Less than half of the first item left on screen: the next one is nearer.
        if (first.getRight() - getPaddingLeft() < first.getWidth() / 2) {
            position++;
        }
        int target = Math.round((float) position / mSlidAttract) * mSlidAttract;
        View targetView = getLayoutManager().findViewByPosition(target);
        if (targetView != null) {
            int dx = targetView.getLeft() - getPaddingLeft();
            if (dx != 0 && canScrollHorizontally(dx)) {
                smoothScrollBy(dx, 0);
            }
        } else if (target < position) {
            // The page start has scrolled off to the left, so it has no view to measure.
            smoothScrollToPosition(target);
        }
    }
}
