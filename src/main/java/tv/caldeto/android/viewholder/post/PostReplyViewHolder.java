/*
 * Binds one reply in a post's comment list to a RecyclerView row. onBind fills in the author
 * header, the vote counts and their selected state, the HTML content, an optional GIF, an optional
 * favourite-post card and the overflow menu. registerClickListener stores the feed's listener and
 * passes taps on the name, avatar, votes and reply as clicks tagged with a string. The menu's
 * delete and highlight confirmations reuse that stored listener, so it must be registered before
 * those dialogs are confirmed. The three divider methods reserve and paint the space below the row
 * according to the viewType passed in, using two pixel sizes read once in the constructor.
 */
package tv.caldeto.android.viewholder.post;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Reply;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.PermissionUtils;
import tv.caldeto.android.utils.StringUtils;
import tv.caldeto.android.view.AspectRatioImageView;
import tv.caldeto.android.view.GifView;

public class PostReplyViewHolder extends FeedItemViewHolder<FeedItemData<Reply>> {
    public static final CollectionItemViewHolder.Creator<PostReplyViewHolder> CREATOR = new CollectionItemViewHolder.Creator<PostReplyViewHolder>() {
        @Override
        public PostReplyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // The layout is inflated with attachToRoot false, so the RecyclerView attaches the row
            // itself.
            return new PostReplyViewHolder(inflater.inflate(R.layout.item_post_reply, parent, false));
        }
    };
    private View mDivider;
    private TextView mUserPointView;
    private ImageView mUserIcon;
    private ImageView mUserRoleIcon;

    private TextView mCommentUserNameView;
    private TextView mCommentContentView;
    private TextView mCommentTimeView;
    private TextView mUpVoteCountView;
    private TextView mDownVoteCountView;
    private TextView mReplyView;
    private GifView mReplyGifView;
    private ImageView mMoreView;
    private ImageView mUpVoteCountIcon;
    private ImageView mDownVoteCountIcon;
    private CollectionItemViewHolder.OnItemClickListener mOnItemClickListener;

    /**
     * Bottom gap in pixels for the three comment viewTypes; it is also the height of the strip
     * that onDrawOver paints.
     */
    private int mDecorationPadding;
    /**
     * Bottom gap in pixels used when viewType is 0.
     */
    private int mLastPadding;
    private View mFavPost;
    private View mFrameLayout;
    private AspectRatioImageView mImageView;
    private TextView mTitle;
    private TextView mPointText;
    /**
     * Shown when the reply has a GIF, a favourite post or both, and hidden otherwise.
     */
    private View mOtherView;

    public PostReplyViewHolder(View itemView) {
        super(itemView);
        mDivider = itemView.findViewById(R.id.comment_time_stamp_divider1);
        mUserPointView = (TextView) itemView.findViewById(R.id.point);
        mUserIcon = (ImageView) itemView.findViewById(R.id.post_user_avatar);
        mUserRoleIcon = (ImageView) itemView.findViewById(R.id.post_user_role);

        mCommentUserNameView = (TextView) itemView.findViewById(R.id.comment_user_name);
        mCommentTimeView = (TextView) itemView.findViewById(R.id.comment_time_stamp);
        mCommentContentView = (TextView) itemView.findViewById(R.id.comment_content);
        mUpVoteCountView = (TextView) itemView.findViewById(R.id.post_upvote_count);
        mUpVoteCountIcon = (ImageView) itemView.findViewById(R.id.post_upvote_icon);
        mDownVoteCountView = (TextView) itemView.findViewById(R.id.post_downvote_count);
        mDownVoteCountIcon = (ImageView) itemView.findViewById(R.id.post_downvote_icon);
        mReplyView = (TextView) itemView.findViewById(R.id.reply);
        mMoreView = (ImageView) itemView.findViewById(R.id.more);
        mReplyGifView = (GifView) itemView.findViewById(R.id.reply_gif);
        mFrameLayout = itemView.findViewById(R.id.frame_layout);
        mImageView = (AspectRatioImageView) itemView.findViewById(R.id.image);
        mTitle = (TextView) itemView.findViewById(R.id.title);
        mPointText = (TextView) itemView.findViewById(R.id.point_text);
        mFavPost = itemView.findViewById(R.id.comment_fav_post);
        mOtherView = itemView.findViewById(R.id.other);

        // Both sizes are resolved once per holder, so the divider callbacks, which run on every
        // layout and draw pass, do not read resources for them again.
        mDecorationPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_comment);
        mLastPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_comment_last);
    }

    @Override
    public void onBind(FeedItemData<Reply> data) {
        super.onBind(data);
        // reply is final so the anonymous listeners below capture this bind's reply. A recycled
        // holder gets fresh listeners on its next bind.
        final Reply reply = data.getModel();
        // These run before getGif and getFavPost are read further down.
        reply.initGifContent();
        reply.initFavContent();
        // head_default is passed as both the placeholder and the error image, so a missing or
        // failed avatar shows the same default head.
        ImageUtils.setImage(this.mUserIcon, reply.getAuthor().getAvatar(),
                ImageUtils.ImageSize.ICON,
                R.drawable.head_default,
                R.drawable.head_default);
        // The divider and reputation label appear only when the author's points are nonzero. With
        // 0 points both are set to GONE, so the header closes up.
        if (!TextUtils.isEmpty(String.valueOf(reply.getAuthor().getPoints())) && reply.getAuthor().getPoints() != 0) {
            mDivider.setVisibility(View.VISIBLE);
            mUserPointView.setVisibility(View.VISIBLE);
            // reputation_html is formatted with the points and then parsed as HTML, so the string
            // resource can carry markup around the number.
            this.mUserPointView.setText(Html.fromHtml(String.format(this.mUserPointView.getResources().getString(R.string.reputation_html), reply.getAuthor().getPoints())));
        } else {
            mDivider.setVisibility(View.GONE);
            mUserPointView.setVisibility(View.GONE);
        }
        this.mCommentUserNameView.setText(reply.getAuthor().getName());
        // Fake bold is set on every bind, both on and off, so a recycled row does not keep the
        // bold styling of a previously followed author.
        this.mCommentUserNameView.getPaint().setFakeBoldText(reply.getAuthor().isFollowing());
        // The name colour is always green_01, whatever the follow state.
        this.mCommentUserNameView.setTextColor(ResourcesCompat.getColor(this.mCommentContentView.getContext().getResources(), R.color.green_01, null));
        this.mCommentContentView.setText(reply.getContent());

        // The create time goes to the Date(long) constructor, which reads it as milliseconds since
        // the epoch, and is shown as elapsed time.
        this.mCommentTimeView.setText(StringUtils.getElapsedTimeSince(new Date(reply.getCreateTime())));
        this.mUpVoteCountView.setText(String.valueOf(reply.getLikeCount()));
        // 给upwote图标加进系统状态
        this.mUpVoteCountIcon.setSelected(reply.getLikeStatus() == Constant.UpDownStatus.UP);
        this.mUpVoteCountView.setSelected(reply.getLikeStatus() == Constant.UpDownStatus.UP);
        this.mDownVoteCountView.setText(String.valueOf(reply.getDislikeCount()));
        // The icon and the count text get the same selected state so that selectors on either one
        // track the vote. A status that is neither UP nor DOWN leaves all four unselected.
        this.mDownVoteCountIcon.setSelected(reply.getLikeStatus() == Constant.UpDownStatus.DOWN);
        this.mDownVoteCountView.setSelected(reply.getLikeStatus() == Constant.UpDownStatus.DOWN);
        // Null or empty content hides the text view entirely.
        this.mCommentContentView.setVisibility(TextUtils.isEmpty(reply.getContent()) ? View.GONE : View.VISIBLE);
        this.mCommentContentView.setMovementMethod(LinkMovementMethod.getInstance());
        // This replaces the plain text set earlier with parsed HTML. The LinkMovementMethod set
        // just above makes the link spans respond to taps.
        this.mCommentContentView.setText(Html.fromHtml(reply.getContent()));
        // Called after setText because it works on the text the view currently holds.
        StringUtils.stripUnderlines(mCommentContentView);

        if (reply.getGif() != null) {
            mReplyGifView.setVisibility(View.VISIBLE);
            // The GIF block runs first and may hide mOtherView; the favourite-post block below can
            // only make it visible again.
            mOtherView.setVisibility(View.VISIBLE);
            mReplyGifView.setGif(reply.getGif());
            mReplyGifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The GIF object is passed under "show_emotion_gif" to ShowEmotionFragment,
                    // which replaces the current fragment.
                    bundle.putSerializable("show_emotion_gif", reply.getGif());
                    JumpHelper.replaceFragment(v.getContext(), ShowEmotionFragment.class, bundle);
                }
            });
        } else {
            mReplyGifView.setVisibility(View.GONE);
            mOtherView.setVisibility(View.GONE);
            // The listener is cleared so that a recycled row without a GIF cannot open an earlier
            // reply's GIF.
            mReplyGifView.setOnClickListener(null);
        }

        if (reply.getFavPost() != null) {
            mFavPost.setVisibility(View.VISIBLE);
            mOtherView.setVisibility(View.VISIBLE);
            // frame_layout is hidden whenever the favourite-post card is shown, and it is left
            // untouched otherwise.
            mFrameLayout.setVisibility(View.GONE);
            // Guards against a zero or negative cover height. For example, an 800x600 cover gives
            // an 800:600 ratio, while a height of 0 falls back to 4:3.
            if (reply.getFavPost().getCover().getHeight() > 0) {
                mImageView.setAspectRatio(reply.getFavPost().getCover().getWidth(), reply.getFavPost().getCover().getHeight());
            } else {
                mImageView.setAspectRatio(4, 3);
            }
            ImageUtils.setImage(mImageView, reply.getFavPost().getCover(), ImageUtils.ImageSize.NORMAL);
            mTitle.setText(reply.getFavPost().getName());
            // item_point is formatted with the favourite post's point value.
            mPointText.setText(String.format(itemView.getContext().getString(R.string.item_point), reply.getFavPost().getPoint()));
            mFavPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("post_id", reply.getFavPost().getId());
                    // The post id and the "FAV" source tag go to LoadingPostFragment, which is
                    // added rather than replacing the current fragment.
                    bundle.putString("source", "FAV");
                    JumpHelper.addFragment(getContext(), LoadingPostFragment.class, bundle);
                }
            });
        } else {
            mFavPost.setVisibility(View.GONE);
            // The card's listener is cleared for the same recycling reason as the GIF listener.
            mFavPost.setOnClickListener(null);
        }

        // The menu is rebuilt on every tap from the reply captured at this bind, so permissions
        // and sticky state come from the current model.
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wrapping the context in AppTheme_AppBarOverlay styles the popup with that theme
                // instead of the row's.
                PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(mMoreView.getContext(), R.style.AppTheme_AppBarOverlay), v);
                // Delete is shown only when the reply's permission grants DELETE_COMMENT.
                boolean showDeleteMenu = PermissionUtils.getPermission(reply.getPermission(), PermissionUtils.ManagementPermission.DELETE_COMMENT);
                popupMenu.inflate(R.menu.menu_comment);
                MenuItem deleteItem = popupMenu.getMenu().findItem(R.id.comment_delete);
                MenuItem pickItem = popupMenu.getMenu().findItem(R.id.comment_highlight);
                deleteItem.setVisible(showDeleteMenu);
                // The highlight item is always hidden in this menu, whatever the permissions.
                pickItem.setVisible(false);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.comment_delete:
                                // Opens a confirmation dialog. Only its confirm button sends
                                // "delete_comment" through the stored listener; cancel just
                                // dismisses it.
                                SCDialogFragment.showDialog(mMoreView.getContext(),
                                        R.drawable.ic_dialog_error,
                                        mMoreView.getContext().getString(R.string.dialog_notice),
                                        mMoreView.getContext().getString(R.string.dialog_content_delete),
                                        mMoreView.getContext().getString(R.string.dialog_delete),
                                        mMoreView.getContext().getString(R.string.cancel),
                                        new SCDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(DialogFragment dialog, View view) {
                                                switch (view.getId()) {
                                                    case R.id.cancel:
                                                        dialog.dismiss();
                                                        break;
                                                    case R.id.confirm:
                                                        // getItemModel is read when confirm is pressed, not
                                                        // when the menu opened. mOnItemClickListener must
                                                        // already be set by registerClickListener.
                                                        mOnItemClickListener.onItemClick(PostReplyViewHolder.this, mMoreView, getItemModel(), "delete_comment");
                                                        dialog.dismiss();
                                                        break;
                                                }
                                            }
                                        });
                                break;
                            case R.id.comment_highlight:
                                // A sticky reply asks for confirmation before "highlight_comment"
                                // is sent. A non-sticky reply sends it at once.
                                if (reply.isSticky()) {
                                    SCDialogFragment.showDialog(getContext(),
                                            R.drawable.ic_dialog_error,
                                            getContext().getString(R.string.dialog_notice),
                                            getContext().getString(R.string.dialog_content_cancel),
                                            getContext().getString(R.string.dialog_yes),
                                            getContext().getString(R.string.dialog_no),
                                            new SCDialogFragment.OnClickListener() {
                                                @Override
                                                public void onClick(DialogFragment dialog, View view) {
                                                    switch (view.getId()) {
                                                        case R.id.cancel:
                                                            dialog.dismiss();
                                                            break;
                                                        case R.id.confirm:
                                                            mOnItemClickListener.onItemClick(PostReplyViewHolder.this, mMoreView, getItemModel(), "highlight_comment");
                                                            dialog.dismiss();
                                                            break;
                                                    }
                                                }
                                            });
                                } else {
                                    mOnItemClickListener.onItemClick(PostReplyViewHolder.this, mMoreView, getItemModel(), "highlight_comment");
                                }
                                break;
                            case R.id.comment_report:
                                // The report screen receives the post id, the comment id and the
                                // author's id, and replaces the current fragment.
                                Bundle bundle = new Bundle();
                                bundle.putString("post_id", reply.getPostId());
                                bundle.putString("comment_id", reply.getId());
                                bundle.putString("user_id", reply.getAuthor().getId());
                                JumpHelper.replaceFragment(mMoreView.getContext(), PostReportFragment.class, bundle);
                                break;
                            default:
                                break;
                        }
                        // Returns true for every item, including unmatched ids, so the popup
                        // treats each click as handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
        // The author model sets up the role icon, which runs last on each bind.
        reply.getAuthor().updateUserRoleView(mUserRoleIcon);
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        // Kept in a field because the menu's confirmation dialogs, built in onBind, call it later.
        this.mOnItemClickListener = listener;
        this.mCommentUserNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped when the holder has no adapter position, as while its item is
                // being removed, so getItemModel is not read for a stale row.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostReplyViewHolder.this, v, getItemModel(), "name");
                }
            }
        });
        this.mUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // A tap on the avatar passes the name view, not the avatar, so the listener
                    // gets the same view and "name" tag as a tap on the name.
                    listener.onItemClick(PostReplyViewHolder.this, mCommentUserNameView, getItemModel(), "name");
                }
            }
        });
        this.mUpVoteCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostReplyViewHolder.this, v, getItemModel(), "like");
                }
            }
        });
        this.mUpVoteCountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The icon passes the up-vote count view, so icon and count taps reach the
                    // listener identically.
                    listener.onItemClick(PostReplyViewHolder.this, mUpVoteCountView, getItemModel(), "like");
                }
            }
        });
        this.mDownVoteCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostReplyViewHolder.this, v, getItemModel(), "dislike");
                }
            }
        });
        this.mDownVoteCountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Likewise, a down-vote icon tap is reported against the down-vote count view.
                    listener.onItemClick(PostReplyViewHolder.this, mDownVoteCountView, getItemModel(), "dislike");
                }
            }
        });
        this.mReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostReplyViewHolder.this, v, getItemModel(), "reply");
                }
            }
        });
    }

    @Override
    public void getDividerOffset(Rect offsets, RecyclerView parent, RecyclerView.State state, int itemPosition, int preViewType, int viewType) {
        // For the three comment viewTypes the offset reserves mDecorationPadding below the row,
        // and viewType 0 reserves mLastPadding. Any other viewType leaves offsets as given.
        if (viewType == FeedItem.Type.POST_REPLY ||
                viewType == FeedItem.Type.POST_COMMENT ||
                viewType == FeedItem.Type.POST_SEE_ALL_COMMENTS) {
            offsets.set(0, 0, 0, mDecorationPadding);
        } else if (viewType == 0) {
            offsets.set(0, 0, 0, mLastPadding);
        }
    }

    @Override
    public void onDrawDivider(Rect dividerArea, Canvas canvas, RecyclerView parent,
                              int itemPosition, int preViewType, int viewType) {
        Context context = getContext();
        if (viewType == FeedItem.Type.POST_REPLY ||
                viewType == FeedItem.Type.POST_COMMENT ||
                viewType == FeedItem.Type.POST_SEE_ALL_COMMENTS) {
            // Fills the divider area with comment_divider for the comment types, or with
            // comment_fragment_bg for viewType 0, matching the offsets set above.
            Drawable divider = context.getResources().getDrawable(R.color.comment_divider);
            divider.setBounds(dividerArea.left, dividerArea.top, dividerArea.right, dividerArea.bottom);
            divider.draw(canvas);
        } else if (viewType == 0) {
            Drawable background = context.getResources().getDrawable(R.color.comment_fragment_bg);
            background.setBounds(dividerArea.left, dividerArea.top, dividerArea.right, dividerArea.bottom);
            background.draw(canvas);
        }
    }

    @Override
    public void onDrawOver(final Rect dividerArea, Canvas canvas, RecyclerView parent,
                           int itemPosition, int preViewType, int viewType) {
        if (viewType == 0) {
            Context context = getContext();
            Drawable drawable = context.getResources().getDrawable(R.color.comment_divider);
            // Only for viewType 0, this paints a comment_divider strip mDecorationPadding tall
            // that starts mLastPadding above the area's bottom. For example, with bottom 1000,
            // last padding 20 and decoration padding 1, the strip spans 980 to 981.
            drawable.setBounds(dividerArea.left, dividerArea.bottom - mLastPadding, dividerArea.right, dividerArea.bottom - mLastPadding + mDecorationPadding);
            drawable.draw(canvas);
        }
    }

}
