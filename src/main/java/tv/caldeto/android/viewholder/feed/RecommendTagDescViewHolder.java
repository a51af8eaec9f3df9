/*
 * Shows a tag description card with a close button. getDividerOffset gives it a left inset of
 * twice the edge size and a right inset from a separate divider dimension. Clicks on the button
 * reach the item listener with the action tag "close".
 */
package tv.caldeto.android.viewholder.feed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.TagDesc;

public class RecommendTagDescViewHolder extends FeedItemViewHolder<FeedItemData<TagDesc>> {
    public static final Creator<RecommendTagDescViewHolder> CREATOR = new Creator<RecommendTagDescViewHolder>() {
        @Override
        public RecommendTagDescViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new RecommendTagDescViewHolder(inflater.inflate(R.layout.item_tag_desc, parent, false));
        }
    };
    private TextView mOkView;
    private int mDivider;
    private int mEdgeSize;

    public RecommendTagDescViewHolder(View itemView) {
        super(itemView);
        mEdgeSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_post_def_edge);
        mOkView = (TextView) itemView.findViewById(R.id.ok);
        // getDimensionPixelOffset truncates the scaled value toward zero, where the pixel-size
        // call for mEdgeSize rounds and keeps a nonzero size at least one pixel.
        mDivider = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.divider_post_big_bottom);
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // For example an edge of 8 pixels and a divider of 24 gives left 16, right 24, and no gap
        // above or below.
        outRect.set(mEdgeSize + mEdgeSize, 0, mDivider, 0);
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the holder has no adapter position, as during removal, is dropped
                // so the listener only gets rows that are still bound.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(RecommendTagDescViewHolder.this, mOkView, getItemModel(), "close");
            }
        });
    }
}
