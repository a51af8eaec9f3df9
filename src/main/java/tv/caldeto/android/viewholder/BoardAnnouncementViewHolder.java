/*
 * Feed row that shows a board's announcement text with a close icon. onBind copies the
 * announcement string into the text view. Tapping the close icon reports the bound item to the
 * listener from registerClickListener with info "close".
 */
package tv.caldeto.android.viewholder;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.BoardAnnouncement;

public class BoardAnnouncementViewHolder extends FullyFeedItemViewHolder<FeedItemData<BoardAnnouncement>> {

    public static final CollectionItemViewHolder.Creator<BoardAnnouncementViewHolder> CREATOR = new CollectionItemViewHolder.Creator<BoardAnnouncementViewHolder>() {
        @Override
        public BoardAnnouncementViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new BoardAnnouncementViewHolder(inflater.inflate(R.layout.item_board_announce, parent, false));
        }
    };

    private TextView mAnnouncement;
    private AppCompatImageView mClose;

    public BoardAnnouncementViewHolder(View itemView) {
        super(itemView);
        mClose = (AppCompatImageView) itemView.findViewById(R.id.close);
        mAnnouncement = (TextView) itemView.findViewById(R.id.announcement);
    }

    @Override
    public void onBind(FeedItemData<BoardAnnouncement> feedItemData) {
        super.onBind(feedItemData);
        // The text comes straight from the bound BoardAnnouncement on every bind, so a recycled
        // row always shows the current item's announcement.
        String announcement = feedItemData.getModel().getAnnouncement();
        mAnnouncement.setText(announcement);
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a row with no adapter position, such as one being removed, are dropped
                // before the listener is called.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Passes mClose as the clicked view, which is the same view as v here; the
                    // "close" tag lets the listener tell this tap apart from other clicks on the
                    // row.
                    listener.onItemClick(BoardAnnouncementViewHolder.this, mClose, getItemModel(), "close");
                }
            }
        });
    }

}
