/*
 * Shows one plain string as a board info title, read from the item's model.
 */
package tv.caldeto.android.viewholder.board;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.DynamicFromMap;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;

public class BoardInfoLabelViewHolder extends CollectionItemViewHolder<FeedItemData> {
    public static final Creator<BoardInfoLabelViewHolder> CREATOR = new Creator<BoardInfoLabelViewHolder>() {
        @Override
        public BoardInfoLabelViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // Inflates item_board_lable, which must contain android.R.id.title.
            return new BoardInfoLabelViewHolder(inflater.inflate(R.layout.item_board_lable, parent, false));
        }
    };
    private final TextView mTextView;

    public BoardInfoLabelViewHolder(View itemView) {
        super(itemView);
        mTextView = (TextView) itemView.findViewById(android.R.id.title);

    }

    @Override
    public void onBind(FeedItemData feedItemData) {
        super.onBind(feedItemData);
        // The raw FeedItemData model is cast to DynamicFromMap, so a model of any other type
        // throws ClassCastException; asString supplies the displayed text.
        mTextView.setText(((DynamicFromMap) feedItemData.getModel()).asString());
    }
}
