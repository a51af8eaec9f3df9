/*
 * Binds one post card in a feed list: onBind picks a corner mark, then switches on the item type
 * to fill the image, title, points and type-specific extras for a GIF, video or multi-item post.
 * The constructor looks up every child view once and reads the divider size that getDividerOffset
 * uses as a uniform gap around the card. onDrawDivider paints that gap with a lazily created
 * paint. New holders come from CREATOR, which inflates the card layout without attaching it to the
 * parent.
 */
package tv.caldeto.android.viewholder.feed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.StringUtils;
import tv.caldeto.android.view.AspectRatioImageView;

public class PostViewHolder extends FeedItemViewHolder<FeedItemData<Post>> {
    /**
     * Inflates with attachToRoot false so the RecyclerView, not the inflater, adds the row to the
     * parent.
     */
    public static final Creator<PostViewHolder> CREATOR = new Creator<PostViewHolder>() {
        @Override
        public PostViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PostViewHolder(inflater.inflate(R.layout.item_home_feed, parent, false));
        }
    };
    private TextView mCategoryText;
    private View mShadowView;
    private TextView mTitle;
    private TextView mPointText;
    private AspectRatioImageView mImageView;

    private AppCompatImageView mVideoIconImageView;
    private TextView mVideoLengthText;

    private AppCompatImageView mMarkView;

    public PostViewHolder(View itemView) {
        super(itemView);
        // mItemEdgeSize and mDividerHeight are both read from the same dimension, so they always
        // hold the same pixel size.
        mItemEdgeSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_post_def_edge);
        mImageView = (AspectRatioImageView) itemView.findViewById(R.id.image);
        mCategoryText = (TextView) itemView.findViewById(R.id.category_count);
        mVideoIconImageView = (AppCompatImageView) itemView.findViewById(R.id.video_icon);
        mVideoLengthText = (TextView) itemView.findViewById(R.id.video_length);
        mTitle = (TextView) itemView.findViewById(R.id.title);
        mPointText = (TextView) itemView.findViewById(R.id.point_text);
        // The shadow overlay is found by the framework's background id rather than an app id, so
        // the layout must give it that id.
        mShadowView = itemView.findViewById(android.R.id.background);
        mMarkView = (AppCompatImageView) itemView.findViewById(R.id.mark);
        Resources res = itemView.getContext().getResources();
        mDividerHeight = res.getDimensionPixelSize(R.dimen.divider_post_def_edge);
    }

    @Override
    public void onBind(FeedItemData<Post> feedItemData) {
        super.onBind(feedItemData);
        Post post = feedItemData.getModel();
        // The mark is made visible first and hidden only in the last branch, so a recycled holder
        // never keeps a stale visibility. Most viral wins over staff picks when a post is both.
        mMarkView.setVisibility(View.VISIBLE);
        if(post.isMostViral()) {
            mMarkView.setImageResource(R.drawable.ic_most_viral_small);
        } else if(post.isStaffPicks()) {
            mMarkView.setImageResource(R.drawable.ic_staff_picks_small);
        } else {
            mMarkView.setVisibility(View.GONE);
        }
        // Each branch casts the model to the subclass its type implies, so the type and the model
        // class must agree or the cast throws. A type outside these three leaves the post views as
        // an earlier bind left them; only the mark is updated.
        switch (feedItemData.getType()) {
            case FeedItem.Type.FEED_GIF_POST: {
                Post.Gif gifModel = (Post.Gif) feedItemData.getModel();
                mCategoryText.setVisibility(View.VISIBLE);
                mCategoryText.setText(itemView.getContext().getString(R.string.item_categorytext));
                // Uses the cover's own width and height when its height is positive, e.g. 640 by
                // 360 gives 16:9. A zero or missing height falls back to 4:3 so the ratio never
                // has a zero denominator.
                if(gifModel.getCover().getHeight() > 0) {
                    mImageView.setAspectRatio(gifModel.getCover().getWidth(), gifModel.getCover().getHeight());
                } else {
                    mImageView.setAspectRatio(4,3);
                }
                ImageUtils.setImage(mImageView, gifModel.getCover(), ImageUtils.ImageSize.NORMAL);
                mTitle.setText(gifModel.getName());
                // The item_point resource is used as a format pattern with the post's point value
                // as its one argument.
                mPointText.setText(String.format(itemView.getContext().getString(R.string.item_point), gifModel.getPoint()));
                mShadowView.setVisibility(View.GONE);
            }
            break;
            case FeedItem.Type.FEED_VIDEO_POST: {
                Post.Video videoModel = (Post.Video) feedItemData.getModel();
                mVideoIconImageView.setVisibility(View.VISIBLE);
                if(videoModel.getCover().getHeight() > 0) {
                    mImageView.setAspectRatio(videoModel.getCover().getWidth(), videoModel.getCover().getHeight());
                } else {
                    mImageView.setAspectRatio(4,3);
                }
                ImageUtils.setImage(mImageView, videoModel.getCover(), ImageUtils.ImageSize.NORMAL);
                mVideoLengthText.setVisibility(View.VISIBLE);
                // The duration from the video item is turned into display text by StringUtils
                // before it is shown.
                mVideoLengthText.setText(StringUtils.getUsHumanReadableVideoLength(videoModel.getItem().getDuration()));
                mTitle.setText(videoModel.getName());
                mPointText.setText(String.format(itemView.getContext().getString(R.string.item_point), videoModel.getPoint()));
                mShadowView.setVisibility(View.VISIBLE);
            }
            break;
            case FeedItem.Type.FEED_MULTI_POST: {
                Post.Multi multiModel = (Post.Multi) feedItemData.getModel();
                mCategoryText.setVisibility(View.VISIBLE);
                // A multi post shows how many items it holds, e.g. a post with 5 items shows "5".
                mCategoryText.setText(String.valueOf(multiModel.getItems().size()));
                if(multiModel.getCover().getHeight() > 0) {
                    mImageView.setAspectRatio(multiModel.getCover().getWidth(), multiModel.getCover().getHeight());
                } else {
                    mImageView.setAspectRatio(4,3);
                }
                ImageUtils.setImage(mImageView, multiModel.getCover(), ImageUtils.ImageSize.NORMAL);
                mTitle.setText(multiModel.getName());
                mPointText.setText(String.format(itemView.getContext().getString(R.string.item_point), multiModel.getPoint()));
                mShadowView.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    /**
     * Created on the first divider draw and then reused for every later draw by this holder.
     */
    private Paint paint;
    private int mDividerHeight;
    private int mItemEdgeSize;

    @Override
    public void onDrawDivider(Rect rect, Canvas canvas, RecyclerView parent, int position, int preViewType, int nextViewType) {
        // Runs the base drawing first, then fills the whole rect with the content background
        // colour over it.
        super.onDrawDivider(rect, canvas, parent, position, preViewType, nextViewType);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(itemView.getResources().getColor(R.color.bg_content));
        }
        canvas.drawRect(rect, paint);
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // The same gap on all four sides, so two adjacent cards are separated by twice
        // mDividerHeight.
        outRect.set(mDividerHeight, mDividerHeight, mDividerHeight,
                mDividerHeight);
    }
}
