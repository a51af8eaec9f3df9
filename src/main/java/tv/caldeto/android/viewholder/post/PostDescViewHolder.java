/*
 * Shows a post's text description in a collection row, reading the bound model as a React Native
 * DynamicFromMap string. When the description is empty, the text view is hidden and a divider is
 * shown in its place. Otherwise the reverse happens, so exactly one of the two is visible.
 */
package tv.caldeto.android.viewholder.post;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.DynamicFromMap;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;

public class PostDescViewHolder extends CollectionItemViewHolder<FeedItemData> {
    public static final CollectionItemViewHolder.Creator<PostDescViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<PostDescViewHolder>() {
                @Override
                public PostDescViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                    return new PostDescViewHolder(inflater.inflate(R.layout.item_post_desc, parent, false));
                }
            };
    private TextView mDescription;
    private View mDividerView;

    public PostDescViewHolder(View itemView) {
        super(itemView);
        mDescription = (TextView) itemView.findViewById(R.id.post_video_description);
        mDividerView = itemView.findViewById(R.id.divider);
    }

    @Override
    public void onBind(FeedItemData feedItemData) {
        super.onBind(feedItemData);
        // The cast requires the model to be a DynamicFromMap; any other model type throws
        // ClassCastException here.
        String desc = ((DynamicFromMap) feedItemData.getModel()).asString();
        // TextUtils.isEmpty treats null and "" alike, so a missing description also hides the text
        // and shows the divider.
        mDescription.setVisibility(TextUtils.isEmpty(desc) ?
                View.GONE : View.VISIBLE);
        mDividerView.setVisibility(TextUtils.isEmpty(desc) ?
                View.VISIBLE : View.GONE);
        mDescription.setText(desc);
    }
}
