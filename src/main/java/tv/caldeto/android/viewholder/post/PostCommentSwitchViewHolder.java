/*
 * Shows a toggle row that switches a post's comments between "latest" and "best" order. The choice
 * is kept as the STATUS_LATEST_COMMENTS flag on the bound FeedItemData. onBind reads the flag, and
 * each click flips it, updates the label and reports "select" to the adapter's listener.
 */
package tv.caldeto.android.viewholder.post;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.DynamicFromMap;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;

public class PostCommentSwitchViewHolder extends FeedItemViewHolder<FeedItemData<DynamicFromMap>> {

    public static final CollectionItemViewHolder.Creator<PostCommentSwitchViewHolder> CREATOR = new CollectionItemViewHolder.Creator<PostCommentSwitchViewHolder>() {
        @Override
        public PostCommentSwitchViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // Inflates without attaching to parent; RecyclerView attaches the view when the holder
            // is used.
            return new PostCommentSwitchViewHolder(inflater.inflate(R.layout.item_post_place_comment_type, parent, false));
        }
    };

    private TextView mTypeCommentView;

    /**
     * Read from the bound item at each bind, and stored on it at each click, so a new holder for
     * the row shows the order in use.
     */
    private boolean isLatestComment = false;

    public PostCommentSwitchViewHolder(View itemView) {
        super(itemView);
        mTypeCommentView = (TextView) itemView.findViewById(R.id.comment_type_text);
    }

    @Override
    public void onBind(FeedItemData<DynamicFromMap> feedItemData) {
        super.onBind(feedItemData);
        // Re-read on every bind because holders are reused across rows; the field alone would
        // carry over another row's order.
        isLatestComment = feedItemData.isStatus(FeedItemData.STATUS_LATEST_COMMENTS);
        mTypeCommentView.setText(isLatestComment ? itemView.getContext().getString(R.string.comment_latest) : itemView.getContext().getResources().getString(R.string.comment_best));
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mTypeCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written to the model before the position check, so the new order
                // stays on the item even when the listener call is skipped.
                isLatestComment = !isLatestComment;
                if (isLatestComment) {
                    getItemModel().setStatus(FeedItemData.STATUS_LATEST_COMMENTS);
                } else {
                    getItemModel().removeStatus(FeedItemData.STATUS_LATEST_COMMENTS);
                }
                mTypeCommentView.setText(isLatestComment ? itemView.getContext().getString(R.string.comment_latest) : itemView.getContext().getResources().getString(R.string.comment_best));
                // Only the listener notification depends on a valid adapter position; the label
                // and the stored flag have already changed.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostCommentSwitchViewHolder.this, view, getItemModel(), "select");
                }
            }
        });
    }
}
