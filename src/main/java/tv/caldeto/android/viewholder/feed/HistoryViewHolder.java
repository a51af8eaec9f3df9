/*
 * Wraps the follow_list_feed layout, the same one FollowFeedViewHolder uses, as a plain list item
 * holder; no views are looked up or filled and no click logic is added.
 */
package tv.caldeto.android.viewholder.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;

public class HistoryViewHolder extends CollectionItemViewHolder<FeedItemData> {

  public HistoryViewHolder(final View itemView) {
    super(itemView);
  }

  public static final Creator<HistoryViewHolder> CREATOR
      = new Creator<HistoryViewHolder>() {
    @Override
    public HistoryViewHolder create(LayoutInflater inflater, ViewGroup parent) {
      return new HistoryViewHolder(
          inflater.inflate(R.layout.follow_list_feed, parent, false));
    }
  };

}
