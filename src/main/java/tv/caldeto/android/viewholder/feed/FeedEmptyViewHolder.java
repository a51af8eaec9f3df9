/*
 * Holds an empty-state view that fills the list and, in a staggered grid, spans every column. The
 * constructor swaps the inflated view's layout params for match-parent StaggeredGridLayoutManager
 * params marked full span.
 */
package tv.caldeto.android.viewholder.feed;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Post;

/*
 *    Holder as an empty view holder.
 */

public class FeedEmptyViewHolder extends FeedItemViewHolder<FeedItemData<Post>> {
  public FeedEmptyViewHolder(View itemView) {
    super(itemView);

    StaggeredGridLayoutManager.LayoutParams layoutParams
        = new StaggeredGridLayoutManager.LayoutParams(
        StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
        StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT);
    // Without full span the view would sit in a single column of the grid.
    layoutParams.setFullSpan(true);
    // This replaces the params made by inflate, so margins set in the layout file are not kept.
    itemView.setLayoutParams(layoutParams);
  }

  public static final Creator<FeedEmptyViewHolder> CREATOR
      = new Creator<FeedEmptyViewHolder>() {
    @Override
    public FeedEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
      return new FeedEmptyViewHolder(
          inflater.inflate(R.layout.item_feed_empty, parent, false));
    }
  };
}
