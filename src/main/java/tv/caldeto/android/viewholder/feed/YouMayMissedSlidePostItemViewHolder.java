/*
 * Binds a gif, video or multi post into a card for a horizontal slide list. The CREATOR inflates
 * the card and sets its width to 90% of the display. The constructor gives the image the same
 * width at a 16:9 ratio. onBind fills in the cover, title, points and elapsed time.
 * getDividerOffset pads the cards horizontally, and registerClickListener forwards taps on the
 * whole card to one listener.
 */
package tv.caldeto.android.viewholder.feed;

import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.StringUtils;

public class YouMayMissedSlidePostItemViewHolder extends FeedItemViewHolder<FeedItemData<Post>> {

    /**
     * The card width is 90% of the display width, truncated to an int: a 1080 px display gives
     * (int) 972.0 = 972 px. The width is set on the inflated layout params before the holder is
     * built.
     */
    public static final CollectionItemViewHolder.Creator<YouMayMissedSlidePostItemViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<YouMayMissedSlidePostItemViewHolder>() {
                @Override
                public YouMayMissedSlidePostItemViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                    final View view = inflater.inflate(R.layout.youmay_missed_post_item, parent, false);
                    final int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
                    view.getLayoutParams().width = (int) (screenWidth * 0.9f);
                    return new YouMayMissedSlidePostItemViewHolder(view);
                }
            };

    private AppCompatImageView mImageView;
    private TextView mPointText;
    private TextView mTitle;
    private View mShadowView;
    private TextView mPostTime;
    /**
     * Base horizontal gap in pixels, read from divider_post_def_edge; getDividerOffset uses it
     * either once or doubled.
     */
    private int mEdgeSize;

    public YouMayMissedSlidePostItemViewHolder(View itemView) {
        super(itemView);
        mImageView = (AppCompatImageView) itemView.findViewById(R.id.image);
        final int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
        // The image matches the card width and gets a 16:9 height through integer arithmetic: a
        // width of 972 gives 972 * 9 / 16 = 546, because 546.75 is truncated.
        mImageView.getLayoutParams().width = (int) (screenWidth * 0.9f);
        mImageView.getLayoutParams().height = mImageView.getLayoutParams().width * 9 / 16;
        mTitle = (TextView) itemView.findViewById(R.id.title);
        mPointText = (TextView) itemView.findViewById(R.id.point_text);
        mShadowView = itemView.findViewById(android.R.id.background);
        mPostTime = (TextView) itemView.findViewById(R.id.post_time);
        mEdgeSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_post_def_edge);
    }

    @Override
    public void onBind(FeedItemData<Post> feedItemData) {
        super.onBind(feedItemData);
        final Post item = feedItemData.getModel();
        // Each pair of type tags shares one branch. The cast in each branch relies on the tag
        // matching the model's Post subclass; a mismatch throws ClassCastException. Other types
        // bind nothing, so the views keep whatever an earlier binding left in them.
        switch (feedItemData.getType()) {
            case FeedItem.Type.FEED_GIF_POST:
            case FeedItem.Type.FEED_POST_BIG_GIF:
                final Post.Gif gif = (Post.Gif) feedItemData.getModel();
                ImageUtils.setImage(mImageView, gif.getCover(), ImageUtils.ImageSize.NORMAL);
                mTitle.setText(gif.getName());
                mPointText.setText(itemView.getContext().getString(R.string.item_point, gif.getPoint()));
                // The creation timestamp is wrapped in a Date as milliseconds. The elapsed text is
                // followed by a space and the localized "ago" string.
                mPostTime.setText(StringUtils.getElapsedTimeSince(new Date(item.getCreateTime()))
                        +" "+getContext().getResources().getString(R.string.text_ago));
                break;
            case FeedItem.Type.FEED_VIDEO_POST:
            case FeedItem.Type.FEED_POST_BIG_VIDEO:
                final Post.Video video = (Post.Video) feedItemData.getModel();
                ImageUtils.setImage(mImageView, video.getCover(), ImageUtils.ImageSize.NORMAL);
                mTitle.setText(video.getName());
                mPostTime.setText(StringUtils.getElapsedTimeSince(new Date(item.getCreateTime()))
                        +" "+getContext().getResources().getString(R.string.text_ago));
                mPointText.setText(itemView.getContext().getString(R.string.item_point, video.getPoint()));
                break;
            case FeedItem.Type.FEED_MULTI_POST:
            case FeedItem.Type.FEED_POST_BIG_MULTI:
                final Post.Multi portfolio = (Post.Multi) feedItemData.getModel();
                ImageUtils.setImage(mImageView, portfolio.getCover(), ImageUtils.ImageSize.NORMAL);
                mTitle.setText(portfolio.getName());
                mPointText.setText(itemView.getContext().getString(R.string.item_point, portfolio.getPoint()));
                mPostTime.setText(StringUtils.getElapsedTimeSince(new Date(item.getCreateTime()))
                        +" "+getContext().getResources().getString(R.string.text_ago));
                // Only this branch changes the shadow view's visibility; the gif and video
                // branches leave it as it was.
                mShadowView.setVisibility(View.VISIBLE);
                break;
            default: // other type
                break;
        }
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state,
                                 int position, int preViewType, int nextViewType) {
        // Padding is horizontal only. The first item gets a doubled left edge. A following view
        // type of 0 marks the last item, which gets a doubled right edge; every other item gets
        // single edges. With an 8 px edge these are (16, 8), (8, 16) and (8, 8). Position 0 is
        // checked first, so a lone item gets only the doubled left edge.
        if (position == 0) {
            outRect.set(mEdgeSize + mEdgeSize, 0, mEdgeSize, 0);
        } else {
            if (nextViewType == 0) { // last one
                outRect.set(mEdgeSize, 0, mEdgeSize + mEdgeSize, 0);
            } else {
                outRect.set(mEdgeSize, 0, mEdgeSize, 0);
            }
        }
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive while the holder has no adapter position, for example during
                // removal or before the next layout, are dropped so the listener is not handed a
                // stale item.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    // no position
                } else {
                    listener.onItemClick(YouMayMissedSlidePostItemViewHolder.this, v, getItemModel(), "holder_item_in_slide");
                }
            }
        });
    }
}
