/*
 * Shows the title row of the home feed's recommend section; it only inflates
 * home_feed_recommend_title and binds no data, leaving any behaviour to FullyFeedItemViewHolder.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.react.ReactObject;

public class HomeFeedRecommendTitleViewHolder extends FullyFeedItemViewHolder<FeedItemData<ReactObject>> {
    public static final Creator<HomeFeedRecommendTitleViewHolder> CREATOR = new Creator<HomeFeedRecommendTitleViewHolder>() {
        @Override
        public HomeFeedRecommendTitleViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // Inflated without attaching, since the RecyclerView adds the row itself.
            return new HomeFeedRecommendTitleViewHolder(inflater.inflate(R.layout.home_feed_recommend_title, parent, false));
        }
    };

    public HomeFeedRecommendTitleViewHolder(View itemView) {
        super(itemView);
    }

}
