/*
 * Shows a Tag as a header row in a horizontal slide list, using the same item_post_head layout as
 * the other post-head holders. onBind writes the tag name, a post-count line and the tag cover,
 * and clears the image when there is no cover. getDividerOffset gives a double-width left inset.
 * Follow-button taps and row taps go to one listener with the tags "follow" and
 * "holder_item_in_slide".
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
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.utils.ImageUtils;

public class SlidePostHead4TagViewHolder extends FeedItemViewHolder<FeedItemData<Tag>> {

    /**
     * Builds the holder on an unattached item_post_head view, so the RecyclerView adds it itself
     * with the parent's layout params.
     */
    public static final CollectionItemViewHolder.Creator<SlidePostHead4TagViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<SlidePostHead4TagViewHolder>() {
                @Override
                public SlidePostHead4TagViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                    return new SlidePostHead4TagViewHolder(inflater
                            .inflate(R.layout.item_post_head, parent, false));
                }
            };

    private TextView mFollowButton;
    private CircleImageView mHeadIcon;
    private TextView mTitleView;
    private TextView mDescView;
    /**
     * One divider unit in pixels, cached at construction; getDividerOffset uses it once on the
     * right and twice on the left.
     */
    private int mEdgeSize;

    public SlidePostHead4TagViewHolder(View itemView) {
        super(itemView);
        mEdgeSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_post_def_edge);
        mFollowButton = (TextView) itemView.findViewById(R.id.follow_btn);
        mHeadIcon = (CircleImageView) itemView.findViewById(R.id.head_icon);
        mTitleView = (TextView) itemView.findViewById(android.R.id.title);
        mDescView = (TextView) itemView.findViewById(android.R.id.text1);
    }

    @Override
    public void onBind(FeedItemData<Tag> itemData) {
        super.onBind(itemData);
        mTitleView.setText(itemData.getModel().getName());
        // The description is the post count, a space, then the posts_int string. A tag with 12
        // posts starts with "12 " followed by that string.
        mDescView.setText(itemData.getModel().getPostCount() + " " + getContext().getString(R.string.posts_int));
        // A recycled holder still shows the previous tag's image. Clearing the drawable when there
        // is no cover stops that image from staying on a tag without one.
        if (itemData.getModel().getCover() != null) {
            // Unlike the board logo, the cover URL is loaded without an explicit ImageSize.
            ImageUtils.setImage(mHeadIcon, itemData.getModel().getCover().getUrl());
        } else {
            mHeadIcon.setImageDrawable(null);
        }
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // With an 8px unit the row gets left 16, right 8, and no vertical inset, whatever its
        // position.
        outRect.set(mEdgeSize + mEdgeSize, 0, mEdgeSize, 0);
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives while the holder is detached from an adapter position, such
                // as during removal, is ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(SlidePostHead4TagViewHolder.this, mFollowButton, getItemModel(), "follow");
            }
        });
        // Row taps share the listener but carry a different tag than the follow button, so the
        // handler can branch on the string.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row tap uses the same adapter-position guard as the follow button.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(SlidePostHead4TagViewHolder.this, mFollowButton, getItemModel(), "holder_item_in_slide");
            }
        });
    }
}
