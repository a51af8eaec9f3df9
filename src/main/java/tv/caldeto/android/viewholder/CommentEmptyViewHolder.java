/*
 * Empty-state row for comments; it keeps all of FeedEmptyViewHolder's behavior and only supplies
 * the item_comment_empty layout through its creator.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.viewholder.feed.FeedEmptyViewHolder;

public class CommentEmptyViewHolder extends FeedEmptyViewHolder {

    public static final CollectionItemViewHolder.Creator<CommentEmptyViewHolder> CREATOR = new CollectionItemViewHolder.Creator<CommentEmptyViewHolder>() {
        @Override
        public CommentEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // The inflated view is not attached to the parent; the RecyclerView attaches it
            // itself.
            return new CommentEmptyViewHolder(inflater.inflate(R.layout.item_comment_empty, parent, false));
        }
    };

    public CommentEmptyViewHolder(View itemView) {
        super(itemView);
    }

}
