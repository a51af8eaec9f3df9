/*
 * Row for one board in a follow list: an avatar, the name, a follow button whose look follows the
 * board's following flag, and a line of follower and post counts with the numbers highlighted.
 * Tapping the button only reports the bound item with info "follow"; the button's look changes on
 * the next bind. getDividerOffset sizes the gap below each row and onDrawDivider paints it,
 * indented from the left.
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.utils.ImageUtils;

public class BoardFeedViewHolder extends FeedItemViewHolder<FeedItemData<Board>> {

    public static final CollectionItemViewHolder.Creator<BoardFeedViewHolder> CREATOR
            = new CollectionItemViewHolder.Creator<BoardFeedViewHolder>() {
        @Override
        public BoardFeedViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new BoardFeedViewHolder(
                    inflater.inflate(R.layout.board_follow_list_feed, parent, false));
        }
    };
    private CircleImageView mAvatar;
    private TextView mNameText;
    private TextView mFollowButton;
    private TextView mPeopleInfo;
    private TextView mExtraInfo;
    /**
     * Left indent in pixels where divider drawing starts.
     */
    private int mDividerLeftMargin;
    /**
     * Divider thickness in pixels, also used as the bottom offset below rows.
     */
    private int mDividerHeight;
    /**
     * Created lazily on the first divider draw and reused for later draws.
     */
    private Paint paint;

    public BoardFeedViewHolder(View itemView) {
        super(itemView);
        mAvatar = (CircleImageView) itemView.findViewById(R.id.follow_people_avatars);
        // Title and text views use the framework's standard ids rather than app ids.
        mNameText = (TextView) itemView.findViewById(android.R.id.title);
        mFollowButton = (TextView) itemView.findViewById(R.id.follow);
        mPeopleInfo = (TextView) itemView.findViewById(android.R.id.text1);
        mExtraInfo = (TextView) itemView.findViewById(android.R.id.text2);

        final Resources res = itemView.getContext().getResources();
        mDividerHeight = res.getDimensionPixelSize(R.dimen.all_boards_list_padding);
        mDividerLeftMargin = res.getDimensionPixelSize(R.dimen.divider_my_board_margin_left);
    }


    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(BoardFeedViewHolder.this, mFollowButton, getItemModel(),
                            "follow");
                }
            }
        });
    }


    @Override
    public void onBind(FeedItemData<Board> feedItemData) {
        super.onBind(feedItemData);
        Board board = feedItemData.getModel();
        ImageUtils.setImage(mAvatar, board.getLogo(),
                ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);
        mNameText.setText(board.getName());
        // Following shows the following text with no icon; otherwise the follow text gets a tinted
        // add icon on the left.
        if (board.isFollowing()) {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_following));
            mFollowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mFollowButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.button_following));
        } else {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_follow));
            int color = (ContextCompat.getColor(itemView.getContext(), R.color.button_follow));
            Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.add_icon);
            // Wrapping and mutating before the tint keeps the colour change on this drawable
            // instead of on the state shared with other uses of add_icon.
            drawable = DrawableCompat.wrap(drawable);

            DrawableCompat.setTint(drawable.mutate(), color);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mFollowButton.setCompoundDrawables(drawable, null, null, null);
            mFollowButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.button_follow));
        }
        // The selected state mirrors the following flag so that any state-based background matches
        // the text.
        mFollowButton.setSelected(board.isFollowing());

        // The pattern groups digits in threes, so 1234567 becomes "1,234,567", using the default
        // locale's grouping separator.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String yourFormattedFollow = formatter.format(board.getFollowCount());
        String yourFormattedPost = formatter.format(board.getPostCount());
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(yourFormattedFollow);
        // Highlights only the follower number, from index 0 to its length; for "1,234" that covers
        // characters 0 to 4.
        ssb.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(itemView.getResources(), R.color.high_light, null)), 0, yourFormattedFollow.length(), 0);
        ssb.append(' ');
        ssb.append(itemView.getContext().getString(R.string.fragment_title_followers));
        ssb.append(" · ");
        ssb.append(yourFormattedPost);
        ssb.append(' ');
        ssb.append(itemView.getContext().getString(R.string.posts_int));
        ssb.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(itemView.getResources(), R.color.high_light, null)), yourFormattedFollow.length() + 13, yourFormattedFollow.length() + 14 + yourFormattedPost.length(), 0);
        mPeopleInfo.setText(ssb);
    }


    @Override
    public void onDrawDivider(Rect rect, Canvas canvas, RecyclerView parent, int position, int preViewType, int nextViewType) {
        super.onDrawDivider(rect, canvas, parent, position, preViewType, nextViewType);
        // The paint is built once, with its colour read from resources on the first draw.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(itemView.getResources().getColor(R.color.dashboard_background));
        }
        // Moves the rect's left edge in by the margin, changing the caller's rect, so the divider
        // starts indented and keeps the given right edge.
        rect.left = mDividerLeftMargin;
        canvas.drawRect(rect, paint);
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // The first row always gets a gap. Later rows get none when the next type is 0 and
        // mDividerHeight otherwise, so a middle row followed by type 0 gets a zero offset.
        if (position == 0) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else if (nextViewType == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, mDividerHeight);
        }
    }
}
