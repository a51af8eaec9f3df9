/*
 * Binds one post into a slide card and sets the card's spacing inside a RecyclerView. CREATOR
 * inflates the card layout and builds the holder. The constructor looks up the child views and
 * reads two divider sizes once. onBind lets the base class bind first. It then picks one of three
 * branches from the item's type, casts the model to the matching Post subtype, and fills in the
 * cover, name, points and extras for that type. getDividerOffset uses the stored sizes and the
 * position to set left and right insets only.
 */
package tv.caldeto.android.viewholder;

import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.StringUtils;

public class SlideBoardItemPostViewHolder extends FeedItemViewHolder<FeedItemData<Post>> {
    /**
     * Inflates slide_list_post_item with attachToRoot false, because RecyclerView adds holder
     * views to the parent itself.
     */
    public static final CollectionItemViewHolder.Creator<SlideBoardItemPostViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<SlideBoardItemPostViewHolder>() {
        @Override
        public SlideBoardItemPostViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new SlideBoardItemPostViewHolder(
                    inflater.inflate(R.layout.slide_list_post_item, parent, false));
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
     * Pixel sizes read once in the constructor. mEdgeSize is added only on the right of an item
     * whose nextViewType is 0, and mItemDividerSize is the gap on either side of a card.
     */
    private int mEdgeSize;
    private int mItemDividerSize;


    public SlideBoardItemPostViewHolder(View itemView) {
        super(itemView);
        mImageView = (ImageView) itemView.findViewById(R.id.image);
        mTitle = (TextView) itemView.findViewById(R.id.title);
        mPointText = (TextView) itemView.findViewById(R.id.point_text);
        mCategoryText = (TextView) itemView.findViewById(R.id.category_count);
        mVideoIconImageView = (AppCompatImageView) itemView.findViewById(R.id.video_icon);
        mVideoLengthText = (TextView) itemView.findViewById(R.id.video_length);
        // This view is found by the platform id android.R.id.background, not an app id, so the
        // layout must give it that id.
        mShadowView = itemView.findViewById(android.R.id.background);
        mEdgeSize = itemView.getContext().getResources().
                getDimensionPixelSize(R.dimen.divider_card_edge);
        mItemDividerSize = itemView.getContext().getResources().
                getDimensionPixelSize(R.dimen.divider_card_divider);
    }

    @Override
    public void onBind(FeedItemData<Post> feedItemData) {
        super.onBind(feedItemData);
        // The type decides which Post subtype the model is. A type outside the six cases below
        // leaves every view as it was.
        switch (feedItemData.getType()) {
            case FeedItem.Type.FEED_GIF_POST:
            case FeedItem.Type.FEED_POST_BIG_GIF: {
                // The cast assumes these two types always carry a Post.Gif. Any other model throws
                // ClassCastException here.
                Post.Gif gifModel = (Post.Gif) feedItemData.getModel();

                ImageUtils.setImage(mImageView, gifModel.getCover(), ImageUtils.ImageSize.SMALL);

                mTitle.setText(gifModel.getName());

                // item_point is a format string that takes the post's point value as its argument.
                mPointText.setText(itemView.getContext().getString(R.string.item_point,
                        gifModel.getPoint()));

                mCategoryText.setVisibility(View.VISIBLE);
                // GIF posts put a fixed resource label in the category slot. The label is read
                // through the application context, not the view's context.
                mCategoryText.setText(AppContext.getInstance().
                        getString(R.string.item_categorytext));
                break;
            }
            case FeedItem.Type.FEED_VIDEO_POST:
            case FeedItem.Type.FEED_POST_BIG_VIDEO: {
                Post.Video videoModel = (Post.Video) feedItemData.getModel();
                // Only the video branch shows the play icon and the duration label.
                mVideoIconImageView.setVisibility(View.VISIBLE);
                mVideoLengthText.setVisibility(View.VISIBLE);
                // The duration comes from the video's nested item, and StringUtils turns it into
                // display text.
                mVideoLengthText.setText(
                        StringUtils.
                                getUsHumanReadableVideoLength(videoModel.getItem().getDuration()));

                ImageUtils.setImage(mImageView, videoModel.getCover(), ImageUtils.ImageSize.SMALL);

                mTitle.setText(videoModel.getName());

                mPointText.setText(itemView.getContext().getString(R.string.item_point,
                        videoModel.getPoint()));
                break;
            }
            case FeedItem.Type.FEED_MULTI_POST:
            case FeedItem.Type.FEED_POST_BIG_MULTI:{
                Post.Multi multiModel = (Post.Multi) feedItemData.getModel();

                ImageUtils.setImage(mImageView, multiModel.getCover(), ImageUtils.ImageSize.SMALL);

                mTitle.setText(multiModel.getName());

                mPointText.setText(itemView.getContext().getString(R.string.item_point,
                        multiModel.getPoint()));

                mCategoryText.setVisibility(View.VISIBLE);
                // Multi posts show their item count in the category slot, so three items give "3".
                // This branch also reveals the shadow view.
                mCategoryText.setText(String.valueOf(multiModel.getItems().size()));
                mShadowView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent,
                                    RecyclerView.State state, int position, int preViewType,
                                    int nextViewType) {
        // Position 0 gets no left inset and one divider on the right. When nextViewType is 0, the
        // right inset also gets the edge: with divider 4px and edge 8px that is left 4, right 12.
        // Every other item gets 4 on both sides. Top and bottom are always 0.
        if (position == 0){
            outRect.set(0, 0, mItemDividerSize, 0);
        }else if (nextViewType == 0){
            outRect.set(mItemDividerSize, 0, mItemDividerSize + mEdgeSize, 0);
        }else {
            outRect.set(mItemDividerSize, 0, mItemDividerSize, 0);
        }

    }

}
