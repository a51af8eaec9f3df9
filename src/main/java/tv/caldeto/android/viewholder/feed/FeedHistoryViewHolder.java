/*
 * Wraps the inflated history layout as a list item holder for post feed data, adding no binding or
 * click logic beyond CollectionItemViewHolder; CREATOR inflates it without attaching, leaving
 * RecyclerView to add the view.
 */
package tv.caldeto.android.viewholder.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.Post;

public class FeedHistoryViewHolder extends CollectionItemViewHolder<FeedItemData<Post>> {

  public FeedHistoryViewHolder(final View itemView) {
    super(itemView);
  }

  public static final Creator<FeedHistoryViewHolder> CREATOR
      = new Creator<FeedHistoryViewHolder>() {
    @Override
    public FeedHistoryViewHolder create(LayoutInflater inflater, ViewGroup parent) {
      return new FeedHistoryViewHolder(
          inflater.inflate(R.layout.item_feed_history, parent, false));
    }
  };
}
