/*
 * Binds a Post as a card in a horizontal slide list, using one of two layouts chosen by CREATOR or
 * CREATOR_HOME. onBind first sets the badge from the post's flags. It then branches on the feed
 * item type, casting the model to its video, gif or multi-image subclass and filling the cover,
 * title, points and the views that only that kind uses. getDividerOffset widens the outer margin
 * of the first card and of the card whose next view type is 0. A tap on the card reaches the
 * listener tagged "holder_item_in_slide".
 */
package tv.caldeto.android.viewholder.feed;

import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.StringUtils;

public class SlidePostItemViewHolder extends FeedItemViewHolder<FeedItemData<Post>> {

    /**
     * Builds the card on the group_post_item layout.
     */
    public static final CollectionItemViewHolder.Creator<SlidePostItemViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<SlidePostItemViewHolder>() {
                @Override
                public SlidePostItemViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                    return new SlidePostItemViewHolder(inflater.inflate(R.layout.group_post_item, parent, false));
                }
            };

    /**
     * Builds the same holder on the home_slide_list_post_item layout. Both layouts need every id
     * the constructor looks up, or a later call on the missing view throws.
     */
    public static final CollectionItemViewHolder.Creator<SlidePostItemViewHolder> CREATOR_HOME =
            new CollectionItemViewHolder.Creator<SlidePostItemViewHolder>() {
                @Override
                public SlidePostItemViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                    return new SlidePostItemViewHolder(inflater.inflate(R.layout.home_slide_list_post_item, parent, false));
                }
            };

    private ImageView mImageView;
    private TextView mTitle;
    private TextView mPointText;

    private TextView mCategoryText;
    private AppCompatImageView mVideoIconImageView;
    private TextView mVideoLengthText;
    private View mShadowView;
    /**
     * Base horizontal gap in pixels, applied on both sides of every card.
     */
    private int mEdgeSize;
    /**
     * Extra outer margin from divider_card_edge, added only at the two ends of the list.
     */
    private int mEdgeSideSize;
    private AppCompatImageView mMarkView;

    public SlidePostItemViewHolder(View itemView) {
        super(itemView);
        mImageView = (ImageView) itemView.findViewById(R.id.image);
        mTitle = (TextView) itemView.findViewById(R.id.title);
        mPointText = (TextView) itemView.findViewById(R.id.point_text);
        mCategoryText = (TextView) itemView.findViewById(R.id.category_count);
        mVideoIconImageView = (AppCompatImageView) itemView.findViewById(R.id.video_icon);
        mVideoLengthText = (TextView) itemView.findViewById(R.id.video_length);
        mShadowView = itemView.findViewById(android.R.id.background);
        mEdgeSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_post_def_edge);
        mEdgeSideSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_card_edge);
        mMarkView = (AppCompatImageView) itemView.findViewById(R.id.mark);
    }

    @Override
    public void onBind(FeedItemData<Post> feedItemData) {
        super.onBind(feedItemData);
        Post post = feedItemData.getModel();
        // The badge is made visible first and hidden in the final branch, so a recycled card does
        // not keep the previous post's badge. When both flags are set, the most-viral icon wins.
        mMarkView.setVisibility(View.VISIBLE);
        if (post.isMostViral()) {
            mMarkView.setImageResource(R.drawable.ic_most_viral_small);
        } else if (post.isStaffPicks()) {
            mMarkView.setImageResource(R.drawable.ic_staff_picks_small);
        } else {
            mMarkView.setVisibility(View.GONE);
        }

        // Each pair of cases covers the normal and big variant of one post kind. The cast depends
        // on the model being the Post subclass that matches the type. For any other type, the
        // image, title and points keep whatever the previous bind left.
        switch (feedItemData.getType()) {
            // video posts
            case FeedItem.Type.FEED_VIDEO_POST:
            case FeedItem.Type.FEED_POST_BIG_VIDEO:
                Post.Video video = (Post.Video) feedItemData.getModel();
                mVideoIconImageView.setVisibility(View.VISIBLE);
                mVideoLengthText.setVisibility(View.VISIBLE);
                // The length label shows the video item's duration, turned into text by
                // StringUtils.getUsHumanReadableVideoLength.
                mVideoLengthText.setText(StringUtils.getUsHumanReadableVideoLength(video.getItem().getDuration()));
                ImageUtils.setImage(mImageView, video.getCover(), ImageUtils.ImageSize.SMALL);
                mTitle.setText(video.getName());
                // item_point is a format string, so the point count is substituted into it rather
                // than appended.
                mPointText.setText(itemView.getContext().getString(R.string.item_point, video.getPoint()));
                break;
            // gif posts
            case FeedItem.Type.FEED_GIF_POST:
            case FeedItem.Type.FEED_POST_BIG_GIF:
                Post.Gif gif = (Post.Gif) feedItemData.getModel();
                ImageUtils.setImage(mImageView, gif.getCover(), ImageUtils.ImageSize.SMALL);
                mTitle.setText(gif.getName());
                mPointText.setText(itemView.getContext().getString(R.string.item_point, gif.getPoint()));
                // Gif cards put a fixed resource string in the category label, while multi-image
                // cards use the same label for a number.
                mCategoryText.setVisibility(View.VISIBLE);
                mCategoryText.setText(itemView.getContext().getString(R.string.item_categorytext));
                break;
            // multi-image posts
            case FeedItem.Type.FEED_MULTI_POST:
            case FeedItem.Type.FEED_POST_BIG_MULTI:
                Post.Multi multi = (Post.Multi) feedItemData.getModel();
                ImageUtils.setImage(mImageView, multi.getCover(), ImageUtils.ImageSize.SMALL);
                mTitle.setText(multi.getName());
                mPointText.setText(itemView.getContext().getString(R.string.item_point, multi.getPoint()));
                mCategoryText.setVisibility(View.VISIBLE);
                // Shows how many items the post holds: a post with 5 items displays 5.
                mCategoryText.setText(String.valueOf(multi.getItems().size()));
                mShadowView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // Example with mEdgeSize 8 and mEdgeSideSize 16. The first card gets left 24, right 8. A
        // card followed by view type 0 gets left 8, right 24. Any other card gets 8 on each side,
        // so neighbouring cards sit 16 apart.
        if (position == 0) {
            outRect.set(mEdgeSideSize + mEdgeSize, 0, mEdgeSize, 0);
        } else if (nextViewType == 0) {
            outRect.set(mEdgeSize, 0, mEdgeSideSize + mEdgeSize, 0);
        } else {
            outRect.set(mEdgeSize, 0, mEdgeSize, 0);
        }
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        // The tapped view itself is passed on along with the post model.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that lands while the card has no adapter position, such as during removal,
                // is not reported.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(SlidePostItemViewHolder.this, view, getItemModel(), "holder_item_in_slide");
            }
        });
    }
}
