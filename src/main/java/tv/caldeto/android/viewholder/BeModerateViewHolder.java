/*
 * Feed row that invites the user to become a moderator. Its two creators inflate different layouts
 * but share this holder, so both layouts need a view with id be_moderator. Tapping that view
 * reports the bound item to the registered listener with info "moderate".
 */
package tv.caldeto.android.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.DynamicFromMap;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;

public class BeModerateViewHolder extends FeedItemViewHolder<FeedItemData<DynamicFromMap>> {

    /**
     * Creator for the moderator-only layout; the parent supplies layout params, and RecyclerView
     * attaches the inflated view later.
     */
    public static final CollectionItemViewHolder.Creator<BeModerateViewHolder>
            NO_MODERATE_CREATOR = new CollectionItemViewHolder.Creator<BeModerateViewHolder>() {
        @Override
        public BeModerateViewHolder create(LayoutInflater inflater, ViewGroup view) {
            return new BeModerateViewHolder(
                    inflater.inflate(R.layout.item_be_modertor_only, view, false));
        }
    };
    /**
     * Creator for the normal layout variant, built into the same holder class.
     */
    public static final CollectionItemViewHolder.Creator<BeModerateViewHolder> NORMAL_CREATOR
            = new CollectionItemViewHolder.Creator<BeModerateViewHolder>() {
        @Override
        public BeModerateViewHolder create(LayoutInflater inflater, ViewGroup view) {
            return new BeModerateViewHolder(
                    inflater.inflate(R.layout.item_be_modertor_normal, view, false));
        }
    };
    private View mBeModerateView;


    public BeModerateViewHolder(View itemView) {
        super(itemView);
        mBeModerateView = itemView.findViewById(R.id.be_moderator);
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        mBeModerateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the holder has no adapter position, for example during a
                // removal animation, so the listener never gets a row that has left the list.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(BeModerateViewHolder.this, v, getItemModel(), "moderate");
                }
            }
        });
    }
}
