/*
 * Empty-state row for favorites, whose creator inflates item_favorite_empty.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.viewholder.feed.FeedEmptyViewHolder;

public class FavoriteEmptyViewHolder extends FeedEmptyViewHolder {

    /**
     * The creator is typed and built as FeedEmptyViewHolder, so the rows it makes are
     * FeedEmptyViewHolder instances that use the favorite layout.
     */
    public static final CollectionItemViewHolder.Creator<FeedEmptyViewHolder> CREATOR = new CollectionItemViewHolder.Creator<FeedEmptyViewHolder>() {
        @Override
        public FeedEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new FeedEmptyViewHolder(inflater.inflate(R.layout.item_favorite_empty, parent, false));
        }
    };

    public FavoriteEmptyViewHolder(View itemView) {
        super(itemView);
    }
}
