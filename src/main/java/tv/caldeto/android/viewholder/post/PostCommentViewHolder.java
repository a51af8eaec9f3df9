/*
 * Binds one comment of a post feed into a recycled row: author avatar, name, reputation points,
 * time, vote counts and states, reply toggles, a sticky badge, HTML content, and an optional gif
 * or favorite-post card. onBind fills the views from the Comment model and wires per-bind handlers
 * for the gif, the fav post and the overflow menu. registerClickListener wires the row's fixed
 * controls and forwards them to an OnItemClickListener with action strings such as "like", "reply"
 * or "show". The overflow menu's delete and highlight confirmations use the listener stored there,
 * so it must be registered before those run. getDividerOffset, onDrawDivider and onDrawOver choose
 * spacing and colors from the type of the next item.
 */
package tv.caldeto.android.viewholder.post;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.fragment.LoadingPostFragment;
import tv.caldeto.android.fragment.PostReportFragment;
import tv.caldeto.android.fragment.ShowEmotionFragment;
import tv.caldeto.android.model.Comment;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.PermissionUtils;
import tv.caldeto.android.utils.StringUtils;
import tv.caldeto.android.view.AspectRatioImageView;
import tv.caldeto.android.view.GifView;

public class PostCommentViewHolder extends FeedItemViewHolder<FeedItemData<Comment>> {

    /**
     * Factory the collection adapter uses to build this holder. It inflates with attachToRoot
     * false so the RecyclerView attaches the row itself.
     */
    public static final CollectionItemViewHolder.Creator<PostCommentViewHolder> CREATOR = new Creator<PostCommentViewHolder>() {
        @NonNull
        @Override
        public PostCommentViewHolder create(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
            return new PostCommentViewHolder(layoutInflater.inflate(R.layout.item_post_comment, parent, false));
        }
    };

    /**
     * View references are looked up once in the constructor and reused on every bind of this
     * recycled holder.
     */
    private TextView mCommentUserNameView;
    private ImageView mUserIcon;
    private TextView mUserPointView;
    private ImageView mUserRoleIcon;
    private TextView mCommentTimeView;
    private TextView mCommentShowReplyView;
    private ImageView mCommentHideReplyView;
    private TextView mCommentContentView;
    private TextView mUpVoteCountView;
    private ImageView mUpVoteCountIcon;
    private TextView mDownVoteCountView;
    private ImageView mDownVoteCountIcon;
    private TextView mReplyView;
    private ImageView mMoreView;
    private GifView mCommentGifView;
    private View mFrameLayout;
    private AspectRatioImageView mImageView;
    private TextView mTitle;
    private TextView mPointText;
    private View mFavPost;
    private View mOtherView;
    private ImageView mHighlightView;
    /**
     * Stored by registerClickListener so the overflow menu's dialog callbacks, created later in
     * onBind, can report delete and highlight actions.
     */
    private OnItemClickListener mOnItemClickListener;
    private View mDivider;
    /**
     * Bottom gap in pixels before another comment-type item, read from a dimension resource in the
     * constructor.
     */
    private int mDecorationPadding;
    /**
     * Larger bottom gap in pixels used when nextViewType is 0.
     */
    private int mLastPadding;

    /**
     * Caches every child view and both divider sizes so binding does no view lookups.
     */
    public PostCommentViewHolder(View itemView) {
        super(itemView);
        mDivider = itemView.findViewById(R.id.comment_time_stamp_divider1);
        mCommentUserNameView = (TextView) itemView.findViewById(R.id.comment_user_name);
        mUserPointView = (TextView) itemView.findViewById(R.id.point);
        mUserIcon = (ImageView) itemView.findViewById(R.id.post_user_avatar);
        mUserRoleIcon = (ImageView) itemView.findViewById(R.id.post_user_role);
        mCommentTimeView = (TextView) itemView.findViewById(R.id.comment_time_stamp);
        mCommentShowReplyView = (TextView) itemView.findViewById(R.id.comment_show_reply);
        mCommentHideReplyView = (ImageView) itemView.findViewById(R.id.comment_hide_reply);
        mCommentContentView = (TextView) itemView.findViewById(R.id.comment_content);
        mUpVoteCountView = (TextView) itemView.findViewById(R.id.post_upvote_count);
        mUpVoteCountIcon = (ImageView) itemView.findViewById(R.id.post_upvote_icon);
        mDownVoteCountView = (TextView) itemView.findViewById(R.id.post_downvote_count);
        mDownVoteCountIcon = (ImageView) itemView.findViewById(R.id.post_downvote_icon);
        mReplyView = (TextView) itemView.findViewById(R.id.reply);
        mMoreView = (ImageView) itemView.findViewById(R.id.more);
        mCommentGifView = (GifView) itemView.findViewById(R.id.comment_gif);
        mFrameLayout = itemView.findViewById(R.id.frame_layout);
        mImageView = (AspectRatioImageView) itemView.findViewById(R.id.image);
        mTitle = (TextView) itemView.findViewById(R.id.title);
        mPointText = (TextView) itemView.findViewById(R.id.point_text);
        mFavPost = itemView.findViewById(R.id.comment_fav_post);
        mOtherView = itemView.findViewById(R.id.other);
        mHighlightView = (ImageView) itemView.findViewById(R.id.highlight);
        mDecorationPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_comment);
        mLastPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_comment_last);
    }

    @Override
    public void onBind(final FeedItemData<Comment> feedItemData) {
        super.onBind(feedItemData);

        final Comment comment = feedItemData.getModel();

        // Prepares the gif and fav-post parts of the model before getGif and getFavPost are read
        // below.
        comment.initGifContent();
        comment.initFavContent();
        ImageUtils.setImage(mUserIcon, comment.getAuthor().getAvatar(), ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);

        // A zero point total hides both the points label and the divider before it, so no dangling
        // separator shows after the time stamp.
        if (TextUtils.isEmpty(String.valueOf(comment.getAuthor().getPoints())) || comment.getAuthor().getPoints() == 0) {
            mDivider.setVisibility(View.GONE);
            mUserPointView.setVisibility(View.GONE);
        } else {
            mDivider.setVisibility(View.VISIBLE);
            mUserPointView.setVisibility(View.VISIBLE);
            // The reputation string is a format pattern taking the point count and is rendered as
            // HTML, so it can carry styling.
            mUserPointView.setText(Html.fromHtml(String.format(mUserPointView.getResources().getString(R.string.reputation_html), comment.getAuthor().getPoints())));
        }

        mCommentUserNameView.setText(comment.getAuthor().getName());
        // The name is drawn in fake bold only when the author is followed; this is reset on each
        // bind, so recycled rows do not keep bold text.
        mCommentUserNameView.getPaint().setFakeBoldText(comment.getAuthor().isFollowing());
        mCommentUserNameView.setTextColor(ResourcesCompat.getColor(mCommentContentView.getContext().getResources(), R.color.green_01, null));

        mCommentTimeView.setText(StringUtils.getElapsedTimeSince(new Date(comment.getCreateTime())));

        // Like status: 1 = liked, -1 = disliked
        mUpVoteCountView.setText(String.valueOf(comment.getLikeCount()));
        // Icon and count share one selected state so their selectors highlight together; exactly
        // one pair is selected when the status is UP or DOWN, neither otherwise.
        mUpVoteCountIcon.setSelected(comment.getLikeStatus() == Constant.UpDownStatus.UP);
        mUpVoteCountView.setSelected(comment.getLikeStatus() == Constant.UpDownStatus.UP);

        mDownVoteCountView.setText(String.valueOf(comment.getDislikeCount()));
        mDownVoteCountIcon.setSelected(comment.getLikeStatus() == Constant.UpDownStatus.DOWN);
        mDownVoteCountView.setSelected(comment.getLikeStatus() == Constant.UpDownStatus.DOWN);

        // The show and hide controls are mutually exclusive, driven by the model's replies mode;
        // with zero replies both are hidden.
        mCommentShowReplyView.setVisibility(!comment.isShowRepliesMode() && comment.getReplyCount() > 0 ? View.VISIBLE : View.GONE);
        mCommentHideReplyView.setVisibility(comment.isShowRepliesMode() && comment.getReplyCount() > 0 ? View.VISIBLE : View.GONE);

        mHighlightView.setVisibility(comment.isSticky() ? View.VISIBLE : View.GONE);

        String showReplyText;
        // Counts above 1 use the plural string; 0 and 1 use the singular one, though at 0 the show
        // control is hidden anyway.
        if (comment.getReplyCount() > 1) {
            showReplyText = String.format(itemView.getContext().getString(R.string.comment_reply_counts), comment.getReplyCount());
        } else {
            showReplyText = String.format(itemView.getContext().getString(R.string.comment_reply_count), comment.getReplyCount());
        }

        mCommentShowReplyView.setText(showReplyText);
        // Empty content hides the text view; the movement method makes links in the HTML
        // clickable.
        mCommentContentView.setVisibility(TextUtils.isEmpty(comment.getContent()) ? View.GONE : View.VISIBLE);
        mCommentContentView.setMovementMethod(LinkMovementMethod.getInstance());
        mCommentContentView.setText(Html.fromHtml(comment.getContent()));
        // Removes underline styling from the link spans just set, so it must follow setText.
        StringUtils.stripUnderlines(mCommentContentView);

        // Optional attachments are hidden first so a recycled row does not keep a previous
        // comment's gif or fav-post card; the branches below re-show only what this comment has.
        mOtherView.setVisibility(View.GONE);
        mCommentGifView.setVisibility(View.GONE);
        mFavPost.setVisibility(View.GONE);

        // A gif makes both the gif view and its container visible; tapping it opens the emotion
        // screen with the gif passed as a serializable argument.
        if (comment.getGif() != null) {
            mCommentGifView.setVisibility(View.VISIBLE);
            mOtherView.setVisibility(View.VISIBLE);
            mCommentGifView.setGif(comment.getGif());
            // Navigate to show emotion
            mCommentGifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("show_emotion_gif", comment.getGif());
                    JumpHelper.replaceFragment(v.getContext(), ShowEmotionFragment.class, bundle);
                }
            });
        }
        // A fav post shows the post card in the same container as the gif.
        if (comment.getFavPost() != null) {
            mFavPost.setVisibility(View.VISIBLE);
            mOtherView.setVisibility(View.VISIBLE);
            mFrameLayout.setVisibility(View.GONE);
            // The cover's own ratio is used when its height is positive, e.g. 640 by 480 gives
            // 640:480; a zero or negative height falls back to 4:3.
            if (comment.getFavPost().getCover().getHeight() > 0) {
                mImageView.setAspectRatio(comment.getFavPost().getCover().getWidth(), comment.getFavPost().getCover().getHeight());
            } else {
                mImageView.setAspectRatio(4, 3);
            }
            ImageUtils.setImage(mImageView, comment.getFavPost().getCover(), ImageUtils.ImageSize.NORMAL);
            mTitle.setText(comment.getFavPost().getName());
            // The item_point string is a format pattern filled with the fav post's point value.
            mPointText.setText(String.format(itemView.getContext().getString(R.string.item_point), comment.getFavPost().getPoint()));
            // Navigate to loading fav post
            mFavPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("post_id", comment.getFavPost().getId());
                    bundle.putString("source", "COMMENT");
                    JumpHelper.addFragment(getContext(), LoadingPostFragment.class, bundle);
                }
            });
        }

        // The popup is rebuilt on every tap, so menu visibility and titles always reflect the
        // comment's current permissions and sticky flag.
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The themed context wrapper gives the popup the app-bar overlay style instead of
                // the row's theme.
                PopupMenu popup = new PopupMenu(new ContextThemeWrapper(mMoreView.getContext(), R.style.AppTheme_AppBarOverlay), v);
                // Each flag reads one management permission bit from the comment's permission
                // value; a missing permission hides the matching menu item.
                final boolean showDeleteMenu = PermissionUtils.getPermission(comment.getPermission(), PermissionUtils.ManagementPermission.DELETE_COMMENT);
                final boolean upCommentMenu = PermissionUtils.getPermission(comment.getPermission(), PermissionUtils.ManagementPermission.UP_COMMENT);
                popup.inflate(R.menu.menu_comment);

                // Initialize popup menu
                MenuItem deleteItem = popup.getMenu().findItem(R.id.comment_delete);
                MenuItem pickItem = popup.getMenu().findItem(R.id.comment_highlight);
                deleteItem.setVisible(showDeleteMenu);
                pickItem.setVisible(upCommentMenu);
                // The highlight item's title toggles between highlight and cancel highlight
                // according to the sticky flag.
                pickItem.setTitle(comment.isSticky() ? R.string.menu_comment_cancel_highlight : R.string.menu_comment_highlight);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Every branch returns true, so each tap is reported as handled.
                        switch (item.getItemId()) {
                            case R.id.comment_delete:
                                // Delete is confirmed in a dialog first; only the confirm button
                                // sends "delete_comment" to the listener, and both buttons
                                // dismiss.
                                SCDialogFragment.OnClickListener deleteListener = new SCDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialog, View v) {
                                        switch (v.getId()) {
                                            case R.id.cancel:
                                                dialog.dismiss();
                                                break;
                                            case R.id.confirm:
                                                // getItemModel is read when the user confirms, so
                                                // the action refers to the item bound at that
                                                // moment.
                                                mOnItemClickListener.onItemClick(PostCommentViewHolder.this, mMoreView, getItemModel(), "delete_comment");
                                                dialog.dismiss();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                String title = mMoreView.getContext().getString(R.string.dialog_notice);
                                String content = mMoreView.getContext().getString(R.string.dialog_content_delete);
                                String deleteConfirm = mMoreView.getContext().getString(R.string.dialog_delete);
                                String deleteCancel = mMoreView.getContext().getString(R.string.cancel);
                                SCDialogFragment.showDialog(mMoreView.getContext(), R.drawable.ic_dialog_error, title, content, deleteConfirm, deleteCancel, deleteListener);
                                break;
                            case R.id.comment_highlight:
                                // Removing a highlight asks for confirmation first; adding one
                                // sends "highlight_comment" at once. Both paths send the same
                                // action, leaving the listener to read the sticky state.
                                if (comment.isSticky()) {
                                    SCDialogFragment.OnClickListener cancelListener = new SCDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialog, View v) {
                                            switch (v.getId()) {
                                                case R.id.cancel:
                                                    dialog.dismiss();
                                                    break;
                                                case R.id.confirm:
                                                    mOnItemClickListener.onItemClick(PostCommentViewHolder.this, mMoreView, getItemModel(), "highlight_comment");
                                                    dialog.dismiss();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    };
                                    String cancelTitle = getContext().getString(R.string.dialog_notice);
                                    String cancelContent = getContext().getString(R.string.dialog_content_cancel);
                                    String cancelConfirm = getContext().getString(R.string.dialog_yes);
                                    String cancelCancel = getContext().getString(R.string.dialog_no);
                                    SCDialogFragment.showDialog(getContext(), R.drawable.ic_dialog_error, cancelTitle, cancelContent, cancelConfirm, cancelCancel, cancelListener);
                                    break;
                                } else {
                                    mOnItemClickListener.onItemClick(PostCommentViewHolder.this, mMoreView, getItemModel(), "highlight_comment");
                                }
                                break;
                            case R.id.comment_report:
                                // The report screen receives the post, comment and author ids so
                                // the report can name all three.
                                Bundle bundle = new Bundle();
                                bundle.putString("post_id", comment.getPostId());
                                bundle.putString("comment_id", comment.getId());
                                bundle.putString("user_id", comment.getAuthor().getId());
                                JumpHelper.replaceFragment(mMoreView.getContext(), PostReportFragment.class, bundle);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });

                popup.show();
            }
        });

        // The author model sets the role badge itself, after the other views are bound.
        comment.getAuthor().updateUserRoleView(mUserRoleIcon);
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mOnItemClickListener = listener;
        mCommentUserNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a row that has no adapter position, such as one being removed, are
                // ignored so no action is sent for a stale item.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostCommentViewHolder.this, v, getItemModel(), "name");
                }
            }
        });

        // The avatar sends the same "name" action as the user name, so the listener handles both
        // taps alike.
        mUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostCommentViewHolder.this, v, getItemModel(), "name");
                }
            }
        });

        mUpVoteCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostCommentViewHolder.this, v, getItemModel(), "like");
                }
            }
        });

        // Tapping the up-vote icon reports the count view, not the icon, so the listener gets the
        // same view whether the icon or the number was tapped.
        mUpVoteCountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostCommentViewHolder.this, mUpVoteCountView, getItemModel(), "like");
                }
            }
        });

        mDownVoteCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostCommentViewHolder.this, v, getItemModel(), "dislike");
                }
            }
        });

        // The down-vote icon reports the down-vote count view, the same way as the up-vote icon.
        mDownVoteCountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostCommentViewHolder.this, mDownVoteCountView, getItemModel(), "dislike");
                }
            }
        });

        // Hiding replies swaps the two toggles at once and writes the mode back to the model, so a
        // later onBind shows the same state; the listener is told after the model changes.
        mCommentHideReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mCommentHideReplyView.setVisibility(View.GONE);
                    mCommentShowReplyView.setVisibility(View.VISIBLE);
                    getItemModel().getModel().setShowRepliesMode(false);
                    listener.onItemClick(PostCommentViewHolder.this, v, getItemModel(), "hide");
                }
            }
        });

        // Showing replies mirrors the hide handler: visible toggle, model mode, then the "show"
        // action.
        mCommentShowReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mCommentHideReplyView.setVisibility(View.VISIBLE);
                    mCommentShowReplyView.setVisibility(View.GONE);
                    getItemModel().getModel().setShowRepliesMode(true);
                    listener.onItemClick(PostCommentViewHolder.this, v, getItemModel(), "show");
                }
            }
        });

        mReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostCommentViewHolder.this, v, getItemModel(), "reply");
                }
            }
        });
    }

    @Override
    public void getDividerOffset(Rect outRect, @NonNull RecyclerView parent, @NonNull RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // Comment-type items follow: thin divider; end of list (0): last padding
        if (nextViewType == FeedItem.Type.POST_REPLY ||
                nextViewType == FeedItem.Type.POST_COMMENT ||
                nextViewType == FeedItem.Type.POST_SEE_ALL_COMMENTS) {
            outRect.set(0, 0, 0, mDecorationPadding);
        } else if (nextViewType == 0) {
            outRect.set(0, 0, 0, mLastPadding);
        }
    }

    @Override
    public void onDrawDivider(Rect dividerRect, Canvas c, RecyclerView parent, int position, int preViewType, int nextViewType) {
        Context context = getContext();
        Drawable divider;
        if (nextViewType == FeedItem.Type.POST_REPLY ||
                nextViewType == FeedItem.Type.POST_COMMENT ||
                nextViewType == FeedItem.Type.POST_SEE_ALL_COMMENTS) {
            // A color resource is loaded as a drawable so it can be bounded to the divider
            // rectangle and painted.
            divider = context.getResources().getDrawable(R.color.comment_divider);
            divider.setBounds(dividerRect.left, dividerRect.top, dividerRect.right, dividerRect.bottom);
            divider.draw(c);
        } else if (nextViewType == 0) {
            divider = context.getResources().getDrawable(R.color.comment_fragment_bg);
            divider.setBounds(dividerRect.left, dividerRect.top, dividerRect.right, dividerRect.bottom);
            divider.draw(c);
        }
    }

    @Override
    public void onDrawOver(Rect dividerRect, @NonNull Canvas c, @NonNull RecyclerView parent, int position, int preViewType, int nextViewType) {
        if (nextViewType == 0) {
            Context context = getContext();
            Drawable divider;
            divider = context.getResources().getDrawable(R.color.comment_divider);
            // The strip runs from mLastPadding above the rect's bottom to mDecorationPadding below
            // that point; with a bottom of 1000, mLastPadding 24 and mDecorationPadding 2, it
            // covers 976 to 978.
            divider.setBounds(dividerRect.left, dividerRect.bottom - mLastPadding, dividerRect.right, dividerRect.bottom - mLastPadding + mDecorationPadding);
            divider.draw(c);
        }
    }

}
