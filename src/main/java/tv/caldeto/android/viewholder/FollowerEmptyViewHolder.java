/*
 * Empty-state row for followers. It extends FullyFeedItemViewHolder, so an instance of this class
 * spans the full width of a staggered grid.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.viewholder.feed.FeedEmptyViewHolder;

public class FollowerEmptyViewHolder extends FullyFeedItemViewHolder {
    /**
     * The creator returns a FeedEmptyViewHolder built on item_follow_empty, not an instance of
     * this class.
     */
    public static final CollectionItemViewHolder.Creator<FeedEmptyViewHolder> CREATOR = new CollectionItemViewHolder.Creator<FeedEmptyViewHolder>() {
        @Override
        public FeedEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new FeedEmptyViewHolder(inflater.inflate(R.layout.item_follow_empty, parent, false));
        }
    };

    public FollowerEmptyViewHolder(View itemView) {
        super(itemView);
    }

}
