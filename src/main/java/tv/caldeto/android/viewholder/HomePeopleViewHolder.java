/*
 * Renders one recommended user card: avatar, name, reputation points with the number highlighted,
 * an optional reason, and a follow button whose text, typeface, colour and selected flag mirror
 * the follow state. registerClickListener sends follow-button taps and card taps to the listener
 * with the tags "follow" and "holder_item_in_slide". The selected flag set in onBind is what the
 * follow handler reads, so a followed user gets an unfollow confirmation dialog while an
 * unfollowed one is reported at once. getDividerOffset turns divider_post_def_edge into horizontal
 * gaps around each card.
 */
package tv.caldeto.android.viewholder;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;

import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.User;
import tv.caldeto.android.utils.ImageUtils;

public class HomePeopleViewHolder extends FeedItemViewHolder<FeedItemData<User>> {
    public static final Creator<HomePeopleViewHolder> CREATOR = new Creator<HomePeopleViewHolder>() {
        @Override
        public HomePeopleViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new HomePeopleViewHolder(inflater.inflate(R.layout.people_item, parent, false));
        }
    };

    private final CircleImageView mUserAvatar;
    private final TextView mUserName;
    private final TextView mUserReputation;
    private final TextView mUserDescription;
    private final TextView mFollowButton;

    /**
     * Base unit in pixels for the horizontal gaps computed in getDividerOffset.
     */
    private int mEdgeSize;

    public HomePeopleViewHolder(View itemView) {
        super(itemView);
        mUserAvatar = (CircleImageView) itemView.findViewById(R.id.user_avatar);
        mUserName = (TextView) itemView.findViewById(android.R.id.title);
        mUserReputation = (TextView) itemView.findViewById(android.R.id.text1);
        mUserDescription = (TextView) itemView.findViewById(android.R.id.text2);
        mFollowButton = (TextView) itemView.findViewById(R.id.follow_btn);
        mEdgeSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_post_def_edge);
    }

    @Override
    public void onBind(FeedItemData<User> feedItemData) {
        super.onBind(feedItemData);
        User user = feedItemData.getModel();
        ImageUtils.setImage(mUserAvatar, user.getAvatar(), ImageUtils.ImageSize.ICON,
                R.drawable.head_default, R.drawable.head_default);
        mUserName.setText(user.getName());

        // The grouping size is taken from the last group, so every three digits are separated:
        // 1234567 gives "1,234,567" and 1234567890 gives "1,234,567,890", using the default
        // locale's separator.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String formattedPoint = formatter.format(user.getPoints());
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(formattedPoint);
        // Both spans cover only the range 0 to the length of the formatted number, before the
        // space and unit are appended.
        ssb.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(
                itemView.getResources(), R.color.high_light, null)), 0,formattedPoint.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0,formattedPoint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(' ');
        // For 1234 points the text reads "1,234" in bold highlight, then a space and the
        // reputation unit.
        ssb.append(itemView.getContext().getString(R.string.repuation_unit));
        mUserReputation.setText(ssb);

        // INVISIBLE keeps the description's space, so cards lay out the same with or without a
        // reason; both branches set visibility because a recycled holder may have been hidden.
        if (TextUtils.isEmpty(user.getReason())) {
            mUserDescription.setVisibility(View.INVISIBLE);
        } else {
            mUserDescription.setVisibility(View.VISIBLE);
            mUserDescription.setText(user.getReason());
        }

        // Every attribute is set in both branches so no style from a previous binding survives
        // recycling.
        if (user.isFollowing()) {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_following));
            mFollowButton.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            mFollowButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.button_following));
        } else {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_follow));
            mFollowButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            mFollowButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.button_follow));
        }
        // The selected flag doubles as the follow state that the follow button's click handler
        // checks.
        mFollowButton.setSelected(user.isFollowing());
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the holder is being removed or not yet laid out, so such taps
                // are ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Selected means already following: unfollowing needs confirmation, while
                    // following is reported directly; both paths send the same "follow" tag.
                    if (v.isSelected()) {
                        SCDialogFragment.showTipsDialog(getContext(),
                                getContext().getResources().getString(R.string.unfollow_dialog_title),
                                getContext().getResources().getString(R.string.unfollow_dialog_content),
                                getContext().getResources().getString(R.string.dialog_button_text_ok),
                                getContext().getResources().getString(R.string.cancel),
                                new SCDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialog, View v) {
                                        // Only the confirm button reports the click; any other
                                        // button just closes the dialog, which is dismissed in
                                        // both cases.
                                        if (v.getId() == R.id.confirm) {
                                            listener.onItemClick(HomePeopleViewHolder.this,
                                                    mFollowButton, getItemModel(), "follow");
                                        }
                                        dialog.dismiss();
                                    }
                                }
                        );
                    } else {
                        listener.onItemClick(HomePeopleViewHolder.this, mFollowButton, getItemModel(), "follow");
                    }
                }
            }
        });
        // Taps anywhere else on the card report the card view itself with the
        // "holder_item_in_slide" tag.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(HomePeopleViewHolder.this, v, getItemModel(),
                            "holder_item_in_slide");
                }
            }
        });
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state,
                                 int position, int preViewType, int nextViewType) {
        // With an edge of 8px the first card gets 16 left and 8 right, a card whose nextViewType
        // is 0 gets 8 left and 16 right, and others 8 on each side; two neighbours sum to 16,
        // matching the outer edges. Position 0 is checked first, so a lone card gets 16 and 8.
        if (position == 0) {
            outRect.set(mEdgeSize + mEdgeSize, 0, mEdgeSize, 0);
        }  else if (nextViewType == 0){
            outRect.set(mEdgeSize, 0, mEdgeSize + mEdgeSize, 0);
        } else {
            outRect.set(mEdgeSize, 0, mEdgeSize, 0);
        }
    }

}
