/*
 * Shows the heading of a ranking section, mapping the section's period key to a localized label.
 */
package tv.caldeto.android.viewholder.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.DynamicFromMap;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;

public class RankLabelViewHolder extends CollectionItemViewHolder<FeedItemData> {

    public static final CollectionItemViewHolder.Creator<RankLabelViewHolder> CREATOR = new CollectionItemViewHolder.Creator<RankLabelViewHolder>() {
        @Override
        public RankLabelViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new RankLabelViewHolder(inflater.inflate(R.layout.item_rank_label, parent, false));
        }
    };

    private TextView mRankText;

    public RankLabelViewHolder(View itemView) {
        super(itemView);
        mRankText = (TextView) itemView.findViewById(R.id.rank_type);
    }

    @Override
    public void onBind(FeedItemData rankLabelItem) {
        super.onBind(rankLabelItem);
        // The model is expected to be a React Native DynamicFromMap holding a string; any other
        // model type makes this cast throw.
        final String rankString = ((DynamicFromMap) rankLabelItem.getModel()).asString();
        // Only "week", "month" and "total" set the text; any other value leaves the text a
        // recycled holder already showed.
        if(rankString.equals("week")) {
            mRankText.setText(itemView.getContext().getString(R.string.weekly));
        } else if(rankString.equals("month")) {
            mRankText.setText(itemView.getContext().getString(R.string.monthly));
        } else if(rankString.equals("total")) {
            mRankText.setText(itemView.getContext().getString(R.string.total));
        }
    }
}
