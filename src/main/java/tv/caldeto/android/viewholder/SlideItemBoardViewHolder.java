/*
 * Shows a board's name and first image in a slide card and reports card taps to a shared listener.
 * CREATOR inflates the board layout. The constructor looks up the title and image views and reads
 * three dimension sizes. onBind fills the views from the Board model, and getDividerOffset turns
 * the stored sizes into insets based on position. registerClickListener adds a click handler for
 * the whole card after the base registration.
 */
package tv.caldeto.android.viewholder;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.utils.ImageUtils;

public class SlideItemBoardViewHolder extends FeedItemViewHolder<FeedItemData<Board>> {
    public static final CollectionItemViewHolder.Creator<SlideItemBoardViewHolder> CREATOR
            = new CollectionItemViewHolder.Creator<SlideItemBoardViewHolder>() {
        @Override
        public SlideItemBoardViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new SlideItemBoardViewHolder(inflater.inflate(
                    R.layout.slide_list_board_item, parent, false));
        }
    };

    private final TextView mTextView;
    private final ImageView mImageView;
    private int mItemDividerSize;
    /**
     * Used as both the top and the bottom inset at every position.
     */
    private int mItemBottomDividerSize;
    /**
     * Used only as the left inset of positions 0 and 1.
     */
    private int mEdge;

    public SlideItemBoardViewHolder(View itemView) {
        super(itemView);
        mTextView = (TextView) itemView.findViewById(R.id.board_title_name);
        mImageView = (ImageView) itemView.findViewById(R.id.image);
        Resources res = itemView.getContext().getResources();
        mItemDividerSize = res.
                getDimensionPixelSize(R.dimen.divider_card_divider);
        mItemBottomDividerSize = res.
                getDimensionPixelSize(R.dimen.tag_pad_bottom);
        mEdge = res.getDimensionPixelSize(R.dimen.list_feed_item_edge_padding);
    }

    @Override
    public void onBind(FeedItemData<Board> feedItemData) {
        super.onBind(feedItemData);
        Board board = feedItemData.getModel();
        String name = board.getName();
        // TextUtils.isEmpty treats null and "" the same, so either one skips setText.
        if (!TextUtils.isEmpty(name)) {
            mTextView.setText(name);
        }
        // The null check comes before size() so a board with no image list does not throw. Only
        // the first image is ever shown.
        if (board.getImages() != null && board.getImages().size() > 0) {
            ImageUtils.setImage(mImageView,
                    board.getImages().get(0), ImageUtils.ImageSize.SMALL);
        }
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent,
                                    RecyclerView.State state, int position, int preViewType,
                                    int nextViewType) {
        // Positions 0 and 1 start with mEdge on the left: with edge 16, divider 4 and bottom pad
        // 6, the insets are left 16, top 6, right 4, bottom 6. Later positions use the divider on
        // both sides.
        if (position == 0 || position == 1){
            outRect.set(mEdge, mItemBottomDividerSize,
                    mItemDividerSize, mItemBottomDividerSize);
        }else if (nextViewType == 0){
            outRect.set(mItemDividerSize, mItemBottomDividerSize,
                    mItemDividerSize , mItemBottomDividerSize);
        }else {
            outRect.set(mItemDividerSize, mItemBottomDividerSize,
                    mItemDividerSize, mItemBottomDividerSize);
        }
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        // setOnClickListener below replaces any handler that was already set on itemView,
        // including one the base call may have set.
        super.registerClickListener(listener);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore clicks while the holder has no adapter position
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The action string lets the one listener tell a card tap from other actions,
                    // such as "follow" in the people card.
                    listener.onItemClick(SlideItemBoardViewHolder.this, view,
                            getItemModel(), "holder_item_in_slide");
                }
            }
        });
    }
}
