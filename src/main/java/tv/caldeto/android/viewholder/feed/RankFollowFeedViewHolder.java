/*
 * Shows one user row in a ranking list: rank badge or number, avatar with role badge, name, a
 * points line with highlighted figures, an optional reason and a follow button. onBind fills these
 * in a fixed order, with setFollowIconStyle last because it can replace the name set before it.
 * Clicks on the follow button reach the listener tagged "follow". getDividerOffset leaves a bottom
 * gap after the first row and before rows of a nonzero next view type, and onDrawDivider fills it
 * with a left-indented background strip.
 */
package tv.caldeto.android.viewholder.feed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.RankUser;
import tv.caldeto.android.utils.ImageUtils;

public class RankFollowFeedViewHolder extends FeedItemViewHolder<FeedItemData<RankUser>> {
    public static final Creator<RankFollowFeedViewHolder> CREATOR = new Creator<RankFollowFeedViewHolder>() {
        @Override
        public RankFollowFeedViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new RankFollowFeedViewHolder(inflater.inflate(R.layout.rank_follow_list_feed, parent, false));
        }
    };

    private AppCompatImageView mRankImageView;
    private TextView mRankTextView;
    private CircleImageView mAvatar;
    private CircleImageView mAvatarRole;
    private TextView mNameText;
    private TextView mFollowButton;
    private TextView mPeopleInfo;
    private TextView mExtraInfo;
    /**
     * Bottom gap height used by getDividerOffset; mDividerLeftMargin is where the drawn strip
     * starts, so the strip does not reach the left edge.
     */
    private int mDividerHeight;
    private int mDividerLeftMargin;

    public RankFollowFeedViewHolder(View itemView) {
        super(itemView);
        mRankImageView = (AppCompatImageView) itemView.findViewById(R.id.rank_icon);
        mRankTextView = (TextView) itemView.findViewById(R.id.rank_text);
        mAvatar = (CircleImageView) itemView.findViewById(R.id.follow_people_avatars);
        mAvatarRole = (CircleImageView) itemView.findViewById(R.id.user_role);
        mNameText = (TextView) itemView.findViewById(android.R.id.title);
        mFollowButton = (TextView) itemView.findViewById(R.id.follow);
        mPeopleInfo = (TextView) itemView.findViewById(android.R.id.text1);
        mExtraInfo = (TextView) itemView.findViewById(android.R.id.text2);
        final Resources res = itemView.getContext().getResources();
        mDividerHeight = res.getDimensionPixelSize(R.dimen.all_boards_list_padding);
        mDividerLeftMargin = res.getDimensionPixelSize(R.dimen.divider_rank_follow_feed_left_margin);
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive while the holder has no adapter position, as during removal,
                // are ignored so the listener never gets a row that is not bound.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(RankFollowFeedViewHolder.this, mFollowButton, getItemModel(), "follow");
            }
        });
    }

    @Override
    public void onBind(FeedItemData<RankUser> feedItemData) {
        super.onBind(feedItemData);
        RankUser user = feedItemData.getModel();
        // The role badge is updated by the model itself; the avatar falls back to the default head
        // image for both placeholder and error.
        user.updateUserRoleView(mAvatarRole);
        ImageUtils.setImage(mAvatar, user.getAvatar(), ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);

        setAvatarAndRank(user);

        mNameText.setText(user.getName());
        // The rankType argument is passed in but the text is built from the user's own rank type.
        mPeopleInfo.setText(getFormattedContentText(user.getRankType(), user));

        // An empty or null reason hides the extra line with GONE so it takes no space; otherwise
        // it is shown and filled.
        if (TextUtils.isEmpty(user.getReason())) {
            mExtraInfo.setVisibility(View.GONE);
        } else {
            mExtraInfo.setVisibility(View.VISIBLE);
            mExtraInfo.setText(user.getReason());
        }
        // Must stay after the name is set above, because for the logged-in user it overwrites the
        // name with the "me" string.
        setFollowIconStyle(user);
    }

    void setAvatarAndRank(RankUser user) {
        ImageUtils.setImage(mAvatar, user.getAvatar(), ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);
        // Ranks 1 to 3 show a medal image and hide the number; any other rank, including 0 or
        // negative values, shows the number as text, e.g. rank 7 shows "7".
        switch (user.getRank()) {
            case 1:
                mRankImageView.setImageResource(R.drawable.ic_rank_first);
                mRankImageView.setVisibility(View.VISIBLE);
                mRankTextView.setVisibility(View.GONE);
                break;
            case 2:
                mRankImageView.setImageResource(R.drawable.ic_rank_second);
                mRankImageView.setVisibility(View.VISIBLE);
                mRankTextView.setVisibility(View.GONE);
                break;
            case 3:
                mRankImageView.setImageResource(R.drawable.ic_rank_third);
                mRankImageView.setVisibility(View.VISIBLE);
                mRankTextView.setVisibility(View.GONE);
                break;
            default:
                mRankImageView.setVisibility(View.GONE);
                mRankTextView.setVisibility(View.VISIBLE);
                mRankTextView.setText(String.valueOf(user.getRank()));
                break;
        }
    }

    void setFollowIconStyle(RankUser user) {
        // The logged-in user cannot follow themselves, so the button is made INVISIBLE, which
        // keeps its space and the row layout stays aligned with other rows.
        if (user.getId().equals(AppContext.getInstance().getLoginId())) {
            mNameText.setText(itemView.getContext().getString(R.string.user_me));
            mFollowButton.setVisibility(View.INVISIBLE);
        } else {
            mFollowButton.setVisibility(View.VISIBLE);
            mNameText.setText(user.getName());
            if (user.isFollowing() == true) {
                mFollowButton.setText(itemView.getContext().getString(R.string.item_button_following));
                // Following state clears any add icon left by a recycled not-following bind.
                mFollowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mFollowButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.button_following));
            } else {
                mFollowButton.setText(itemView.getContext().getString(R.string.item_button_follow));
                final int tintColor = ContextCompat.getColor(itemView.getContext(), R.color.button_follow);
                Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.add_icon);
                // Wrapping and mutating gives this drawable its own state, so the tint does not
                // change the add icon shared with other views loaded from the same resource.
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable.mutate(), tintColor);
                // setCompoundDrawables uses the drawable's current bounds, so they are set to its
                // intrinsic size first or the icon would draw with empty bounds.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                mFollowButton.setCompoundDrawables(drawable, null, null, null);
                mFollowButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.button_follow));
            }
            // The selected state mirrors following, so any state-based background or colour on the
            // button follows it.
            mFollowButton.setSelected(user.isFollowing());
        }
    }

    SpannableStringBuilder getFormattedContentText(String rankType, RankUser user) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        //get the points
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String formattedPoint = formatter.format(user.getPoints());
        String formattedDeltaPoint = formatter.format(user.getDeltaPoint());

        // Only "week", "month" and "total" produce text; any other rank type returns an empty
        // builder.
        if (user.getRankType().equals("week") || user.getRankType().equals("month")) {
            //get week or month text
            String string = "";
            if (user.getRankType().equals("week")) {
                 string = itemView.getContext().getString(R.string.weekly);
            } else {
                 string = itemView.getContext().getString(R.string.monthly);
            }
            ssb.append(string);
            ssb.append(' ');
            ssb.append(formattedDeltaPoint);
            // The delta starts after the period label and its space. With a 6-character label and
            // a delta of 1234, the text is "label 1,234", so the span covers characters 7 to 12.
            ssb.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(itemView.getResources(), R.color.high_light, null)), string.length() + 1, string.length() + 1 + formattedDeltaPoint.length(), 0);
            //get total text
            ssb.append(" / ");
            ssb.append(formattedPoint);
            ssb.append(' ');
            ssb.append(itemView.getContext().getString(R.string.repuation_unit));
            // The total starts after the delta plus the 3 characters of " / ". Continuing the
            // example with 12345 points, "12,345" starts at 15 and the span covers 15 to 21.
            ssb.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(itemView.getResources(), R.color.high_light, null)), (string.length() + 1 + formattedDeltaPoint.length() + 3), (string.length() + 1 + formattedDeltaPoint.length() + 3 + formattedPoint.length()), 0);
        } else if (user.getRankType().equals("total")) {
            //get total text
            String string = itemView.getContext().getString(R.string.total);
            ssb.append(string);
            ssb.append(' ');
            ssb.append(formattedPoint);
            ssb.append(' ');
            // The span is set before the unit is appended, covering only the number after "label
            // ", so the unit text stays in the normal colour.
            ssb.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(itemView.getResources(), R.color.high_light, null)), string.length() + 1, string.length() + 1 + formattedPoint.length(), 0);
            ssb.append(itemView.getContext().getString(R.string.repuation_unit));
        }
        return ssb;
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // The first row always gets a bottom gap. Later rows get one only when the next row's view
        // type is nonzero, so a row followed by type 0 sits flush against it.
        if(position == 0) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            if(nextViewType == 0) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, mDividerHeight);
            }
        }
    }

    private Paint paint;

    @Override
    public void onDrawDivider(Rect rect, Canvas canvas, RecyclerView parent, int position, int preViewType, int nextViewType) {
        // Created on first use and reused for every later divider this holder draws.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(itemView.getResources().getColor(R.color.dashboard_background));
        }
        // Moves the left edge of the given rect in place, so the strip is drawn indented from the
        // row start.
        rect.left = mDividerLeftMargin;
        canvas.drawRect(rect, paint);
    }

}
