package tv.caldeto.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import tv.caldeto.android.collection.ViewItem;
import tv.caldeto.android.feed.FeedItemViewHolder;

/**
 * Feed list that tells its rows when they come on and off screen (FeedItemViewHolder.syncVisibility)
 * after every layout and scroll, and, while active items are enabled, keeps one row active: the
 * first row at least half on screen whose onItemActive accepts (an auto-playing video, say).
 */
public class FeedRecyclerView extends RecyclerView {

    public interface OnItemVisibilityListener {
        void onItemShow(FeedItemViewHolder viewHolder);

        void onItemHidden(FeedItemViewHolder viewHolder);
    }

    private OnItemVisibilityListener mOnItemVisibilityListener;

    private boolean mActiveEnable;

    private FeedItemViewHolder mActiveHolder;

    /**
     * The item mActiveHolder was bound to when it became active. A holder rebound to another item
     * counts as a new candidate.
     */
    private ViewItem mActiveItem;

    private final Rect mVisibleRect = new Rect();

    public FeedRecyclerView(Context context) {
        super(context);
    }

    public FeedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemVisibilityListener(OnItemVisibilityListener listener) {
        mOnItemVisibilityListener = listener;
    }

    /**
     * Disabling makes the active row inactive.
     */
    public void setActiveEnable(boolean enable) {
        mActiveEnable = enable;
        updateActiveItem(false);
    }

    /**
     * Reports every row hidden, the active one made inactive first (the list is going off screen).
     */
    public void clearChildVisibility() {
        deactivate();
        for (int i = 0; i < getChildCount(); i++) {
            setChildVisibility(getChildViewHolder(getChildAt(i)), false);
        }
    }

    /**
     * Reports the rows whose on-screen state changed, then picks the active row.
     */
    public void syncChildVisibilityChange() {
        syncVisibility();
        updateActiveItem(false);
    }

    /**
     * For the end of a list animation or a return to the list. With force the active row is
     * activated again even if it did not change.
     */
    public void dispatchUpdateOnAnimationFinished(boolean force) {
        syncVisibility();
        updateActiveItem(force);
    }

    /**
     * The on-screen row with the lowest adapter position, or null.
     */
    public View getFirstShowView() {
        View first = null;
        int firstPosition = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            if (position != NO_POSITION && isOnScreen(child)
                    && (first == null || position < firstPosition)) {
                first = child;
                firstPosition = position;
            }
        }
        return first;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        syncChildVisibilityChange();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        syncChildVisibilityChange();
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder == mActiveHolder) {
            deactivate();
        }
        setChildVisibility(holder, false);
    }

    private void syncVisibility() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            setChildVisibility(getChildViewHolder(child), isOnScreen(child));
        }
    }

    private void setChildVisibility(ViewHolder holder, boolean visible) {
        if (holder instanceof FeedItemViewHolder) {
            FeedItemViewHolder feedHolder = (FeedItemViewHolder) holder;
            if (feedHolder.syncVisibility(visible) && mOnItemVisibilityListener != null) {
                if (visible) {
                    mOnItemVisibilityListener.onItemShow(feedHolder);
                } else {
                    mOnItemVisibilityListener.onItemHidden(feedHolder);
                }
            }
        }
    }

    private void updateActiveItem(boolean force) {
        if (mActiveEnable) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewHolder holder = getChildViewHolder(child);
                if (!(holder instanceof FeedItemViewHolder) || !isMostlyOnScreen(child)) {
                    continue;
                }
                FeedItemViewHolder candidate = (FeedItemViewHolder) holder;
                if (!force && candidate == mActiveHolder && candidate.getItemModel() == mActiveItem) {
                    return;
                }
                if (candidate.onItemActive()) {
                    if (mActiveHolder != null && mActiveHolder != candidate) {
                        mActiveHolder.onItemInactive();
                    }
                    mActiveHolder = candidate;
                    mActiveItem = candidate.getItemModel();
                    return;
                }
            }
        }
        deactivate();
    }

    private void deactivate() {
        if (mActiveHolder != null) {
            FeedItemViewHolder holder = mActiveHolder;
            mActiveHolder = null;
            mActiveItem = null;
            holder.onItemInactive();
        }
    }

    private boolean isOnScreen(View child) {
        return child.isShown() && child.getGlobalVisibleRect(mVisibleRect);
    }

    private boolean isMostlyOnScreen(View child) {
        return isOnScreen(child)
                && mVisibleRect.width() * mVisibleRect.height() * 2 >= child.getWidth() * child.getHeight();
    }
}
