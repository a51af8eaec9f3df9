/*
 * Shows a Board as a header row in a horizontal slide list. CREATOR inflates item_post_head, and
 * the constructor caches its views and two divider sizes. onBind fills the title, description and
 * logo from the bound Board, and getDividerOffset pads the row sideways. registerClickListener
 * sends taps on the follow button and taps on the whole row to one listener, told apart by the
 * tags "follow" and "holder_item_in_slide".
 */
package tv.caldeto.android.viewholder.feed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.utils.ImageUtils;

public class SlidePostHead4BoardViewHolder extends FeedItemViewHolder<FeedItemData<Board>> {

    /**
     * Factory the collection code can call to build this holder. Inflating with attachToRoot false
     * gives the row the parent's layout params but leaves attaching it to the RecyclerView.
     */
    public static final CollectionItemViewHolder.Creator<SlidePostHead4BoardViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<SlidePostHead4BoardViewHolder>() {
                @Override
                public SlidePostHead4BoardViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                    return new SlidePostHead4BoardViewHolder(inflater
                            .inflate(R.layout.item_post_head, parent, false));
                }
            };

    private TextView mFollowButton;
    private CircleImageView mHeadIcon;
    private TextView mTitleView;
    private TextView mDescView;
    /**
     * Right-hand padding in pixels, read once from divider_post_def_edge, so getDividerOffset does
     * no resource lookup on each layout pass.
     */
    private int mEdgeSize;
    /**
     * Left-hand padding in pixels from a separate dimension, so the row's horizontal offsets are
     * not symmetric.
     */
    private int mLeftEdgeSize;

    public SlidePostHead4BoardViewHolder(View itemView) {
        super(itemView);
        mEdgeSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_post_def_edge);
        mLeftEdgeSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_you_may_missed_left_edge);
        mFollowButton = (TextView) itemView.findViewById(R.id.follow_btn);
        mHeadIcon = (CircleImageView) itemView.findViewById(R.id.head_icon);
        mTitleView = (TextView) itemView.findViewById(android.R.id.title);
        mDescView = (TextView) itemView.findViewById(android.R.id.text1);
    }

    @Override
    public void onBind(FeedItemData<Board> itemData) {
        // The base class handles the item before the Board's name, description and logo are copied
        // into the views.
        super.onBind(itemData);
        mTitleView.setText(itemData.getModel().getName());
        mDescView.setText(itemData.getModel().getDesc());
        // The logo is requested at ICON size, to match the small round head view.
        ImageUtils.setImage(mHeadIcon, itemData.getModel().getLogo(), ImageUtils.ImageSize.ICON);
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // Only horizontal insets are set, and they ignore position and neighbour types. For
        // example, a 12px left edge and an 8px def edge give left 12, right 8, top and bottom 0.
        outRect.set(mLeftEdgeSize, 0, mEdgeSize, 0);
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION while the row is being removed or its
                // position is not yet known. Taps in that window are dropped rather than reported
                // with an out-of-date model.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(SlidePostHead4BoardViewHolder.this, mFollowButton, getItemModel(), "follow");
            }
        });
        // A tap anywhere else on the row reaches the same listener under a different tag, so one
        // handler can separate a follow tap from a row tap.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same guard keeps a row tap from firing while the holder has no adapter
                // position.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(SlidePostHead4BoardViewHolder.this, mFollowButton, getItemModel(), "holder_item_in_slide");
            }
        });
    }
}
