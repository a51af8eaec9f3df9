/*
 * Adds a spacer row to the home feed by inflating home_feed_space; it binds no data, and its
 * ReactObject type argument only matches the feed's item data type.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.react.ReactObject;

public class HomeFeedSpaceViewHolder extends FullyFeedItemViewHolder<FeedItemData<ReactObject>> {
    public static final Creator<HomeFeedSpaceViewHolder> CREATOR = new Creator<HomeFeedSpaceViewHolder>() {
        @Override
        public HomeFeedSpaceViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // Inflated without attaching; the RecyclerView adds the row.
            return new HomeFeedSpaceViewHolder(inflater.inflate(R.layout.home_feed_space, parent, false));
        }
    };

    public HomeFeedSpaceViewHolder(View itemView) {
        super(itemView);
    }

}
