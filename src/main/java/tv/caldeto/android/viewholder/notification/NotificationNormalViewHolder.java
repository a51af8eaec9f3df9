/*
 * Binds a notification about a single target. The row shows source avatars on the left, an HTML
 * message with the elapsed time, and on the right either a post thumbnail or a follow button for a
 * board or user. onBind picks the right-side view from the target's runtime type and styles the
 * follow button through setButtonSelected or setButtonUnselected. registerClickListener wires five
 * views to one listener with the action "select" or "follow", each time passing the current item
 * model.
 */
package tv.caldeto.android.viewholder.notification;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Notification;
import tv.caldeto.android.model.PostSimple;
import tv.caldeto.android.model.User;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.StringUtils;

public class NotificationNormalViewHolder extends FeedItemViewHolder<FeedItemData<Notification.Single>> {

    public static final CollectionItemViewHolder.Creator<NotificationNormalViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<NotificationNormalViewHolder>() {
                @Override
                public NotificationNormalViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                    final View view = inflater.inflate(R.layout.item_notification_normal, parent, false);
                    return new NotificationNormalViewHolder(view);
                }
            };

    private CircleImageView mAvatarImageView0;
    private CircleImageView mAvatarImageView1;
    private CircleImageView mAvatarImageView2;

    private TextView mContentTextView;
    private TextView mFollowButton;
    /**
     * Post thumbnail, looked up by the button2 id.
     */
    private ImageView mImageView;
    /**
     * Container whose taps are reported as a "select" of the whole row.
     */
    private ViewGroup mGroup;
    private CircleImageView mUserRoleImage;

    public NotificationNormalViewHolder(View itemView) {
        super(itemView);
        mAvatarImageView0 = (CircleImageView) itemView.findViewById(android.R.id.icon);
        mAvatarImageView1 = (CircleImageView) itemView.findViewById(android.R.id.icon1);
        mAvatarImageView2 = (CircleImageView) itemView.findViewById(android.R.id.icon2);
        mUserRoleImage = (CircleImageView) itemView.findViewById(R.id.user_role);
        mContentTextView = (TextView) itemView.findViewById(android.R.id.content);
        mFollowButton = (TextView) itemView.findViewById(android.R.id.button1);
        mImageView = (ImageView) itemView.findViewById(android.R.id.button2);
        mGroup = (ViewGroup) itemView.findViewById(R.id.linear);
    }

    @Override
    public void onBind(FeedItemData feedItemData) {
        super.onBind(feedItemData);
        final Notification.Single item = (Notification.Single) feedItemData.getModel();
        // The target's runtime type picks the right-side view. PostSimple shows the thumbnail, and
        // Board or User shows the follow button styled from isFollowing. Anything else hides both,
        // including a null target, since instanceof is false for null.
        if (item.getTarget() instanceof PostSimple) {
            final PostSimple post = (PostSimple) item.getTarget();
            mFollowButton.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            ImageUtils.setImage(mImageView, post.getThumbnail(), ImageUtils.ImageSize.ICON);
        } else if (item.getTarget() instanceof Board) {
            mFollowButton.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            // The style helper called next sets the same selected value again, so this call and
            // the helper agree.
            mFollowButton.setSelected(((Board) item.getTarget()).isFollowing());
            if (((Board) item.getTarget()).isFollowing()) {
                setButtonSelected();
            } else {
                setButtonUnselected();
            }
        } else if (item.getTarget() instanceof User) {
            mFollowButton.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            if (((User) item.getTarget()).isFollowing()) {
                setButtonSelected();
            } else {
                setButtonUnselected();
            }
            mFollowButton.setSelected(((User) item.getTarget()).isFollowing());
        } else {
            mFollowButton.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
        }

        // Reset before the source checks so that only a single User source shows the badge.
        mUserRoleImage.setVisibility(View.GONE);
        // With no sources, slot 0 shows the default app icon. One source fills slot 0 and adds the
        // role badge for a User, and two sources fill slots 1 and 2. Three or more match no branch
        // and leave the avatars as previously bound.
        if (item.getSrcs() == null || item.getSrcs().size() == 0) {
            mAvatarImageView0.setVisibility(View.VISIBLE);
            mAvatarImageView0.setImageResource(R.drawable.icon);
            mAvatarImageView1.setVisibility(View.GONE);
            mAvatarImageView2.setVisibility(View.GONE);
        } else if (item.getSrcs().size() == 1) {
            mAvatarImageView0.setVisibility(View.VISIBLE);
            mAvatarImageView1.setVisibility(View.GONE);
            mAvatarImageView2.setVisibility(View.GONE);
            final FeedItem author0 = item.getSrcs().get(0);
            setImage(author0, mAvatarImageView0);
            if (author0 instanceof User) {
                mUserRoleImage.setVisibility(View.VISIBLE);
                ((User)author0).updateUserRoleView(mUserRoleImage);
            }
        } else if (item.getSrcs().size() == 2) {
            mAvatarImageView0.setVisibility(View.GONE);
            mAvatarImageView1.setVisibility(View.VISIBLE);
            mAvatarImageView2.setVisibility(View.VISIBLE);
            final FeedItem author0 = item.getSrcs().get(0);
            final FeedItem author1 = item.getSrcs().get(1);
            setImage(author0, mAvatarImageView1);
            setImage(author1, mAvatarImageView2);
        }

        // Set on every bind so that links in the HTML content respond to taps.
        mContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        if (!TextUtils.isEmpty(item.getContent())) {
            final Spanned spanned = Html.fromHtml(item.getContent());
            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
            // A zero create time means no suffix. Otherwise a space and the elapsed time are
            // appended in the message time color at 0.83 of the text size, with exclusive bounds
            // so later text does not inherit either span.
            if (item.getCreateTime() != 0) {
                final String postTime = StringUtils.getNewElapsedTimeSince(new Date(item.getCreateTime()));
                final SpannableString spannableString = new SpannableString(" " + postTime);
                spannableString.setSpan(
                        new ForegroundColorSpan(ResourcesCompat.getColor(itemView.getResources(), R.color.message_time_color, null)),
                        0,
                        spannableString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.83f), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(spannableString);
            }

            mContentTextView.setText(spannableStringBuilder);
            StringUtils.stripUnderlines(mContentTextView, android.R.color.white);
        } else {
            // Null clears text left over from a recycled binding.
            mContentTextView.setText(null);
        }
    }

    /**
     * Loads the source's picture at icon size: a User's avatar with head_default for both extra
     * drawable arguments, or a Board's logo. Any other source leaves the view's image unchanged.
     */
    private void setImage(FeedItem source, ImageView imageView) {
        if (source instanceof User) {
            ImageUtils.setImage(imageView, ((User) source).getAvatar(), ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);
        } else if (source instanceof Board) {
            ImageUtils.setImage(imageView, ((Board) source).getLogo(), ImageUtils.ImageSize.ICON);
        }
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        // Every listener here ignores taps while the holder has no adapter position, so a row that
        // is being removed or rebound never reports a stale model.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    // no position
                } else {
                    // The thumbnail and avatar listeners pass the tapped view itself. Only the
                    // follow button uses the "follow" action.
                    listener.onItemClick(NotificationNormalViewHolder.this, mImageView, getItemModel(), "select");
                }
            }
        });
        mAvatarImageView0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    // no position
                } else {
                    listener.onItemClick(NotificationNormalViewHolder.this, mAvatarImageView0, getItemModel(), "select");
                }
            }
        });
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    // no position
                } else {
                    // The listener receives the button view, so it can tell this tap apart from
                    // the "select" taps on the same item.
                    listener.onItemClick(NotificationNormalViewHolder.this, mFollowButton, getItemModel(), "follow");
                }
            }
        });
        mContentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    // no position
                } else {
                    // Passes itemView rather than the text view, so the listener sees the same
                    // view as for a tap on the group container.
                    listener.onItemClick(NotificationNormalViewHolder.this, itemView, getItemModel(), "select");
                }
            }
        });
        mGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    // no position
                } else {
                    listener.onItemClick(NotificationNormalViewHolder.this, itemView, getItemModel(), "select");
                }
            }
        });
    }

    /**
     * Unfollowed style: the follow label, medium sans-serif, the follow color, and a leading add
     * icon tinted to that same color.
     */
    private void setButtonUnselected() {
        mFollowButton.setText(mFollowButton.getContext().getString(R.string.item_button_follow));
        mFollowButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        mFollowButton.setTextColor(ContextCompat.getColor(mFollowButton.getContext(), R.color.button_follow));
        mFollowButton.setSelected(false);
        final int iconColor = ContextCompat.getColor(mFollowButton.getContext(), R.color.button_follow);
        Drawable drawable = ContextCompat.getDrawable(mFollowButton.getContext(), R.drawable.add_icon);
        // Wrapping and mutate give this button its own drawable state, so tinting does not change
        // the shared add_icon drawable.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable.mutate(), iconColor);
        // setCompoundDrawables needs bounds in order to draw, so the intrinsic size is applied
        // first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mFollowButton.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Following style: the following label, regular sans-serif, the following color, and no
     * compound drawables. Clearing the drawables removes the add icon left by the unfollowed
     * style.
     */
    private void setButtonSelected() {
        mFollowButton.setText(mFollowButton.getContext().getString(R.string.item_button_following));
        mFollowButton.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        mFollowButton.setTextColor(ContextCompat.getColor(mFollowButton.getContext(), R.color.button_following));
        mFollowButton.setSelected(true);
        mFollowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

}
