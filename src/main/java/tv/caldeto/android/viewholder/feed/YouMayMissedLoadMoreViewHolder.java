/*
 * Shows the layout_load_more row, which binds no data of its own. A tap on it reaches the item
 * click listener as a "jump" event with a null model.
 */
package tv.caldeto.android.viewholder.feed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Dynamic;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;

public class YouMayMissedLoadMoreViewHolder extends FeedItemViewHolder<FeedItemData<Dynamic>> {

    public static final CollectionItemViewHolder.Creator<YouMayMissedLoadMoreViewHolder> CREATOR
            = new CollectionItemViewHolder.Creator<YouMayMissedLoadMoreViewHolder>() {
        @Override
        public YouMayMissedLoadMoreViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // Inflated without attaching so the RecyclerView can add the view itself with the
            // parent's layout params.
            View view = inflater.inflate(R.layout.layout_load_more, parent, false);
            return new YouMayMissedLoadMoreViewHolder(view);
        }
    };

    public YouMayMissedLoadMoreViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        // The model argument is always null here, so a listener handling the "jump" tag must not
        // read it.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the holder has no adapter position.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(YouMayMissedLoadMoreViewHolder.this, view, null, "jump");
            }
        });
    }
}
