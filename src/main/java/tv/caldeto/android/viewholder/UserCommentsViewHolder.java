/*
 * Binds one user comment into a feed row: a small thumbnail, the comment body parsed from HTML
 * with tappable links and no underlines, the elapsed time since creation, and its point count.
 * Taps on the row container and on the body text both report the same "select" action, with the
 * container passed as the view. Divider work is split in two: getDividerOffset reserves a bottom
 * gap of mDividerHeight pixels, and onDrawDivider fills that gap from mDividerLeftMargin rightward
 * using a Paint that is built lazily.
 */
package tv.caldeto.android.viewholder;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.UserComment;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.StringUtils;

public class UserCommentsViewHolder extends FeedItemViewHolder<FeedItemData<UserComment>> {
    /**
     * Inflates item_profile_comment without attaching it, leaving attachment to the RecyclerView;
     * the layout must hold the image, message_content, time, like_count and linear ids that the
     * constructor looks up.
     */
    public static final Creator<UserCommentsViewHolder> CREATOR = new Creator<UserCommentsViewHolder>() {
        @Override
        public UserCommentsViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new UserCommentsViewHolder(inflater.inflate(R.layout.item_profile_comment, parent, false));
        }
    };

    private AppCompatImageView mThumbnailImageView;
    private TextView mContentTextView;
    private TextView mTimeTextView;
    private TextView mLikeCountTextView;
    private LinearLayout mLinear;
    ;
    private int mDividerHeight;
    private int mDividerLeftMargin;
    /**
     * Created on the first onDrawDivider call and reused for later draws.
     */
    private Paint paint;

    public UserCommentsViewHolder(View itemView) {
        super(itemView);
        mThumbnailImageView = (AppCompatImageView) itemView.findViewById(R.id.image);
        mContentTextView = (TextView) itemView.findViewById(R.id.message_content);
        mTimeTextView = (TextView) itemView.findViewById(R.id.time);
        mLikeCountTextView = (TextView) itemView.findViewById(R.id.like_count);
        mLinear = (LinearLayout) itemView.findViewById(R.id.linear);
        Resources res = itemView.getContext().getResources();
        // Both sizes are resolved to pixels once per holder and reused by every divider pass.
        mDividerHeight = res.getDimensionPixelSize(R.dimen.all_boards_list_padding);
        mDividerLeftMargin = res.getDimensionPixelSize(R.dimen.divider_my_comments_margin_left);
    }

    @Override
    public void onBind(FeedItemData<UserComment> userCommentFeedItemData) {
        super.onBind(userCommentFeedItemData);

        ImageUtils.setImage(mThumbnailImageView, userCommentFeedItemData.getModel().getThumbnail(), ImageUtils.ImageSize.SMALL, R.drawable.ic_error);
        // The link movement method makes link spans from Html.fromHtml respond to taps; without it
        // they render but do nothing.
        mContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mContentTextView.setText(Html.fromHtml(userCommentFeedItemData.getModel().getContent()));
        // Runs after setText so it works on the spans just produced.
        StringUtils.stripUnderlines(mContentTextView);
        // The Date(long) constructor takes the create time as milliseconds since the epoch.
        mTimeTextView.setText(StringUtils.getElapsedTimeSince(new Date(userCommentFeedItemData.getModel().getCreateTime())));
        mLikeCountTextView.setText(String.valueOf(userCommentFeedItemData.getModel().getPoints()));
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(UserCommentsViewHolder.this, mLinear, getItemModel(), "select");
                }
            }
        });
        // The body gets its own listener because a clickable TextView handles its own taps; it
        // forwards the same arguments as the container, mLinear included.
        mContentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(UserCommentsViewHolder.this, mLinear, getItemModel(), "select");
                }
            }
        });

    }

    @Override
    public void onDrawDivider(Rect rect, Canvas canvas, RecyclerView parent, int position, int preViewType, int nextViewType) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(itemView.getResources().getColor(R.color.dashboard_background));
        }
        // Overwrites the left edge of the caller's rect. With a margin of 72 px on a 1080 px wide
        // row, only 72..1080 is filled and the left part stays undrawn.
        rect.left = mDividerLeftMargin;
        canvas.drawRect(rect, paint);
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // Position 0 always gets the gap; elsewhere a next view type of 0 removes it. For example,
        // position 3 followed by type 0 gets 0, while position 0 followed by type 0 still gets
        // mDividerHeight.
        if (position == 0) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else if (nextViewType == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, mDividerHeight);
        }
    }
}
