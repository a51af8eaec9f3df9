/*
 * Draws an empty-state collection row and, when nextViewType is 0, reserves and paints extra space
 * below it. The constructor reads that padding from divider_comment_empty_last. getDividerOffset
 * sets the space and onDrawDivider fills the given rectangle with the comment_fragment_bg color.
 * Both methods use the same nextViewType test, so the painted area and the reserved gap appear
 * together.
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

public class PostEmptyViewHolder extends FullyFeedItemViewHolder<FeedItemData> {
    public static final CollectionItemViewHolder.Creator<PostEmptyViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<PostEmptyViewHolder>() {
                @Override
                public PostEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                    return new PostEmptyViewHolder(inflater.inflate(R.layout.collection_empty_item, parent, false));
                }
            };

    private int mLastPadding;

    public PostEmptyViewHolder(View itemView) {
        super(itemView);
        mLastPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_comment_empty_last);
    }

    @Override
    public void getDividerOffset(
            Rect outRect, RecyclerView parent, RecyclerView.State state,
            int position, int preViewType, int nextViewType) {
        // For any nextViewType other than 0, outRect is left untouched and this holder adds no
        // offset.
        if (nextViewType == 0) {
            outRect.set(0, 0, 0, mLastPadding);
        }
    }

    @Override
    public void onDrawDivider(
            Rect rect, Canvas canvas, RecyclerView parent,
            int position, int preViewType, int nextViewType) {
        // Unlike the load-more holder, this one does not call super.onDrawDivider, so only the 0
        // case draws anything here.
        if (nextViewType == 0) {
            // A color resource is loaded as a Drawable, which gives a solid fill; its bounds are
            // set to rect so it covers exactly the area handed in.
            Drawable drawable = getContext().getResources().getDrawable(R.color.comment_fragment_bg);
            drawable.setBounds(rect.left, rect.top, rect.right, rect.bottom);
            drawable.draw(canvas);
        }
    }
}
