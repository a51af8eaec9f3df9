/*
 * Binds one feed row that shows a single post as either a GIF or a video. The row has a header
 * with the board or author, the title and the age, a bar with vote, comment and view counts, and a
 * media area. onBind fills these areas through the init* helpers. Taps are reported to the
 * listener given to registerClickListener, each as a string action such as "like", "board" or
 * "holder". Video autoplay runs through a MediaFactory control looked up by mSource and is driven
 * by the row lifecycle callbacks (onItemShown, onItemActive, onItemInactive, onItemHidden). Those
 * callbacks read mSource and mVideo, which only a video bind sets, so onBind must run before them.
 */
package tv.caldeto.android.viewholder;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.animation.AlphaHideShowAnimation;
import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.like.LikeButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.fragment.PostReportFragment;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.model.StatisticsFeedItem;
import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.StringUtils;
import tv.caldeto.android.utils.SysUtils;
import tv.caldeto.android.videoutils.MediaFactory;
import tv.caldeto.android.view.AspectRatioVideoView;
import tv.caldeto.android.view.GifView;
import tv.caldeto.android.view.PanelButtonsClickListener;
import tv.caldeto.android.view.SVideoControl;
import tv.caldeto.android.view.VideoCompleteControlPanel;

public class MagazineSinglePostViewHolder extends FullyFeedItemViewHolder<FeedItemData<Post>> {

    /**
     * Inflates item_magazine_single_post without attaching it to the parent, so the RecyclerView
     * can attach the row itself.
     */
    public static final CollectionItemViewHolder.Creator<MagazineSinglePostViewHolder> CREATOR = new CollectionItemViewHolder.Creator<MagazineSinglePostViewHolder>() {
        @Override
        public MagazineSinglePostViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new MagazineSinglePostViewHolder(inflater.inflate(R.layout.item_magazine_single_post, parent, false));
        }

    };

    /**
     * Handles the overflow-menu entries. It calls mOnItemClickListener, which is only set in
     * registerClickListener, so that method must have run before the menu is used.
     */
    private PopupMenu.OnMenuItemClickListener mMenuClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                // Both favourite entries report the same "fav" action. Which entry exists depends
                // on the menu resource onBind chose from isFav, and the listener decides the
                // toggle.
                case R.id.post_fav:
                case R.id.post_un_fav:
                    mOnItemClickListener.onItemClick(
                            MagazineSinglePostViewHolder.this, mPostMoreImageView, getItemModel(),
                            "fav");
                    break;
                case R.id.post_share:
                    // An event bundle is passed only when the model is a StatisticsFeedItem; for
                    // any other model startShare receives null.
                    Bundle b = null;
                    if (getItemModel().getModel() instanceof StatisticsFeedItem) {
                        StatisticsFeedItem item = (StatisticsFeedItem) getItemModel().getModel();
                        b = item.getEventBundle();
                    }
                    // The shared text is the post name, one space, then the share URL. A post
                    // named "Cat", for example, shares "Cat " followed by its URL.
                    JumpHelper.startShare(mPostMoreImageView.getContext(),
                            getItemModel().getModel().getName() + " " + getItemModel().getModel().getShareUrl(), b);
                    break;
                case R.id.post_report:
                    // The report screen gets only the post id, under the key "post_id", and
                    // replaces the current fragment.
                    Bundle report = new Bundle();
                    report.putString("post_id", getItemModel().getId());
                    JumpHelper.replaceFragment(mPostMoreImageView.getContext(), PostReportFragment.class, report);
                    break;
            }
            // Returns true for every id, including ids that match no case, so every click is
            // reported as handled.
            return true;
        }
    };

    private final TextView mPostViewCountView;
    private final TextView mPostCommentCountView;
    private final TextView mPostUpVoteCountView;
    private CircleImageView mPostUserAvatar;
    private TextView mPostTitle;
    private TextView mPostUserName;
    private TextView mPostTime;
    private ImageView mPostUserRole;
    private TextView mPostUserBoard;
    private TextView mPostUserIn;
    private ImageView mPostMoreImageView;
    private ImageView mPostUserBoardFollowed;

    private AspectRatioVideoView mVideoView;
    private TextView mDurationView;
    private TextView mSizeView;
    private AppCompatImageView mMarkView;
    private TextView mDescriptionText;

    private final LikeButton mPostUpImageView;
    private final AppCompatImageView mPostDownImageView;
    /**
     * Set by a tap on the up button and read on the next bind so the like animation plays once;
     * initBottomLayoutData clears it.
     */
    private boolean mVoteUpButtonJustClicked;

    /**
     * Opens the post by reporting the "holder" action. It is attached to the size label and to the
     * video control layout.
     */
    private View.OnClickListener mJumpPostClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mOnItemClickListener.onItemClick(MagazineSinglePostViewHolder.this, v,
                    getItemModel(), "holder");
        }
    };

    private GifView mGifView;
    private VideoCompleteControlPanel completeControlPanel;
    private ImageView mUpVoteCountIcon;
    /**
     * Bottom divider height in pixels, read once in the constructor and used by getDividerOffset.
     */
    private int mDividerHeight;

    /**
     * Acts only on a visible view. It starts a one-second fade from opaque to transparent and sets
     * the view to GONE in the same call. The view ends enabled.
     */
    public static void fadeOut(View view){
        if(view.getVisibility() == View.VISIBLE) {
            view.setEnabled(false);
            AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(1000);
            view.startAnimation(fadeOut);
            view.setEnabled(true);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the buttons on the end-of-video panel. onBind gives it the current post each time.
     */
    private PanelButtonsClickListener mPanelButtonsClickListener;

    public MagazineSinglePostViewHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        mDividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_post_big_bottom);
        mPanelButtonsClickListener = new PanelButtonsClickListener(context);

        mPostUserAvatar = (CircleImageView) itemView.findViewById(R.id.post_user_avatar);
        mPostTitle = (TextView) itemView.findViewById(R.id.post_title);
        mPostUserIn = (TextView) itemView.findViewById(R.id.post_user_in);
        mPostUserBoard = (TextView) itemView.findViewById(R.id.post_board);
        mPostUserName = (TextView) itemView.findViewById(R.id.post_user_name);
        mPostUserRole = (ImageView) itemView.findViewById(R.id.post_user_role);
        mPostUserBoardFollowed = (ImageView) itemView.findViewById(R.id.post_follow_status);
        mPostMoreImageView = (ImageView) itemView.findViewById(R.id.post_more);

        mPostUpImageView = (LikeButton) itemView.findViewById(R.id.post_up);
        mPostDownImageView = (AppCompatImageView) itemView.findViewById(R.id.post_down);

        mPostUpVoteCountView = (TextView) itemView.findViewById(R.id.post_upvote_count);
        mPostCommentCountView = (TextView) itemView.findViewById(R.id.post_comment_count);
        mPostViewCountView = (TextView) itemView.findViewById(R.id.post_view_count);
        mUpVoteCountIcon = (ImageView) itemView.findViewById(R.id.post_upvote_icon);
        mPostTime = (TextView) itemView.findViewById(R.id.post_time);

        mVideoView = (AspectRatioVideoView) itemView.findViewById(R.id.video);
        mGifView = (GifView) itemView.findViewById(R.id.gif);

        // One completion panel is created per holder and attached to the video view. Its button
        // listener is set in registerClickListener.
        completeControlPanel = new VideoCompleteControlPanel(context);
        mVideoView.setCompleteControl(completeControlPanel);
        // The S_VIDEO mode is set once here, since the same video view is reused for every bind.
        mVideoView.setMode(AspectRatioVideoView.Mode.S_VIDEO);
        mDurationView = (TextView) itemView.findViewById(R.id.duration);
        mSizeView = (TextView) itemView.findViewById(R.id.size);
        mMarkView = (AppCompatImageView) itemView.findViewById(R.id.mark);
        mDescriptionText = (TextView) itemView.findViewById(R.id.description);
        // A tap on the size label opens the post, the same as the "holder" action.
        mSizeView.setOnClickListener(mJumpPostClicker);

        // A Handler made with no arguments uses the Looper of the thread running the constructor.
        // The hide runnables are posted to it.
        mHandler = new Handler();

    }

    /**
     * Set only by the video branch of initPost, and mSource is the key for the MediaFactory
     * lookups. After a GIF bind, both keep the values of the last video this holder showed.
     */
    private String mUrl;
    private MediaFactory.Source mSource;
    private void initTopLayoutData(Post item) {
        mPostTitle.setText(item.getName());
        // The follow button is only shown for posts in a board the user doesn't follow yet
        if(item.getBoard() != null && !item.getBoard().isFollowing()){
            mPostUserBoardFollowed.setVisibility(View.VISIBLE);
            mPostUserBoardFollowed.setSelected(false);
        } else{
            mPostUserBoardFollowed.setVisibility(View.GONE);
        }
        // The avatar shows the board logo when the post has a board and the author avatar
        // otherwise. head_default is passed for both fallback drawables.
        String logoPath = null;
        if (item.getBoard() != null) {
            logoPath = item.getBoard().getLogo();
        } else {
            logoPath = item.getAuthor().getAvatar();
        }
        ImageUtils.setImage(mPostUserAvatar, logoPath, ImageUtils.ImageSize.ICON,
                R.drawable.head_default, R.drawable.head_default);
        initUserName(item);

        // The " · " prefix separates the age from the name shown before it.
        mPostTime.setText(" · " +
                StringUtils.getElapsedTimeSince(new Date(item.getCreateTime())));
    }

    private void initBottomLayoutData(Post item) {
        mPostUpImageView.setChecked(item.getLikeStatus() == Constant.UpDownStatus.UP);

        mPostUpImageView.setSelected(item.getLikeStatus() == Constant.UpDownStatus.UP);
        // Plays the like animation only when the up button was just tapped and the rebound model
        // now reports UP. The flag is cleared either way, so a later rebind does not replay it.
        // For example, a tap followed by a rebind with status UP animates once; a rebind with DOWN
        // only clears the flag.
        if (mVoteUpButtonJustClicked && item.getLikeStatus() == Constant.UpDownStatus.UP) {
            mPostUpImageView.playAnimation();
        }
        mVoteUpButtonJustClicked = false;
        // Up and down selection come from the same status, so at most one of them is selected.
        mPostDownImageView.setSelected(item.getLikeStatus() == Constant.UpDownStatus.DOWN);
        // The up-vote count and its icon follow the UP status as well, so all three up-vote views
        // change together.
        mPostUpVoteCountView.setText(StringUtils.getCountString(item.getPoint()));
        mPostCommentCountView.setText(StringUtils.getCountString(item.getCommentCount()));
        mPostViewCountView.setText(StringUtils.getCountString(item.getPv()));
        mUpVoteCountIcon.setSelected(item.getLikeStatus() == Constant.UpDownStatus.UP);
        mPostUpVoteCountView.setSelected(item.getLikeStatus() == Constant.UpDownStatus.UP);
    }

    private void initUserName(Post item) {
        item.getAuthor().updateUserRoleView(mPostUserRole);
        if (item.getBoard() != null) {
            mPostUserBoard.setVisibility(View.VISIBLE);
            mPostUserIn.setVisibility(View.VISIBLE);
            mPostUserBoard.setText(item.getBoard().getName());
        } else {
            mPostUserBoard.setVisibility(View.GONE);
            mPostUserIn.setVisibility(View.GONE);
        }
        // LinkMovementMethod lets link spans in the name take taps; stripUnderlines runs after
        // setText so it works on the text just set.
        mPostUserName.setMovementMethod(LinkMovementMethod.getInstance());
        mPostUserName.setText(item.getAuthor().getName());
        StringUtils.stripUnderlines(mPostUserName);
    }

    /**
     * Only the big GIF and big video types change the media area; any other type leaves it as the
     * previous bind left it.
     */
    private void initPost(final FeedItemData item) {
        // The size label shows only when autoplay is off, while the play buttons below show only
        // when autoplay is on.
        mSizeView.setVisibility(shouldAutoPlay() ? View.GONE : View.VISIBLE);
        switch (item.getType()) {
            case FeedItem.Type.FEED_POST_BIG_GIF:
                Post.Gif gif = (Post.Gif) item.getModel();
                mVideoView.setVisibility(View.GONE);
                mGifView.setVisibility(View.VISIBLE);
                mGifView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                mDurationView.setVisibility(View.GONE);
                mGifView.setPlayBtnVisibility(shouldAutoPlay() ? View.VISIBLE : View.GONE);
                mGifView.setGif(gif.getItem(), true);

                // TextUtils.isEmpty is also true for null, so a missing description hides the text
                // view.
                if (TextUtils.isEmpty(gif.getItem().getDesc())) {
                    mDescriptionText.setVisibility(View.GONE);
                } else {
                    mDescriptionText.setText(gif.getItem().getDesc());
                    mDescriptionText.setVisibility(View.VISIBLE);
                }


                // When a post is both most viral and a staff pick, the most viral badge wins.
                if (gif.isMostViral()) {
                    mMarkView.setImageResource(R.drawable.ic_most_viral);
                    mMarkView.setVisibility(View.VISIBLE);
                } else if (gif.isStaffPicks()) {
                    mMarkView.setImageResource(R.drawable.ic_staff_picks);
                    mMarkView.setVisibility(View.VISIBLE);
                } else {
                    mMarkView.setVisibility(View.GONE);
                }

                mSizeView.setText(StringUtils.getSizeString(gif.getItem().getSize()));

                break;
            case FeedItem.Type.FEED_POST_BIG_VIDEO:
                Post.Video video = (Post.Video) item.getModel();
                mVideoView.setVisibility(View.VISIBLE);
                mGifView.setVisibility(View.GONE);
                mVideoView.setCover(video.getItem().getCover(), ImageView.ScaleType.CENTER_CROP);
                // The cover stays visible until playback replaces it.
                mVideoView.updatePreviewImageVisible(true);

                // mVideo and mUrl are saved for the autoplay callbacks; mSource is built from the
                // URL below.
                mVideo = video.getItem();
                mUrl = video.getItem().getUrl();
                mDurationView.setText(TimeFormatUtil.formatMs(video.getItem().getDuration()));
                mDurationView.setVisibility(View.VISIBLE);



                SVideoControl control = (SVideoControl) mVideoView.getVideoControls();
                control.setPlayBtnVisibility(shouldAutoPlay() ? View.VISIBLE : View.GONE);

                // Hides any completion panel from earlier playback, so a reused holder does not
                // show it over a new video.
                if(control.getVideoCompleteControl() != null){
                    control.getVideoCompleteControl().setVisibility(View.GONE);
                }

                // A tap on the video controls opens the post rather than toggling playback here.
                control.getLayout().setOnClickListener(mJumpPostClicker);
                mSource = new MediaFactory.Source(mUrl, false);

                if (TextUtils.isEmpty(video.getItem().getDesc())) {
                    mDescriptionText.setVisibility(View.GONE);
                } else {
                    mDescriptionText.setText(video.getItem().getDesc());
                    mDescriptionText.setVisibility(View.VISIBLE);
                }

                // Same badge rule as the GIF branch: most viral before staff picks.
                if (video.isMostViral()) {
                    mMarkView.setImageResource(R.drawable.ic_most_viral);
                    mMarkView.setVisibility(View.VISIBLE);
                } else if (video.isStaffPicks()) {
                    mMarkView.setImageResource(R.drawable.ic_staff_picks);
                    mMarkView.setVisibility(View.VISIBLE);
                } else {
                    mMarkView.setVisibility(View.GONE);
                }

                mSizeView.setText(StringUtils.getSizeString(video.getItem().getSize()));
                break;
        }
    }

    /**
     * The video item handed to setSourceInfo when autoplay starts or the row is shown.
     */
    private PostItem.Video mVideo;

    @Override
    public void onBind(FeedItemData<Post> item) {
        boolean itemChanged = true;
        // A rebind with the same id as the model already held keeps itemChanged false, so
        // initPost is skipped and the media views keep their current state. The check reads
        // getItemModel() before super.onBind(item) is called.
        if (getItemModel() != null && getItemModel().getId().equals(item.getId())) {
            itemChanged = false;
        }
        super.onBind(item);

        // Runs before the layout is filled, so the panel buttons act on the post now bound.
        mPanelButtonsClickListener.setPost(item.getModel());

        final Post model = item.getModel();
        initTopLayoutData(model);
        initBottomLayoutData(model);
        // Rebuilds the media area only when the id differs from the previous model; the text and
        // counts are refreshed on every bind.
        if (itemChanged) {
            initPost(item);
        }

        // The listener is replaced on every bind and captures this bind's model, so the menu shows
        // the favourite entry that matches isFav at bind time.
        mPostMoreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The themed wrapper gives the popup the app bar overlay style.
                PopupMenu menu = new PopupMenu(new ContextThemeWrapper(mPostMoreImageView.getContext(), R.style.AppTheme_AppBarOverlay), v);

                menu.inflate(model.isFav() ? R.menu.menu_magazine_post_uncollect
                        : R.menu.menu_magazine_post_collect);

                menu.setOnMenuItemClickListener(mMenuClickListener);
                menu.show();
            }
        });
    }

    private Handler mHandler;

    /**
     * Fades the duration and the badge only while the duration is visible. GIF rows keep the
     * duration GONE, so their badge is not faded by this runnable.
     */
    private Runnable mHideMarkRunnable = new Runnable() {
        @Override
        public void run() {
            if(mDurationView != null && mMarkView != null) {
                if (mDurationView.getVisibility() == View.VISIBLE) {
                    mDurationView.startAnimation(new AlphaHideShowAnimation(mDurationView, false, 500));
                    mMarkView.startAnimation(new AlphaHideShowAnimation(mMarkView, false, 500));
                }
            }
        }
    };

    /**
     * Fades the description after a delay, but only if it is currently visible.
     */
    private Runnable mHideDescRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDescriptionText != null) {
                if(mDescriptionText.getVisibility() == View.VISIBLE) {
                    mDescriptionText.startAnimation(new AlphaHideShowAnimation(mDescriptionText, false,
                            500));
                }
            }
        }
    };

    /**
     * Setting 0 always autoplays and setting 2 never does. Any other value autoplays only when the
     * connection type check against "wifi" passes. The result is checked anew on each call, so a
     * setting change between bind and activation changes what happens.
     */
    private boolean shouldAutoPlay() {
        if (UserSettings.getPlayControlVideoAutoPlay() == 0) {
            return true;
        } else if (UserSettings.getPlayControlVideoAutoPlay() == 2) {
            return false;
        } else {
            if (SysUtils.getConnectionType() == "wifi") {
                return true;
            }
        }
        return false;
    }

    /**
     * Listener kept for the menu and for mJumpPostClicker; registerClickListener sets it.
     */
    private OnItemClickListener mOnItemClickListener;
    @Override
    public void registerClickListener(OnItemClickListener listener) {
        super.registerClickListener(listener);
        mOnItemClickListener = listener;
        mPostUpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the position check, so even a dropped tap marks the next bind for the
                // like animation.
                mVoteUpButtonJustClicked = true;
                // NO_POSITION means the holder has no adapter position at the moment, so the tap is dropped
                // instead of reporting a stale model.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(MagazineSinglePostViewHolder.this, v, getItemModel(),
                            "like");
                }
            }
        });

        mPostDownImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(MagazineSinglePostViewHolder.this, v, getItemModel(),
                            "dislike");
                }
            }
        });

        // The up-vote icon and count report the same "like" action but do not set
        // mVoteUpButtonJustClicked, so no animation follows these taps.
        mUpVoteCountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(MagazineSinglePostViewHolder.this, v, getItemModel(),
                            "like");
                }
            }
        });
        mPostUpVoteCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(MagazineSinglePostViewHolder.this, v, getItemModel(),
                            "like");
                }
            }
        });

        mPostUserBoardFollowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The button is selected and faded out before the listener runs, so it
                    // disappears whatever the follow request does.
                    mPostUserBoardFollowed.setSelected(true);
                    fadeOut(mPostUserBoardFollowed);
                    listener.onItemClick(MagazineSinglePostViewHolder.this, v, getItemModel()
                            , "follow"
                    );
                }
            }
        });

        mPostUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // A post without a board shows its author's avatar, so the author is opened.
                    if (getItemModel().getModel().getBoard() != null) {
                        listener.onItemClick(MagazineSinglePostViewHolder.this, v,
                                getItemModel().getModel().getBoard(), "board");
                    } else {
                        listener.onItemClick(MagazineSinglePostViewHolder.this, v,
                                getItemModel().getModel().getAuthor(), "user");
                    }
                }
            }
        });

        // The board name and the header avatar both report "board" with the board object.
        mPostUserBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(MagazineSinglePostViewHolder.this, v,
                            getItemModel().getModel().getBoard(), "board");
                }
            }
        });

        // The name reports "user" with the author object.
        mPostUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(MagazineSinglePostViewHolder.this, v,
                            getItemModel().getModel().getAuthor(), "user");
                }
            }
        });
        completeControlPanel.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getAdapterPosition() != RecyclerView.NO_POSITION) {

                    // Wraps the inner PostItem in a new FeedItemData for the panel listener. Any
                    // model that is not a Post.Gif is cast to Post.Video.
                    Post model = getItemModel().getModel();
                    FeedItemData item = null;
                    if(model instanceof Post.Gif){
                        PostItem post = ((Post.Gif) model).getItem();
                        item = new FeedItemData(post.getType(), post.getId(), post);
                    }else{
                        PostItem post = ((Post.Video) model).getItem();
                        item = new FeedItemData(post.getType(), post.getId(), post);
                    }
                    // Maps each panel button id to an action string; other ids are ignored.
                    // mVideoView is passed as the view for every action.
                    switch (v.getId()){
                        case R.id.share_to_facebook:
                            mPanelButtonsClickListener.onItemClick(MagazineSinglePostViewHolder.this, mVideoView, item, "share_to_facebook");
                            break;
                        case R.id.share_to_whatsapp:
                            mPanelButtonsClickListener.onItemClick(MagazineSinglePostViewHolder.this, mVideoView, item, "share_to_whats_app");
                            break;
                        case R.id.video_share:
                            mPanelButtonsClickListener.onItemClick(MagazineSinglePostViewHolder.this, mVideoView, item, "complete_share");
                            break;
                        case R.id.download:
                            mPanelButtonsClickListener.onItemClick(MagazineSinglePostViewHolder.this, mVideoView, item, "complete_download");
                            break;
                    }

                }
            }
        });
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // Every row gets mDividerHeight below it, and only the first row also gets a 1 px top
        // offset. If the divider were 8 px, position 0 would get (0, 1, 0, 8) and every other
        // position (0, 0, 0, 8).
        if (position == 0) {
            outRect.set(0, 1, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, 0, mDividerHeight);
        }
    }

    @Override
    public boolean onItemActive() {
        if (shouldAutoPlay()) {
            if (getItemModel().getType() == FeedItem.Type.FEED_POST_BIG_GIF) {
                return true;
            }
            // Relies on a video bind having set mSource and mVideo; the "auto" tag goes with the
            // source info.
            MediaFactory.MediaControl control = MediaFactory.getInstance().get(mSource);
            control.setSourceInfo(mVideo, "auto");
            control.bindVideoView(mVideoView);
            if (!control.isPlaying()) {
                control.start();
            }
            // The badge and duration fade after 3000 ms and the description after 5000 ms;
            // onItemInactive and onItemHidden cancel both.
            mHandler.postDelayed(mHideMarkRunnable, 3000);
            mHandler.postDelayed(mHideDescRunnable, 5000);

            control.setMute(true);
        }
        return true;
    }

    @Override
    public boolean onItemInactive() {
        if (shouldAutoPlay()) {
            if (getItemModel().getType() != FeedItem.Type.FEED_POST_BIG_GIF) {
                MediaFactory.MediaControl control = MediaFactory.getInstance().get(mSource);
                if (control.isPlaying()) {
                    control.pause();
                    mVideoView.updatePreviewImageVisible(true);
                    control.bindVideoView(null);
                }
            }
            // The hide runnables are cancelled only inside the autoplay branch.
            mHandler.removeCallbacks(mHideMarkRunnable);
            mHandler.removeCallbacks(mHideDescRunnable);
        }
        return true;
    }

    @Override
    public void onItemHidden() {
        super.onItemHidden();
        if (getItemModel().getType() == FeedItem.Type.FEED_POST_BIG_GIF) {
            return;
        }
        if(mSource == null) return;
        MediaFactory.MediaControl control = MediaFactory.getInstance().get(mSource);
        if (control.isPlaying()) {
            control.pause();
            control.bindVideoView(null);
        }
        mHandler.removeCallbacks(mHideMarkRunnable);
        mHandler.removeCallbacks(mHideDescRunnable);
    }

    @Override
    public void onItemShown() {
        super.onItemShown();

        if (shouldAutoPlay()) {
            if (getItemModel().getType() == FeedItem.Type.FEED_POST_BIG_GIF) {
                return;
            }
            MediaFactory.MediaControl control = MediaFactory.getInstance().get(mSource);
            control.setSourceInfo(mVideo, "auto");
        }
    }
}
