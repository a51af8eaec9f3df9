/*
 * Binds a notification that groups several targets into one row. The row shows source avatars, an
 * HTML message with the elapsed time appended, and a nested horizontal list of the targets. The
 * constructor builds the nested list once with its own adapter. Each onBind swaps in a fresh
 * collection of targets and rebinds the avatars and text. registerClickListener hands the same
 * listener to the nested adapter, so taps on inner items and on the main avatar reach one handler.
 */
package tv.caldeto.android.viewholder.notification;

import android.support.v7.widget.LinearLayoutManager;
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
import tv.caldeto.android.collection.CollectionAdapter;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.collection.DataCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Notification;
import tv.caldeto.android.model.User;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.StringUtils;
import tv.caldeto.android.viewholder.NotificationMostViralBoardViewHolder;
import tv.caldeto.android.viewholder.NotificationMostViralUserViewHolder;

public class NotificationMultiViewHolder extends FeedItemViewHolder<FeedItemData<Notification.Multi>> {

    public static final CollectionItemViewHolder.Creator<NotificationMultiViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<NotificationMultiViewHolder>() {
                @Override
                public NotificationMultiViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                    final View view = inflater.inflate(R.layout.item_notification_multi, parent, false);
                    return new NotificationMultiViewHolder(view);
                }
            };

    private CircleImageView mAvatarImageView0;
    private CircleImageView mAvatarImageView1;
    private CircleImageView mAvatarImageView2;

    private TextView mContentTextView;
    private CircleImageView mUserRoleImage;

    /**
     * Adapter for the nested list, created once per holder and reused across binds. Creators are
     * registered for only three feed item types.
     */
    private CollectionAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ViewGroup mGroup;

    public NotificationMultiViewHolder(View itemView) {
        super(itemView);
        mRecyclerView = (RecyclerView) itemView.findViewById(android.R.id.list);
        mAvatarImageView0 = (CircleImageView) itemView.findViewById(android.R.id.icon);
        mUserRoleImage = (CircleImageView) itemView.findViewById(R.id.user_role);
        mAvatarImageView1 = (CircleImageView) itemView.findViewById(android.R.id.icon1);
        mAvatarImageView2 = (CircleImageView) itemView.findViewById(android.R.id.icon2);
        mContentTextView = (TextView) itemView.findViewById(android.R.id.content);
        mGroup = (ViewGroup) itemView.findViewById(R.id.linear);

        mAdapter = new CollectionAdapter(new DataCollection());
        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_SIMPLE, NotificationTipPostViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_MOST_VIRAL_USERS, NotificationMostViralUserViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_MOST_VIRAL_BOARDS, NotificationMostViralBoardViewHolder.CREATOR);

        // Horizontal and not reversed, so the targets scroll sideways inside the notification row.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBind(FeedItemData feedItemData) {
        super.onBind(feedItemData);
        final Notification.Multi item = (Notification.Multi) feedItemData.getModel();

        // A new collection is set on every bind, and notifyDataSetChanged redraws every inner row.
        // This is needed because the reused adapter may still hold a previous notification's
        // targets.
        mAdapter.setCollection(new DataCollection<>(item.getTargets()));
        mAdapter.notifyDataSetChanged();

        // The role badge is hidden first and shown again only for a single User source, so a
        // recycled holder never keeps an old badge.
        mUserRoleImage.setVisibility(View.GONE);
        // The avatar layout depends on the number of sources. With none, slot 0 shows a default
        // icon, which is the most_viral icon when the default avatar equals "most_viral". One
        // source fills slot 0, and two sources fill slots 1 and 2 while hiding slot 0. With three
        // or more sources no branch runs, and the avatars keep their previous state.
        if (item.getSrcs() == null || item.getSrcs().size() == 0) {
            mAvatarImageView0.setVisibility(View.VISIBLE);
            if ("most_viral".equals(item.getDefaultAvatar())) {
                mAvatarImageView0.setImageResource(R.drawable.ic_most_viral_small);
            } else {
                mAvatarImageView0.setImageResource(R.drawable.icon);
            }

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

        // Set on every bind so that links from the HTML content respond to taps.
        mContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        if (!TextUtils.isEmpty(item.getContent())) {
            final Spanned spanned = Html.fromHtml(item.getContent());
            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
            // A create time of 0 is treated as absent, and no time suffix is added.
            if (item.getCreateTime() != 0) {
                final String postTime = StringUtils.getNewElapsedTimeSince(new Date(item.getCreateTime()));
                // The leading space separates the time from the message. Both spans cover the
                // whole suffix and are exclusive at each end, so text appended later does not
                // inherit the color or the 0.83 relative size.
                final SpannableString spannableString = new SpannableString(" " + postTime);
                spannableString.setSpan(
                        new ForegroundColorSpan(getContext().getResources().getColor(R.color.message_time_color)),
                        0,
                        spannableString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.83f), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(spannableString);
            }

            mContentTextView.setText(spannableStringBuilder);
            StringUtils.stripUnderlines(mContentTextView, android.R.color.white);
        } else {
            // Clearing the text keeps a recycled holder from showing a previous notification's
            // message.
            mContentTextView.setText(null);
        }
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        // Items in the inner list report to the same listener as this row.
        mAdapter.setClickListener(listener);
        mAvatarImageView0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    // no position
                } else {
                    listener.onItemClick(NotificationMultiViewHolder.this, mAvatarImageView0, getItemModel(), "select");
                }
            }
        });
    }

    /**
     * Loads the source's picture at icon size. A User's avatar is loaded with head_default passed
     * for both extra drawable arguments, and a Board's logo is loaded without them. Any other
     * source type leaves the view's image unchanged.
     */
    private void setImage(FeedItem source, ImageView imageView) {
        if (source instanceof User) {
            ImageUtils.setImage(imageView, ((User) source).getAvatar(), ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);
        } else if (source instanceof Board) {
            ImageUtils.setImage(imageView, ((Board) source).getLogo(), ImageUtils.ImageSize.ICON);
        }
    }
}
