/*
 * Shows one user in search results, with an avatar, name, reputation line and a follow button. The
 * button's text, icon, colour and selected state switch on whether the user is already followed.
 * Taps on the button reach the item click listener with the action "follow". Row spacing and
 * divider painting follow the same first-row, type-0 and bottom-strip rules as the board and tag
 * rows.
 */
package tv.caldeto.android.viewholder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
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
import tv.caldeto.android.model.User;
import tv.caldeto.android.utils.ImageUtils;

public class SearchPeopleViewHolder extends FeedItemViewHolder<FeedItemData<User>> {
    public static final Creator<SearchPeopleViewHolder> CREATOR = new Creator<SearchPeopleViewHolder>() {
        @Override
        public SearchPeopleViewHolder create(LayoutInflater inflater, ViewGroup viewGroup) {
            return new SearchPeopleViewHolder(inflater.inflate(R.layout.search_people_item, viewGroup, false));
        }
    };
    private Paint paint = new Paint();
    private int mPadding;
    private int mStartPadding;
    private int mDividerLeftMargin;
    private final CircleImageView mPeopleImage;
    private final TextView mPeopleName;
    private final TextView mPeopleInfo;
    private final TextView mFollowButton;

    public SearchPeopleViewHolder(View itemView) {
        super(itemView);
        // The spacing dimensions are converted to pixels once per holder and reused by both
        // divider methods.
        mPadding =  itemView.getResources().getDimensionPixelSize(R.dimen.all_boards_list_padding);
        mStartPadding = itemView.getResources().getDimensionPixelSize(R.dimen.search_top_padding);
        mDividerLeftMargin = itemView.getResources().getDimensionPixelSize(R.dimen.search_slide_margin);

        mPeopleImage = (CircleImageView) itemView.findViewById(R.id.people_image);
        mPeopleName = (TextView) itemView.findViewById(R.id.people_name);
        mPeopleInfo = (TextView) itemView.findViewById(R.id.people_info);
        mFollowButton = (TextView) itemView.findViewById(R.id.follow);
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are skipped while the holder has no adapter position, so getItemModel is
                // only reported for a bound, placed row.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(SearchPeopleViewHolder.this, mFollowButton, getItemModel(), "follow");
                }
            }
        });
    }

    @Override
    public void onBind(FeedItemData<User> data) {
        super.onBind(data);
        User user = data.getModel();

        // head_default is passed as both fallback drawables for the icon-sized avatar.
        ImageUtils.setImage(mPeopleImage, user.getAvatar(),
                ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);
        mPeopleName.setText(user.getName());
        // The reputation format string is filled with the user's points.
        mPeopleInfo.setText(String.format(itemView.getContext().getString(R.string.reputation), user.getPoints()));
        if (user.isFollowing()) {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_following));
            // The zero resource ids remove any add icon left from an earlier bind of this recycled
            // holder.
            mFollowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mFollowButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.button_following));
        } else {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_follow));
            int color = ContextCompat.getColor(itemView.getContext(), R.color.button_follow);
            Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.add_icon);
            // The drawable is wrapped and mutated before tinting. This keeps the tint from
            // spreading to other drawables loaded from add_icon, which share state with this one.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable.mutate(),color);
            // Explicit bounds are required because setCompoundDrawables, unlike the
            // WithIntrinsicBounds variant, draws using the bounds already set on the drawable.
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            mFollowButton.setCompoundDrawables(drawable, null, null, null);
            mFollowButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.button_follow));
        }
        // The selected state mirrors isFollowing, so state-based backgrounds match the text and
        // colour chosen above.
        mFollowButton.setSelected(user.isFollowing());

    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        super.getDividerOffset(outRect, parent, state, position, preViewType, nextViewType);
        if (position == 0) {
            // On the first row, mStartPadding goes above and mPadding below. When the next view
            // type is 0 there is no gap, and every other row gets mPadding below.
            outRect.set(0, mStartPadding, 0, mPadding);
        } else if (nextViewType == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, mPadding);
        }
    }

    @Override
    public void onDrawDivider(Rect rect, Canvas canvas, RecyclerView parent, int position, int preViewType, int nextViewType) {
        if (position == 0) {
            // On the first row, painting is limited to the bottom mPadding strip, leaving the top
            // start gap bare.
            rect.top = rect.bottom - mPadding;
        }
        paint.setColor(itemView.getResources().getColor(R.color.dashboard_background));
        // The painted strip starts at mDividerLeftMargin. The paint colour is re-read from
        // resources on every draw.
        rect.left = mDividerLeftMargin;
        canvas.drawRect(rect, paint);
    }
}
