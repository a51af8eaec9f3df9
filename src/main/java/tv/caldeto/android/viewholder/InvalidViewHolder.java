/*
 * Renders a feed item as nothing: CREATOR builds a bare View instead of inflating a layout, and
 * the constructor hides it with GONE so it takes no space in the list.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;

public class InvalidViewHolder extends CollectionItemViewHolder<FeedItemData> {
    public static final Creator<InvalidViewHolder> CREATOR = new Creator<InvalidViewHolder>() {
        @Override
        public InvalidViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // A plain View needs no layout resource, so this holder can be created for any parent.
            return new InvalidViewHolder(new View(inflater.getContext()));
        }
    };

    public InvalidViewHolder(View itemView) {
        super(itemView);
        // GONE rather than INVISIBLE, so the row occupies no space in the list.
        itemView.setVisibility(View.GONE);
    }

    @Override
    public void onBind(FeedItemData feedItemData) {
        super.onBind(feedItemData);
    }

}
