/*
 * Shows a single text label whose model is a React Native DynamicFromMap value.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.DynamicFromMap;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;

public class SearchOptionLabelViewHolder extends FeedItemViewHolder<FeedItemData> {
    public static final Creator<SearchOptionLabelViewHolder> CREATOR = new Creator<SearchOptionLabelViewHolder>() {
        @Override
        public SearchOptionLabelViewHolder create(LayoutInflater inflater,
                ViewGroup viewGroup) {
            return new SearchOptionLabelViewHolder(inflater.inflate(R.layout.search_option_label, viewGroup, false));
        }
    };
    private final TextView mTextView;

    public SearchOptionLabelViewHolder(View itemView) {
        super(itemView);
        mTextView = (TextView) itemView.findViewById(R.id.tag_title_name);
    }

    @Override
    public void onBind(FeedItemData data) {
        super.onBind(data);
        // The cast expects a DynamicFromMap model, and any other model type throws
        // ClassCastException. asString reads the dynamic value as text.
        mTextView.setText(((DynamicFromMap) data.getModel()).asString());
    }
}
