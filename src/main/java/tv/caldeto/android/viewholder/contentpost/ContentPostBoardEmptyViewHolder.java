/*
 * Row that shows the board tips layout in the publish dialog list, typed to a Board item. It binds
 * nothing of its own: the CREATOR inflates the tips layout and the constructor only passes the
 * view up, so all binding is left to FullyFeedItemViewHolder.
 */
package tv.caldeto.android.viewholder.contentpost;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.viewholder.FullyFeedItemViewHolder;

public class ContentPostBoardEmptyViewHolder extends FullyFeedItemViewHolder<FeedItemData<Board>> {
    public final static CollectionItemViewHolder.Creator<ContentPostBoardEmptyViewHolder> CREATOR = new CollectionItemViewHolder.Creator<ContentPostBoardEmptyViewHolder>() {
        @Override
        public ContentPostBoardEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.publish_dialog_board_tips, parent, false);
            return new ContentPostBoardEmptyViewHolder(view);
        }
    };

    public ContentPostBoardEmptyViewHolder(View itemView) {
        super(itemView);
    }
}
