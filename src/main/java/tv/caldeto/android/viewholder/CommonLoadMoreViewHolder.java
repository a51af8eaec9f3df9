/*
 * Full-width row built from the collection_load_more_item layout. It adds no binding or click
 * handling of its own, so all of its behavior comes from FullyFeedItemViewHolder, which makes it
 * span every column of a staggered grid.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;

public class CommonLoadMoreViewHolder extends FullyFeedItemViewHolder<FeedItemData> {

    public static final CollectionItemViewHolder.Creator<CommonLoadMoreViewHolder> CREATOR = new CollectionItemViewHolder.Creator<CommonLoadMoreViewHolder>() {
        @Override
        public CommonLoadMoreViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new CommonLoadMoreViewHolder(inflater.inflate(R.layout.collection_load_more_item, parent, false));
        }
    };

    public CommonLoadMoreViewHolder(View itemView) {
        super(itemView);
    }
}
