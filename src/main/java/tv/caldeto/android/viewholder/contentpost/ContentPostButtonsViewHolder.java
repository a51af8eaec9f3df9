/*
 * Row with two buttons, rearrange and mature info, in the post content list. The constructor finds
 * both views. registerClickListener, given the list's item listener, sends clicks on either view
 * to that listener with the bound item and a tag that names the button. A single click listener
 * serves both views and tells them apart by identity.
 */
package tv.caldeto.android.viewholder.contentpost;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;

public class ContentPostButtonsViewHolder extends FeedItemViewHolder<FeedItemData<ContentPostButtons>> {
    public final static CollectionItemViewHolder.Creator<ContentPostButtonsViewHolder> CREATOR = new CollectionItemViewHolder.Creator<ContentPostButtonsViewHolder>() {
        @Override
        public ContentPostButtonsViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_content_post_buttons, parent, false);
            return new ContentPostButtonsViewHolder(view);
        }
    };

    public ContentPostButtonsViewHolder(View itemView) {
        super(itemView);
        mSortView = itemView.findViewById(R.id.rearrange);
        mMatureView = itemView.findViewById(R.id.mature_info);
    }

    private View mSortView;
    private View mMatureView;

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        // A new listener is created on each registration so that it captures this call's listener,
        // and the same instance is attached to both views.
        View.OnClickListener clickListener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the holder is no longer tied to an adapter item, so the click is
                // dropped.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The tag is "sort" only when the clicked view is the rearrange view. Any
                    // other view that uses this listener, which here is only the mature view,
                    // yields "mature".
                    listener.onItemClick(ContentPostButtonsViewHolder.this, v, getItemModel(), v.equals(mSortView) ? "sort" : "mature");
                }
            }
        };
        mSortView.setOnClickListener(clickListener);
        mMatureView.setOnClickListener(clickListener);
    }
}
