/*
 * Binds a board member into a row showing avatar, reputation points, name and a follow toggle. The
 * toggle's text, icon, typeface and color depend on whether the user is followed. Two creators
 * build the same class from master and slave layouts, so both share one binding path. A tap on the
 * toggle only reports "follow", and styling changes only in onBind. Divider offsets start from the
 * parent's result and are replaced only for certain next view types. Each divider is painted as a
 * full-width fill overlaid by a second fill that starts at mDividerLeftMargin.
 */
package tv.caldeto.android.viewholder.board;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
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
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.User;
import tv.caldeto.android.utils.ImageUtils;

public class BoardInfoUserViewHolder extends FeedItemViewHolder<FeedItemData<User>> {
    public static final Creator<BoardInfoUserViewHolder> MASTER_CREATOR = new Creator<BoardInfoUserViewHolder>() {
        @Override
        public BoardInfoUserViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new BoardInfoUserViewHolder(inflater.inflate(R.layout.item_board_master, parent, false));
        }
    };
    /**
     * Differs from MASTER_CREATOR only in layout; both layouts must carry the icon, title, message
     * and follow ids found in the constructor.
     */
    public static final Creator<BoardInfoUserViewHolder> SLAVE_CREATOR = new Creator<BoardInfoUserViewHolder>() {
        @Override
        public BoardInfoUserViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new BoardInfoUserViewHolder(inflater.inflate(R.layout.item_board_slave, parent, false));
        }
    };
    /**
     * One Paint per holder; onDrawDivider sets its color before each of its two fills.
     */
    private Paint paint=new Paint();;
    private int mPadding;
    private int mDividerLeftMargin;
    private TextView mFollowButton;
    private CircleImageView mAvatar;
    private TextView mNameText;
    private TextView mMessageText;

    public BoardInfoUserViewHolder(View itemView) {
        super(itemView);
        mPadding = itemView.getResources().getDimensionPixelSize(R.dimen.all_boards_list_padding);
        mDividerLeftMargin = itemView.getResources().getDimensionPixelSize(R.dimen.divider_my_board_margin_left);
        mAvatar = (CircleImageView) itemView.findViewById(android.R.id.icon);
        mNameText = (TextView) itemView.findViewById(android.R.id.title);
        mMessageText = (TextView) itemView.findViewById(android.R.id.message);
        mFollowButton = (TextView) itemView.findViewById(R.id.follow);

    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(BoardInfoUserViewHolder.this, mFollowButton, getItemModel(), "follow");
                }
            }
        });
    }

    @Override
    public void onBind(FeedItemData<User> feedItemData) {
        super.onBind(feedItemData);
        User user = feedItemData.getModel();
        // head_default is passed in both drawable slots of setImage.
        ImageUtils.setImage(mAvatar, user.getAvatar(), ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);
        // Points are substituted into the reputation format string, whose placeholder must accept
        // the type getPoints returns, or String.format throws.
        mMessageText.setText(String.format(itemView.getContext().getResources().getString(R.string.reputation), feedItemData.getModel().getPoints()));
        mNameText.setText(user.getName());
        if (user.isFollowing()) {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_following));
            // Clears any add icon left by an earlier not-following bind on this recycled view.
            mFollowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mFollowButton.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            mFollowButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.button_following));
        } else {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_follow));
            final int tintColor = ContextCompat.getColor(itemView.getContext(), R.color.button_follow);
            Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.add_icon);
            // wrap gives a tintable drawable, and mutate keeps the tint from reaching other uses
            // of the same add_icon resource.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable.mutate(), tintColor);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its
            // intrinsic size first; bounds left unset would have zero size and draw nothing.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mFollowButton.setCompoundDrawables(drawable, null, null, null);
            mFollowButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            mFollowButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.button_follow));
        }
        // The selected state mirrors the follow flag for any state-based drawables in the layout.
        mFollowButton.setSelected(user.isFollowing());
    }


    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        super.getDividerOffset(outRect, parent, state, position, preViewType, nextViewType);
        // Only these cases replace the parent's offset: a next type of 0 gives no gap, and a next
        // slave, master or FEED_ITEM_BE_MODERATE_NORMAL row gives mPadding. Any other next type
        // keeps what super.getDividerOffset set.
        if (nextViewType == 0) {
            outRect.set(0, 0, 0, 0);
        } else if (nextViewType == FeedItem.Type.FEED_USER_BOARD_SLAVE || nextViewType == FeedItem.Type.FEED_USER_BOARD_MASTER || nextViewType == FeedItem.Type.FEED_ITEM_BE_MODERATE_NORMAL) {
            outRect.set(0, 0, 0, mPadding);
        }
    }
    @Override
    public void onDrawDivider(Rect rect, Canvas canvas, RecyclerView parent, int position, int preViewType, int nextViewType) {
            // The first fill covers the whole rect in the board content color. The second runs
            // after rect.left moves to mDividerLeftMargin and repaints the rest in comment_bg, so
            // a left strip of that width keeps the first color.
            paint.setColor(itemView.getResources().getColor(R.color.bg_board_content));
            canvas.drawRect(rect, paint);
            paint.setColor(itemView.getResources().getColor(R.color.comment_bg));
            rect.left = mDividerLeftMargin;
            canvas.drawRect(rect, paint);
    }
}
