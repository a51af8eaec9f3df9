/*
 * Shows a tag row with its name, a follow toggle and a line counting followers and posts, and
 * draws a colored band as the row separator. The constructor looks up the views and reads two
 * dimensions. onBind styles the follow button from isFollowing and builds the count line as
 * spannable text. getDividerOffset reserves space below the row, and onDrawDivider fills it with a
 * Paint that is created on the first draw and then reused. Follow taps reach the shared listener
 * with the "follow" action while the holder has an adapter position.
 */
package tv.caldeto.android.viewholder;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Tag;

public class TagFeedViewHolder extends FeedItemViewHolder<FeedItemData<Tag>> {
    public static final CollectionItemViewHolder.Creator<TagFeedViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<TagFeedViewHolder>() {
        @Override
        public TagFeedViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new TagFeedViewHolder(inflater.
                    inflate(R.layout.tag_follow_list_feed, parent, false));
        }
    };

    /**
     * Null until the first onDrawDivider call, then kept for later draws.
     */
    private Paint paint;
    private TextView mNameText;
    private TextView mFollowButton;
    private TextView mPeopleInfo;
    private TextView mExtraInfo;
    /**
     * The bottom inset reserved by getDividerOffset for the separator.
     */
    private int mDividerHeight;
    /**
     * The x offset where the drawn separator band starts.
     */
    private int mDividerLeftMargin;

    public TagFeedViewHolder(View itemView) {
        super(itemView);
        mNameText = (TextView) itemView.findViewById(android.R.id.title);
        mFollowButton = (TextView) itemView.findViewById(R.id.follow);
        mPeopleInfo = (TextView) itemView.findViewById(android.R.id.text1);
        mExtraInfo = (TextView) itemView.findViewById(android.R.id.text2);
        Resources res = itemView.getContext().getResources();
        mDividerHeight = res.getDimensionPixelSize(R.dimen.all_boards_list_padding);
        mDividerLeftMargin = res.getDimensionPixelSize(R.dimen.divider_my_board_margin_left);
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while the holder has no adapter position, for example during
                // layout changes.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(TagFeedViewHolder.this, mFollowButton, getItemModel(),
                            "follow");
                }
            }
        });
    }

    @Override
    public void onBind(FeedItemData<Tag> feedItemData) {
        super.onBind(feedItemData);
        Tag tag = feedItemData.getModel();
        mNameText.setText(tag.getName());

        if (tag.isFollowing()) {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_following));
            // Passing 0 for all four sides removes the add icon that an earlier bind of this
            // reused holder may have set.
            mFollowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mFollowButton.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    R.color.button_following));
        } else {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_follow));
            int tintColor = ContextCompat.
                    getColor(itemView.getContext(), R.color.button_follow);
            Drawable drawable = ContextCompat.
                    getDrawable(itemView.getContext(), R.drawable.add_icon);
            // Wrapping and then mutating gives this drawable its own state, so the tint does not
            // recolor other users of add_icon.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable.mutate(), tintColor);
            // Unlike the WithIntrinsicBounds variant, setCompoundDrawables needs bounds set first.
            // Here the bounds are the drawable's intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mFollowButton.setCompoundDrawables(drawable, null, null, null);
            mFollowButton.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    R.color.button_follow));
        }
        // The selected flag tracks the follow state that was just applied.
        mFollowButton.setSelected(tag.isFollowing());

        // The same thousands grouping as the people card: 12500 followers show as "12,500".
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String formatFollow = formatter.format(tag.getFollowCount());
        String formatPost = formatter.format(tag.getPostCount());
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(formatFollow);
        // Colors only the follower number, from offset 0 to its length.
        ssb.setSpan(new ForegroundColorSpan(
                ResourcesCompat.getColor(itemView.getResources(), R.color.high_light, null)),
                0, formatFollow.length(), 0);
        ssb.append(' ');
        ssb.append(itemView.getContext().getString(R.string.fragment_title_followers));
        ssb.append(" \u00b7 ");
        ssb.append(formatPost);
        ssb.append(' ');
        ssb.append(itemView.getContext().getString(R.string.posts_int));

        ssb.setSpan(new ForegroundColorSpan(
                        ResourcesCompat.getColor(itemView.getResources(), R.color.high_light, null)),
                formatFollow.length() + 13,
                formatFollow.length() + 13 + 1 + formatPost.length(), 0);

        mPeopleInfo.setText(ssb);
    }

    @Override
    public void onDrawDivider(Rect rect, Canvas canvas, RecyclerView parent, int position,
                                 int preViewType, int nextViewType) {
        super.onDrawDivider(rect, canvas, parent, position, preViewType, nextViewType);
        // The Paint and its color are set up once per holder, on the first draw.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(itemView.getResources().getColor(R.color.dashboard_background));
        }
        // rect is changed in place. Only its left edge moves to the margin, and the other edges
        // stay as passed in.
        rect.left = mDividerLeftMargin;
        canvas.drawRect(rect, paint);
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent,
                                    RecyclerView.State state, int position, int preViewType,
                                    int nextViewType) {
        // Only the bottom inset is ever set. Position 0 always gets mDividerHeight, a later row
        // whose nextViewType is 0 gets none, and every other row gets mDividerHeight.
        if (position == 0) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else if (nextViewType == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, mDividerHeight);
        }
    }
}
