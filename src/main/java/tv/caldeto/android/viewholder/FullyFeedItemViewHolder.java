/*
 * Base holder for rows that must span every column of a StaggeredGridLayoutManager; a subclass
 * gets this just by calling this constructor.
 */
package tv.caldeto.android.viewholder;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;

public class FullyFeedItemViewHolder<T extends FeedItemData> extends FeedItemViewHolder<T> {

    public FullyFeedItemViewHolder(View itemView) {
        super(itemView);
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaces any layout params the inflated view had with full-width, wrap-content params
        // marked as full span.
        layoutParams.setFullSpan(true);
        itemView.setLayoutParams(layoutParams);
    }
}
