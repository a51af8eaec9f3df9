/*
 * Shows a User as a header row in a horizontal slide list, using the item_post_head layout shared
 * with the board and tag holders. The constructor caches views and one divider size and turns on
 * the big_v_icon view. onBind fills the name, description and avatar. Taps on the follow button
 * and on the row reach one listener, marked "follow" or "holder_item_in_slide".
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
import tv.caldeto.android.model.User;
import tv.caldeto.android.utils.ImageUtils;

public class SlidePostHead4UserViewHolder extends FeedItemViewHolder<FeedItemData<User>> {

    /**
     * Factory producing the holder from an item_post_head view that is inflated but not attached,
     * leaving attachment to the RecyclerView.
     */
    public static final CollectionItemViewHolder.Creator<SlidePostHead4UserViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<SlidePostHead4UserViewHolder>() {
                @Override
                public SlidePostHead4UserViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                    return new SlidePostHead4UserViewHolder(inflater
                            .inflate(R.layout.item_post_head, parent, false));
                }
            };

    private TextView mFollowButton;
    private CircleImageView mHeadIcon;
    private TextView mTitleView;
    private TextView mDescView;
    private View mBigV;
    /**
     * Divider unit in pixels from divider_post_def_edge, read once so divider calculations avoid
     * resource lookups.
     */
    private int mEdgeSize;

    public SlidePostHead4UserViewHolder(View itemView) {
        super(itemView);
        mEdgeSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_post_def_edge);
        mFollowButton = (TextView) itemView.findViewById(R.id.follow_btn);
        mHeadIcon = (CircleImageView) itemView.findViewById(R.id.head_icon);
        mTitleView = (TextView) itemView.findViewById(android.R.id.title);
        mDescView = (TextView) itemView.findViewById(android.R.id.text1);
        mBigV = itemView.findViewById(R.id.big_v_icon);
        // This is set once at construction and never changed in onBind, so every user row shows
        // this view. The board and tag holders inflate the same layout and leave it as the layout
        // declares it.
        mBigV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBind(FeedItemData<User> itemData) {
        super.onBind(itemData);
        mTitleView.setText(itemData.getModel().getName());
        mDescView.setText(itemData.getModel().getDesc());
        // The avatar is set through ImageUtils with no ImageSize argument, unlike the board logo.
        ImageUtils.setImage(mHeadIcon, itemData.getModel().getAvatar());
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // The left inset is twice the unit and the right inset is one unit. An 8px unit gives 16
        // and 8, with no top or bottom inset.
        outRect.set(mEdgeSize + mEdgeSize, 0, mEdgeSize, 0);
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the holder has no adapter position (NO_POSITION, for example
                // mid-removal) are not forwarded.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(SlidePostHead4UserViewHolder.this, mFollowButton, getItemModel(), "follow");
            }
        });
        // Row taps go to the same listener as follow taps and are told apart by the
        // "holder_item_in_slide" tag.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same guard drops a row tap while the adapter position is unknown.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(SlidePostHead4UserViewHolder.this, mFollowButton, getItemModel(), "holder_item_in_slide");
            }
        });
    }
}
