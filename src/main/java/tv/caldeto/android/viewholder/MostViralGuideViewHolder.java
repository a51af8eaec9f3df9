/*
 * Shows a dismissible guide card in a feed and turns taps on it into listener events. A tap on the
 * card reports with the tag "holder" and a tap on its close view reports with "close". The close
 * view is found once in the constructor, so registerClickListener relies on construction having
 * already run.
 */
package tv.caldeto.android.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.feed.FeedItemData;

public class MostViralGuideViewHolder extends FullyFeedItemViewHolder<FeedItemData> {
    public static final Creator<MostViralGuideViewHolder> CREATOR = new Creator<MostViralGuideViewHolder>() {
        @Override
        public MostViralGuideViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new MostViralGuideViewHolder(inflater.inflate(R.layout.item_most_viral_guide, parent, false));
        }
    };
    private View closeView;

    public MostViralGuideViewHolder(View itemView) {
        super(itemView);
        closeView = itemView.findViewById(R.id.close);
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // This passes the model unwrapped from FeedItemData, while the close handler
                    // passes the FeedItemData itself, so a listener must expect a different object
                    // for each tag.
                    listener.onItemClick(MostViralGuideViewHolder.this, itemView, getItemModel().getModel(), "holder");
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the holder is no longer tied to an adapter row, so a late tap
                // is dropped instead of reporting a stale item.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(MostViralGuideViewHolder.this, itemView, getItemModel(), "close");
                }
            }
        });
    }

    @Override
    public void onBind(FeedItemData data) {
        super.onBind(data);
    }

}
