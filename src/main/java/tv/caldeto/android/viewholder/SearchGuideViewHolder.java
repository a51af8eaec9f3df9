/*
 * Shows a guide card in search that has a close icon. Taps on the icon go to the shared item click
 * listener with the action string "close", next to the normal item clicks that the base class
 * registers.
 */
package tv.caldeto.android.viewholder;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;

public class SearchGuideViewHolder extends FullyFeedItemViewHolder<FeedItemData> {
    public static final Creator<SearchGuideViewHolder> CREATOR = new Creator<SearchGuideViewHolder>() {
        @Override
        public SearchGuideViewHolder create(LayoutInflater inflater, ViewGroup viewGroup) {
            return new SearchGuideViewHolder(inflater.inflate(R.layout.item_search_guide, viewGroup, false));
        }
    };
    private AppCompatImageView mClose;


    public SearchGuideViewHolder(View itemView) {
        super(itemView);
        mClose = (AppCompatImageView) itemView.findViewById(R.id.close);
    }

    @Override
    public void onBind(FeedItemData data) {
        super.onBind(data);
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A holder being removed or not yet laid out reports NO_POSITION. Clicks in that
                // state are dropped so the listener never receives a stale item.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(SearchGuideViewHolder.this, mClose, getItemModel(), "close");
                }
            }
        });
    }
}
