/*
 * A load-more collection row with the same bottom-gap logic as the empty row, but with padding
 * from divider_comment_last. getDividerOffset reserves mLastPadding below the row when
 * nextViewType is 0. onDrawDivider first lets FullyFeedItemViewHolder draw its divider, then in
 * that same case paints the gap with comment_fragment_bg.
 */
package tv.caldeto.android.viewholder.post;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.viewholder.FullyFeedItemViewHolder;

public class PostLoadMoreViewHolder extends FullyFeedItemViewHolder<FeedItemData> {
    public static final CollectionItemViewHolder.Creator<PostLoadMoreViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<PostLoadMoreViewHolder>() {
                @Override
                public PostLoadMoreViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                    return new PostLoadMoreViewHolder(inflater.inflate(R.layout.collection_load_more_item, parent, false));
                }
            };

    private int mLastPadding;

    public PostLoadMoreViewHolder(View itemView) {
        super(itemView);
        // Read once per holder in pixels from the dimension resource, so the offset needs no
        // conversion on each layout pass.
        mLastPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_comment_last);
    }

    @Override
    public void getDividerOffset(
            Rect outRect, RecyclerView parent, RecyclerView.State state,
            int position, int preViewType, int nextViewType) {
        // Only a nextViewType of 0 gets the bottom gap; for other values outRect keeps whatever it
        // already holds.
        if (nextViewType == 0) {
            outRect.set(0, 0, 0, mLastPadding);
        }
    }

    @Override
    public void onDrawDivider(
            Rect rect, Canvas canvas, RecyclerView parent,
            int position, int preViewType, int nextViewType) {
        // The parent's divider is drawn first, so in the 0 case the background fill is painted
        // over it within rect.
        super.onDrawDivider(rect, canvas, parent, position, preViewType, nextViewType);
        if (nextViewType == 0) {
            Drawable drawable = getContext().getResources().getDrawable(R.color.comment_fragment_bg);
            drawable.setBounds(rect.left, rect.top, rect.right, rect.bottom);
            drawable.draw(canvas);
        }
    }
}
