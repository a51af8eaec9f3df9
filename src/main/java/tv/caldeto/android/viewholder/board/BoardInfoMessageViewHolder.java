/*
 * Shows one plain string as a board info message body in the item_board_info layout.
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

public class BoardInfoMessageViewHolder extends CollectionItemViewHolder<FeedItemData> {
    public static final Creator<BoardInfoMessageViewHolder> CREATOR = new Creator<BoardInfoMessageViewHolder>() {
        @Override
        public BoardInfoMessageViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new BoardInfoMessageViewHolder(inflater.inflate(R.layout.item_board_info, parent, false));
        }
    };
    private final TextView mTextView;

    public BoardInfoMessageViewHolder(View itemView) {
        super(itemView);
        // Uses the framework message id, so the layout must declare android.R.id.message.
        mTextView = (TextView) itemView.findViewById(android.R.id.message);

    }

    @Override
    public void onBind(FeedItemData feedItemData) {
        super.onBind(feedItemData);
        // The model must be a DynamicFromMap, since any other type makes this cast throw
        // ClassCastException; asString supplies the displayed text.
        mTextView.setText(((DynamicFromMap) feedItemData.getModel()).asString());
    }
}
