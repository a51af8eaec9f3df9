/*
 * Binds a user into a people card with an avatar, a name, a formatted reputation, an optional
 * reason and a follow toggle, and sends taps to a shared item listener. onBind sets the follow
 * button's selected state from isFollowing. The click handler later reads that state to choose
 * between an unfollow confirmation dialog and an immediate follow callback. Card taps and follow
 * taps go to the same listener and are told apart by their action strings. getDividerOffset spaces
 * cards with one stored edge size, used alone or doubled.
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
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.User;
import tv.caldeto.android.utils.ImageUtils;

public class SlideItemPeopleViewHolder extends FeedItemViewHolder<FeedItemData<User>> {
    public static final CollectionItemViewHolder.Creator<SlideItemPeopleViewHolder> CREATOR
            = new CollectionItemViewHolder.Creator<SlideItemPeopleViewHolder>() {
        @Override
        public SlideItemPeopleViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new SlideItemPeopleViewHolder(inflater.inflate(
                    R.layout.people_item, parent, false));
        }
    };

    private final CircleImageView mUserAvatar;
    private final TextView mUserName;
    private final TextView mUserDescription;
    private final TextView mFollowButton;
    private final TextView mExtraInfo;
    /**
     * The only spacing unit. getDividerOffset uses it as it is or doubled at the ends.
     */
    private int  mEdgeSize;

    public SlideItemPeopleViewHolder(View itemView) {
        super(itemView);
        mUserAvatar = (CircleImageView) itemView.findViewById(R.id.user_avatar);
        mUserName = (TextView) itemView.findViewById(android.R.id.title);
        mUserDescription = (TextView) itemView.findViewById(android.R.id.text1);
        mFollowButton = (TextView) itemView.findViewById(R.id.follow_btn);
        mExtraInfo = (TextView) itemView.findViewById(android.R.id.text2);
        mEdgeSize = itemView.getContext().getResources().
                getDimensionPixelSize(R.dimen.divider_post_def_edge);
    }

    @Override
    public void onBind(FeedItemData<User> feedItemData) {
        super.onBind(feedItemData);
        User user = feedItemData.getModel();
        // Asks for the ICON image size for the round avatar and passes head_default for both
        // drawable arguments.
        ImageUtils.setImage(mUserAvatar, user.getAvatar(), ImageUtils.ImageSize.ICON,
                R.drawable.head_default, R.drawable.head_default);
        mUserName.setText(user.getName());
        // Groups digits by thousands, so 1234567 points become "1,234,567" and 950 stays "950".
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String formattedPoint = formatter.format(user.getPoints());
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(formattedPoint);
        // The color and bold spans both cover offsets 0 to the number's length and are set before
        // the space and unit text are added. In "1,234 " plus the unit, only "1,234" is styled.
        ssb.setSpan(new ForegroundColorSpan(
                ResourcesCompat.getColor(itemView.getResources(), R.color.high_light, null)),
                0, formattedPoint.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, formattedPoint.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(' ');
        ssb.append(itemView.getContext().getString(R.string.repuation_unit));

        mUserDescription.setText(ssb);

        // A null or empty reason hides the extra line with INVISIBLE, not GONE, so its space stays
        // and the card keeps the same height.
        if (TextUtils.isEmpty(user.getReason())) {
            mExtraInfo.setVisibility(View.INVISIBLE);
        } else {
            mExtraInfo.setVisibility(View.VISIBLE);
            mExtraInfo.setText(user.getReason());
        }

        // The follow state switches the label, font weight and color: regular sans-serif when
        // following, sans-serif-medium when not.
        if (user.isFollowing()) {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_following));

            mFollowButton.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            mFollowButton.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    R.color.button_following));
        } else {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_follow));
            mFollowButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            mFollowButton.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    R.color.button_follow));
        }
        // The selected flag mirrors isFollowing. It is the state the follow click handler checks,
        // so onBind must run before taps give the right action.
        mFollowButton.setSelected(user.isFollowing());
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) { // already following
                    // Unfollowing asks for confirmation first. The listener is called only when
                    // the tapped dialog view has id R.id.confirm, and the dialog is dismissed for
                    // every button.
                    SCDialogFragment.showTipsDialog(getContext(), getContext().
                                    getResources().getString(R.string.unfollow_dialog_title),
                            getContext().getResources().getString(R.string.unfollow_dialog_content),
                            getContext().getResources().getString(R.string.dialog_button_text_ok),
                            getContext().getResources().getString(R.string.cancel),
                            new SCDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog, View view) {
                                    if (view.getId() == R.id.confirm) {
                                        listener.onItemClick(SlideItemPeopleViewHolder.this, mFollowButton, getItemModel(),
                                                "follow");
                                    }
                                    dialog.dismiss();
                                }
                            });
                } else if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(SlideItemPeopleViewHolder.this, mFollowButton, getItemModel(),
                            "follow");
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore clicks while the holder has no adapter position
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Card taps use the same action string as board cards, so one listener can
                    // handle both.
                    listener.onItemClick(SlideItemPeopleViewHolder.this, view,
                            getItemModel(), "holder_item_in_slide");
                }
            }
        });
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent,
                                    RecyclerView.State state, int position, int preViewType,
                                    int nextViewType) {
        // With edge 6, position 0 gets left 12, right 6. An item whose nextViewType is 0 gets left
        // 6, right 12. Every other item gets 6 on both sides, and top and bottom stay 0.
        if (position == 0){
            outRect.set(mEdgeSize + mEdgeSize, 0, mEdgeSize, 0);
        }else if (nextViewType == 0){
            outRect.set(mEdgeSize, 0, mEdgeSize + mEdgeSize , 0);
        }else {
            outRect.set(mEdgeSize, 0, mEdgeSize, 0);
        }

    }
}
