/*
 * Shows one board in the publish dialog's board selector list. The CREATOR inflates the selector
 * row, the constructor finds the name TextView once, and onBind writes the bound Board's name into
 * it on every bind.
 */
package tv.caldeto.android.viewholder.contentpost;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Board;

public class ContentPostBoardViewHolder extends FeedItemViewHolder<FeedItemData<Board>> {
    public final static CollectionItemViewHolder.Creator<ContentPostBoardViewHolder> CREATOR = new CollectionItemViewHolder.Creator<ContentPostBoardViewHolder>() {
        @Override
        public ContentPostBoardViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.publish_dialog_board_selector, parent, false);
            return new ContentPostBoardViewHolder(view);
        }
    };
    private TextView mBoardName;

    public ContentPostBoardViewHolder(View itemView) {
        super(itemView);
        mBoardName = (TextView) itemView.findViewById(R.id.board_name);
    }

    @Override
    public void onBind(FeedItemData<Board> feedItemData) {
        super.onBind(feedItemData);
        Board board = feedItemData.getModel();
        // The FeedItemData must carry a non-null Board, because its name is read directly.
        mBoardName.setText(board.getName());
    }
}
