/*
 * Supplies the placeholder row shown in the history list, with CREATOR inflating
 * item_empty_history and the constructor swapping the inflated layout params for full-span
 * staggered-grid params.
 */
package tv.caldeto.android.viewholder;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;

public class HistoryEmptyViewHolder extends FeedItemViewHolder<FeedItemData> {
    public static final Creator<HistoryEmptyViewHolder> CREATOR = new Creator<HistoryEmptyViewHolder>() {
        @Override
        public HistoryEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // Passing the parent lets the inflater read the parent's layout params, and false
            // leaves adding the view to the RecyclerView; true would return the parent instead of
            // the row.
            return new HistoryEmptyViewHolder(inflater.inflate(R.layout.item_empty_history, parent, false));
        }
    };

    public HistoryEmptyViewHolder(View itemView) {
        super(itemView);
        // Full span stretches the empty message across every column of the staggered grid
        // instead of leaving it in one.
        StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT);
        params.setFullSpan(true);
        itemView.setLayoutParams(params);
    }

}
