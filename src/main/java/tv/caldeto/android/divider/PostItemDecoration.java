package tv.caldeto.android.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import tv.caldeto.android.feed.FeedItemViewHolder;

/**
 * Leaves the gaps and draws the dividers each FeedItemViewHolder asks for through its hooks:
 * getDividerOffset, onDrawDivider (under the rows) and onDrawOver (above them). The hooks get the
 * row's adapter position and the view types of the rows before and after it, 0 where there is
 * none. The rect they draw in is the row with its gaps, stretched across the list: over its width
 * in a vertical list, over its height in a horizontal one. Other holders get no gap.
 */
public class PostItemDecoration extends RecyclerView.ItemDecoration {

    private int mOrientation = LinearLayoutManager.VERTICAL;

    private final Rect mBounds = new Rect();

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (position != RecyclerView.NO_POSITION && holder instanceof FeedItemViewHolder) {
            ((FeedItemViewHolder) holder).getDividerOffset(outRect, parent, state, position,
                    getViewType(parent, position - 1), getViewType(parent, position + 1));
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        draw(c, parent, false);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        draw(c, parent, true);
    }

    private void draw(Canvas c, RecyclerView parent, boolean over) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (position == RecyclerView.NO_POSITION || !(holder instanceof FeedItemViewHolder)) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                int offset = Math.round(child.getTranslationX());
                mBounds.set(mBounds.left + offset, parent.getPaddingTop(),
                        mBounds.right + offset, parent.getHeight() - parent.getPaddingBottom());
            } else {
                int offset = Math.round(child.getTranslationY());
                mBounds.set(parent.getPaddingLeft(), mBounds.top + offset,
                        parent.getWidth() - parent.getPaddingRight(), mBounds.bottom + offset);
            }
            int preViewType = getViewType(parent, position - 1);
            int nextViewType = getViewType(parent, position + 1);
            if (over) {
                ((FeedItemViewHolder) holder).onDrawOver(mBounds, c, parent, position, preViewType, nextViewType);
            } else {
                ((FeedItemViewHolder) holder).onDrawDivider(mBounds, c, parent, position, preViewType, nextViewType);
            }
        }
    }

    private static int getViewType(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        return adapter != null && position >= 0 && position < adapter.getItemCount()
                ? adapter.getItemViewType(position) : 0;
    }
}
