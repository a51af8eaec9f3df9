/*
 * Shows one post as a scrolling list of rows under a collapsing header that mirrors the post's
 * board or author, title and vote state. Data flows through a PostFeedCollection: preloadData
 * fills the list first, then refreshData reloads it, and mRefreshCallback rescans the adapter to
 * rebuild the media list, the comment-add index, the board, the tags and the permissions kept in
 * mPost. Header and row taps become named actions sent to actionPostItem, and their callbacks
 * write the returned post back into mPost and mFeedItemData before redrawing. An event-bus handler
 * picks up comments, tags and edits made in other screens.
 */
package tv.caldeto.android.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.like.LikeButton;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.HomeActivity;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.divider.PostItemDecoration;
import tv.caldeto.android.event.AddCommentEvent;
import tv.caldeto.android.event.DeletePostEvent;
import tv.caldeto.android.event.UpdatePostEvent;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.PostFeedCollection;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.Comment;
import tv.caldeto.android.model.DownloadStatus;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Group;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.model.PostCountInfo;
import tv.caldeto.android.model.Recommend;
import tv.caldeto.android.model.RecommendDataSubType;
import tv.caldeto.android.model.Reply;
import tv.caldeto.android.model.StatisticsFeedItem;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.react.js.DownloadsModule;
import tv.caldeto.android.react.js.PostModule;
import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.PermissionUtils;
import tv.caldeto.android.utils.StringUtils;
import tv.caldeto.android.utils.SysUtils;
import tv.caldeto.android.view.AppBarStateChangeListener;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.PanelButtonsClickListener;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.PostAutoPlayVideoViewHolder;
import tv.caldeto.android.viewholder.RecommendBaseViewHolder;
import tv.caldeto.android.viewholder.RecommendPostViewHolder;
import tv.caldeto.android.viewholder.post.PostAddCommentViewHolder;
import tv.caldeto.android.viewholder.post.PostCommentSwitchViewHolder;
import tv.caldeto.android.viewholder.post.PostCommentViewHolder;
import tv.caldeto.android.viewholder.post.PostCountInfoViewHolder;
import tv.caldeto.android.viewholder.post.PostDescViewHolder;
import tv.caldeto.android.viewholder.post.PostEmptyViewHolder;
import tv.caldeto.android.viewholder.post.PostGifViewHolder;
import tv.caldeto.android.viewholder.post.PostLoadMoreViewHolder;
import tv.caldeto.android.viewholder.post.PostReplyViewHolder;
import tv.caldeto.android.viewholder.post.PostSeeAllCommentsViewHolder;
import tv.caldeto.android.viewholder.post.PostTagsAuthorViewHolder;
import tv.caldeto.android.viewholder.post.PostVideoViewHolder;

/**
 * mPost and mFeedItemData are kept in step: each time mPost is replaced or edited, the code calls
 * mFeedItemData.setModel(mPost), so requests built from mFeedItemData carry the current state.
 * Header views are filled from mPost by initPostDataView and initPostStatusData, and the menu is
 * filled by initMenuItems.
 */
public class PostFragment extends PageItemFeedsFragment {
    private static final String TAG = "PostFragment";

    /**
     * What-codes for messages sent to mHandler. SHOW_COMMENT_LOADING makes the callback built in
     * onCreateView load more rows and then scroll to the comment area; REFRESH_VIDEO is sent with
     * a delay after loads and on resume.
     */
    private static final int REFRESH_VIDEO = 1;
    private static final int SHOW_COMMENT_LOADING = 2;

    /**
     * Request code passed to SysUtils.requestWriteExternalPermission and compared again in the
     * permission-result listener. Both places must use the same value, or a granted permission
     * will not start the download.
     */
    private static final int REQUEST_CODE_PERMISSION_POST_DOWNLOAD = 65;

    private LinearLayoutManager mLayoutManager;
    private FeedRecyclerView mRecyclerView;
    private RefreshListView mRefreshListView;
    /**
     * Created lazily by getCollection and replaced by resetCollection. The rest of the class reads
     * this field directly, so getCollection must have run before any action or refresh is sent.
     */
    private PostFeedCollection mDataCollection;

    private ActionBar mSupportActionBar;

    private CircleImageView mPostBoardLogo;
    private CircleImageView mTopPostBoardLogo;
    private TextView mPostTitle;
    private TextView mPostUserName;
    private TextView mPostUserIn;
    private TextView mPostUserBoard;
    private TextView mTopPostBoardName;
    private ImageView mPostUserRole;
    private TextView mPostTime;
    private LikeButton mPostUpImageView;
    private ImageView mPostDownImageView;
    private ImageView mPostUserBoardFollowed;

    private Handler mHandler;

    /**
     * mHadPreload is set when preloadData succeeds and mHadRefresh when a refresh succeeds.
     * onActive starts a refresh only when the first is true and the second is false, so the post
     * is reloaded once after a preload that finished while the screen was inactive.
     */
    private boolean mHadPreload, mHadRefresh;
    /**
     * These stay null until onCreateOptionsMenu runs. initMenuItems checks only mFavItem and
     * assumes the other four were found in the same inflate.
     */
    private MenuItem mDeleteItem, mEditItem, mFavItem, mModeratorPickItem, mStaffPickItem;
    private FeedItemData mFeedItemData;
    private Post mPost;
    private View mPostInfo;
    private View mPostBack;
    private AppBarLayout mAppBarLayout;

    /**
     * Models of every POST_GIF and POST_VIDEO row in adapter order, rebuilt after each preload and
     * refresh. enterFullScreen hands this list to the pager, so it must match what the list shows.
     */
    private ArrayList<FeedItem> mMetaDataList = new ArrayList<>();
    /**
     * Adapter positions of POST_VIDEO rows only. Only the refresh callback rebuilds it, and
     * playNextRelatedVideo uses it to find the next video to scroll to.
     */
    private ArrayList<Integer> mMetaVideoDataIndexList = new ArrayList<>();

    /**
     * Adapter position of the POST_COMMENT_ADD row. The scans overwrite it on each match, so if
     * there are several matches the last one wins. It is the scroll target for "show_comment" and
     * for the comment load that runs after a refresh.
     */
    private int mCommentSwitchIndex;
    /**
     * Set by moveToPosition when the target row is not yet on screen. The next onScrolled clears
     * it and finishes the alignment.
     */
    private boolean mNeedMove;
    /**
     * Target position of the last moveToPosition call, read by RecyclerViewListener.
     */
    private int mMoveTargetIndex;
    /**
     * Taken from the post by initData. After the first successful refresh it makes the handler
     * load comments and scroll to them, and the handler clears it so this happens once.
     */
    private boolean mNeedShowComment;

    /**
     * Set only by the header like button. initPostStatusData plays the like animation when the
     * status is UP and this flag is set, then clears it, so later redraws do not replay the
     * animation.
     */
    private boolean mVoteUpButtonJustClicked;
    /**
     * Name of the latest header or menu action. mPostLocalActionCallback and mMenuCallBack read it
     * to choose the login dialog source and to mark the first like or dislike as done.
     */
    private String mLastAction;

    private PanelButtonsClickListener mPanelButtonsClickListener;
    private EventHandler mEventHandler;
    /**
     * Row that the next AddCommentEvent attaches its content to. It is set just before
     * ReplyFragment opens. Until it is set, onAddReply does nothing.
     */
    private FeedItemData mAddCommentFeedItemData;
    /**
     * Adapter position of the row being replied to. Only the "reply" tap sets it, and onAddReply
     * uses it to decide whether to scroll after a comment is added.
     */
    private int mAddCommentPosition;
    /**
     * Set when the "add_tag" chip is tapped. onTagAdd ignores events until this is set.
     */
    private FeedItemData mAddTagFeedItemData;
    /**
     * Time onActive last ran. onInactive reports the stay duration and then sets it to -1, so a
     * second onInactive reports nothing.
     */
    private long mStartShowingTime;

    /**
     * Runs when a full reload finishes. It rebuilds all derived state from the new rows, copies
     * board, tags and permission from their rows into mPost, redraws the header and menu, and then
     * either loads comments or schedules a video refresh.
     */
    private FeedCollection.RequestCallback mRefreshCallback
            = new FeedCollection.RequestCallback() {
        @Override
        public void onSuccess(List<FeedItemData> models, int validCount) {
            if (!isAlive()) {
                return;
            }
            mHadRefresh = true;
            if (mRefreshListView != null) {
                mRefreshListView.setRefreshing(false);
            }
            // Both lists are rebuilt from scratch. Without clearing them, rows from the previous
            // load would stay in the pager data and in the video index list.
            mMetaDataList.clear();
            mMetaVideoDataIndexList.clear();
            // Each adapter position i is also read as mDataCollection.get(i), so this relies on
            // the adapter and the collection listing the same rows in the same order.
            for (int i = 0; i < getAdapter().getItemCount(); i++) {
                if (getAdapter().getItem(i).getType() == FeedItem.Type.POST_GIF
                        || getAdapter().getItem(i).getType()
                        == FeedItem.Type.POST_VIDEO) {
                    mMetaDataList.add((FeedItem) mDataCollection.get(i).getModel());
                    if (getAdapter().getItem(i).getType()
                            == FeedItem.Type.POST_VIDEO) {
                        mMetaVideoDataIndexList.add(i);
                    }
                }
                if (getAdapter().getItem(i).getType()
                        == FeedItem.Type.POST_COMMENT_ADD) {
                    mCommentSwitchIndex = i;
                }
            }
            // Second pass over the rows. The COLLECTION_GROUP row holds the post's Board and Tag
            // items. If the group contains no Board, current stays null and the post's board is
            // cleared; if it contains several, the last one wins.
            for (int i = 0; i < getAdapter().getItemCount(); i++) {
                if (getAdapter().getItem(i).getType()
                        == FeedItem.Type.COLLECTION_GROUP) {
                    Group group = (Group) mDataCollection.get(i).getModel();
                    Board current = null;
                    List<Tag> tags = new ArrayList<>();
                    for (int j = 0; j < group.getItems().size(); j++) {
                        FeedItem feedItem = (FeedItem) group.getItems().get(j);
                        if (feedItem instanceof Board) {
                            current = (Board) feedItem;
                        } else if (feedItem instanceof Tag) {
                            Tag tag = (Tag) feedItem;
                            tags.add(tag);
                        }
                    }
                    mPost.setBoard(current);
                    mPost.setTags(tags);
                    mFeedItemData.setModel(mPost);
                    initPostStatusData();
                    // initPostStatusData only ever shows the follow button, so it is set again
                    // here to hide it when the new board is already followed or is absent.
                    mPostUserBoardFollowed.setVisibility(
                            mPost.getBoard() != null && !mPost.getBoard().isFollowing() ? View.VISIBLE : View.GONE);
                }
                // The POST_POST_INFO row carries the permission set that initMenuItems reads to
                // decide which management items to show.
                if (getAdapter().getItem(i).getType()
                        == FeedItem.Type.POST_POST_INFO) {
                    PostCountInfo postCountInfo =
                            (PostCountInfo) mDataCollection.get(i).getModel();
                    mPost.setPermission(postCountInfo.getPermission());
                    mFeedItemData.setModel(mPost);
                }
            }
            initMenuItems();
            // Opening on comments replaces the usual video refresh. The handler's load and scroll
            // run only once, because it clears mNeedShowComment.
            if (mNeedShowComment) {
                mHandler.sendEmptyMessage(SHOW_COMMENT_LOADING);
            } else {
                mHandler.sendEmptyMessageDelayed(REFRESH_VIDEO, 100);
            }
            if (mRecyclerView != null) {
                mRecyclerView.setActiveEnable(true);
            }
        }

        // Stops the spinner and re-enables the list even when the reload fails. It returns false,
        // as the other callbacks here do when they show nothing themselves.
        @Override
        public boolean onError(ReactCallback.ErrorInfo errorInfo) {
            if (isAlive()) {
                mRefreshListView.setRefreshing(false);
                mRecyclerView.setActiveEnable(true);
            }
            return false;
        }
    };

    /**
     * First callback passed with follow_board, like_post and dislike_post from the header. On
     * success it records the first like or dislike in UserSettings, so the confirmation dialog in
     * likePost and dislikePost is shown only once. It then replaces mPost with the returned post.
     */
    private FeedCollection.RequestCallback mPostLocalActionCallback
            = new FeedCollection.RequestCallback() {
        @Override
        public void onSuccess(List<FeedItemData> models, int validCount) {
            if (!isAlive()) {
                return;
            }
            if ("dislike_post".equals(mLastAction) && UserSettings.isFirstDislike()) {
                UserSettings.putFirstDislike();
            }
            if ("like_post".equals(mLastAction) && UserSettings.isFirstLike()) {
                UserSettings.putFirstLike();
            }
            updateCountInfoWithPost(models);
        }

        @Override
        public boolean onError(ReactCallback.ErrorInfo errorInfo) {
            // Only the fake-user code is handled here, and the login dialog source is chosen from
            // mLastAction. For any other action with that code it still returns true without
            // showing a dialog.
            if (isAlive() && errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                if (mLastAction == "favorite") {
                    LoginDialogFragment.show("post_fav", getFragmentManager());
                } else if (mLastAction == "follow_board") {
                    LoginDialogFragment.show("post_follow_board", getFragmentManager());
                } else if (mLastAction == "dislike_post") {
                    LoginDialogFragment.show("dislike", getFragmentManager());
                } else if (mLastAction == "like_post") {
                    LoginDialogFragment.show("like", getFragmentManager());
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Server callback for like_comment and dislike_comment. The three point-dislike codes show the
     * server's message in a warning dialog, and the fake-user code opens the "comment" login
     * dialog; both return true. Other errors return false.
     */
    private FeedCollection.RequestCallback mCommentServerActionCallback
            = new FeedCollection.RequestCallback() {
        @Override
        public void onSuccess(List<FeedItemData> models, int validCount) {

        }

        @Override
        public boolean onError(ReactCallback.ErrorInfo errorInfo) {
            if (!isAlive()) {
                return false;
            }
            if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_1
                    || errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_2
                    || errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_3) {
                SCDialogFragment.showDialog(
                        getContext(),
                        R.drawable.ic_dialog_error,
                        getResources().getString(R.string.dialog_title_post_warning),
                        errorInfo.getMessage(),
                        getResources().getString(R.string.dialog_button_text_ok),
                        null,
                        new SCDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(DialogFragment dialog, View view) {
                                dialog.dismiss();
                            }
                        });
                return true;
            }
            if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                LoginDialogFragment.show("comment", getFragmentManager());
                return true;
            }
            return false;
        }
    };

    /**
     * Second callback for header actions. On success it shows the followed toast when the
     * collection's current action is follow_user and the author is now followed, or follow_board
     * and the board is now followed (the && clauses bind before the ||). It repeats the first-like
     * and first-dislike bookkeeping.
     */
    private FeedCollection.RequestCallback mPostServerActionCallback
            = new FeedCollection.RequestCallback() {
        @Override
        public void onSuccess(List<FeedItemData> models, int validCount) {
            if (!isAlive()) {
                return;
            }
            if ("follow_user".equals(mDataCollection.getAction()) && mPost.getAuthor().isFollowing()
                    || "follow_board".equals(mDataCollection.getAction()) && mPost.getBoard() != null && mPost.getBoard().isFollowing()) {
                SCToastUtils.showToast(getResources().getString(R.string.toast_followed));
            }
            if ("dislike_post".equals(mLastAction) && UserSettings.isFirstDislike()) {
                UserSettings.putFirstDislike();
            }
            if ("like_post".equals(mLastAction) && UserSettings.isFirstLike()) {
                UserSettings.putFirstLike();
            }
        }

        @Override
        public boolean onError(ReactCallback.ErrorInfo errorInfo) {
            if (!isAlive()) {
                return false;
            }
            // When the error carries a CollectionResult, the header is redrawn from the feeds it
            // holds, so the counts and buttons follow the data returned with the failure.
            if (errorInfo.getModel() != null && errorInfo.getModel() instanceof FeedCollection.CollectionResult) {
                FeedCollection.CollectionResult result = (FeedCollection.CollectionResult) errorInfo.getModel();
                if (result != null) {
                    updateCountInfoWithPost(result.getFeeds());
                }
            }
            if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_1
                    || errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_2
                    || errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_3) {
                SCDialogFragment.showDialog(
                        getContext(),
                        R.drawable.ic_dialog_error,
                        getResources().getString(R.string.dialog_title_post_warning),
                        errorInfo.getMessage(),
                        getResources().getString(R.string.dialog_button_text_ok),
                        null,
                        new SCDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(DialogFragment dialog, View view) {
                                dialog.dismiss();
                            }
                        });
                return true;
            }
            // The fake-user code returns true here without a dialog. The login prompt for these
            // actions is shown by mPostLocalActionCallback.
            if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                return true;
            }
            return false;
        }
    };

    /**
     * Used as both callbacks for favorite and the pick actions. On success the first returned
     * model becomes mPost and the menu is redrawn. An empty result does nothing.
     */
    private FeedCollection.RequestCallback mMenuCallBack = new FeedCollection.RequestCallback() {

        @Override
        public void onSuccess(List<FeedItemData> models, int validCount) {
            if (!isAlive() || models == null || models.size() == 0) {
                return;
            }
            mPost = (Post) models.get(0).getModel();
            mFeedItemData.setModel(mPost);
            initMenuItems();
        }

        @Override
        public boolean onError(ReactCallback.ErrorInfo errorInfo) {
            if (!isAlive()) {
                return false;
            }
            // Fake users get the "post_fav" login dialog after a favorite and "post_menu"
            // otherwise. Any other error redraws the menu from the CollectionResult in the error
            // and returns false.
            if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                if (mLastAction == "favorite") {
                    LoginDialogFragment.show("post_fav", getFragmentManager());
                } else {
                    LoginDialogFragment.show("post_menu", getFragmentManager());
                }
                return true;
            } else {
                updateMenuInfoWithPost((FeedCollection.CollectionResult) errorInfo.getModel());
            }
            return false;
        }
    };

    /**
     * The "extra_model" argument is read here, before any view exists, so mPost is ready for
     * onCreateOptionsMenu and onViewCreated.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFeedItemData = (FeedItemData) getArguments().getSerializable("extra_model");
        initData();
    }

    /**
     * Clears the menu before inflating, so items from a previous inflate do not stay. Uses the
     * activity's inflater and keeps the items that initMenuItems toggles.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_post, menu);
        mFavItem = menu.findItem(R.id.action_post_fav);
        mDeleteItem = menu.findItem(R.id.action_post_delete);
        mModeratorPickItem = menu.findItem(R.id.action_post_moderator_pick);
        mStaffPickItem = menu.findItem(R.id.action_post_staff_pick);
        mEditItem = menu.findItem(R.id.action_post_edit);
        initMenuItems();
    }

    /**
     * Can run before the menu exists (from the refresh and menu callbacks), so the mFavItem check
     * skips it until then. Each management item is shown only when PermissionUtils finds the
     * matching bit in mPost's permission; the fav icon and the pick titles show the current state.
     */
    private void initMenuItems() {
        if (mFavItem != null) {
            mFavItem.setIcon(mPost.isFav() ? R.drawable.ic_fav : R.drawable.ic_fav_cancel);
            mModeratorPickItem.setTitle(mPost.isModeratorPick() ?
                    R.string.menu_post_cancel_moderator_pick : R.string.menu_post_moderator_pick);
            mStaffPickItem.setTitle(mPost.isStaffPicks() ?
                    R.string.menu_post_cancel_staff_pick : R.string.menu_post_staff_pick);
            boolean showDeleteMenu = PermissionUtils.getPermission(mPost.getPermission(), PermissionUtils.ManagementPermission.POST_REMOVE);
            boolean showEditMenu = PermissionUtils.getPermission(mPost.getPermission(), PermissionUtils.ManagementPermission.POST_UPDATE);
            boolean showModeratePickMenu = PermissionUtils.getPermission(mPost.getPermission(), PermissionUtils.ManagementPermission.MODERATOR_PICK);
            boolean showStaffPickMenu = PermissionUtils.getPermission(mPost.getPermission(), PermissionUtils.ManagementPermission.STAFF_PICK);

            mDeleteItem.setVisible(showDeleteMenu);
            mEditItem.setVisible(showEditMenu);
            mModeratorPickItem.setVisible(showModeratePickMenu);
            mStaffPickItem.setVisible(showStaffPickMenu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The post model is cast to StatisticsFeedItem for every item, including those that do not
        // use the bundle.
        Bundle eventBundle = ((StatisticsFeedItem) mFeedItemData.getModel()).getEventBundle();

        switch (item.getItemId()) {
            case R.id.action_post_edit:
                Bundle bundle = new Bundle();
                bundle.putSerializable("edit_post", mPost);
                bundle.putString("from", "board_post");
                JumpHelper.replaceFragment(getContext(), ContentPublishingFragment.class, bundle);
                break;
            case R.id.action_post_share:
                JumpHelper.startShare(getContext(), mPost.getName() + " " + mPost.getShareUrl(), eventBundle);
                break;
            case R.id.action_post_fav:
                // mLastAction is set so that mMenuCallBack.onError shows the "post_fav" login
                // dialog rather than "post_menu".
                mLastAction = "favorite";
                mDataCollection.actionPostItem("favorite", mFeedItemData, mMenuCallBack, mMenuCallBack);
                // The statistic name is chosen from the state before the toggle: an unfavorited
                // post logs "favorite".
                if (!mPost.isFav()) {
                    StatisticsManager.getInstance().onFireBaseEvent("favorite", eventBundle);
                } else {
                    StatisticsManager.getInstance().onFireBaseEvent("un_favorite", eventBundle);
                }
                break;
            case R.id.action_post_moderator_pick:
                // Removing an existing moderator pick asks for confirmation first; adding one is
                // sent at once. Both paths send the same "moderator_pick_post" action and let the
                // collection toggle it.
                if (mPost.isModeratorPick()) {
                    SCDialogFragment.showDialog(
                            getContext(),
                            R.drawable.ic_dialog_error,
                            getString(R.string.dialog_notice),
                            getString(R.string.dialog_content_cancel),
                            getString(R.string.dialog_yes),
                            getString(R.string.dialog_no),
                            new SCDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog, View view) {
                                    switch (view.getId()) {
                                        case R.id.cancel:
                                            dialog.dismiss();
                                            break;
                                        case R.id.confirm:
                                            mDataCollection.actionPostItem("moderator_pick_post", mFeedItemData,
                                                    mMenuCallBack, mMenuCallBack);
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            });
                } else {
                    mDataCollection.actionPostItem("moderator_pick_post", mFeedItemData,
                            mMenuCallBack, mMenuCallBack);
                }
                break;
            case R.id.action_post_staff_pick:
                // Same confirm-before-cancel flow as the moderator pick, for "staff_pick_post".
                if (mPost.isStaffPicks()) {
                    SCDialogFragment.showDialog(
                            getContext(),
                            R.drawable.ic_dialog_error,
                            getString(R.string.dialog_notice),
                            getString(R.string.dialog_content_cancel),
                            getString(R.string.dialog_yes),
                            getString(R.string.dialog_no),
                            new SCDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog, View view) {
                                    switch (view.getId()) {
                                        case R.id.cancel:
                                            dialog.dismiss();
                                            break;
                                        case R.id.confirm:
                                            mDataCollection.actionPostItem("staff_pick_post", mFeedItemData,
                                                    mMenuCallBack, mMenuCallBack);
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            });
                } else {
                    mDataCollection.actionPostItem("staff_pick_post", mFeedItemData,
                            mMenuCallBack, mMenuCallBack);
                }
                break;
            case R.id.action_post_delete:
                SCDialogFragment.showDialog(
                        getContext(),
                        R.drawable.ic_dialog_error,
                        getString(R.string.dialog_notice),
                        getString(R.string.dialog_content_delete),
                        getString(R.string.dialog_delete),
                        getString(R.string.cancel),
                        new SCDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(DialogFragment dialog, View view) {
                                switch (view.getId()) {
                                    case R.id.cancel:
                                        dialog.dismiss();
                                        break;
                                    case R.id.confirm:
                                        // The delete request is sent without a callback,
                                        // DeletePostEvent tells other subscribers to drop the
                                        // post, and the screen closes at once without waiting for
                                        // the server.
                                        mDataCollection.delete(mItemFactory.createRequestModel(mFeedItemData), null);
                                        EventDispatcher.post(new DeletePostEvent(mFeedItemData));
                                        getActivity().onBackPressed();
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                break;
            case R.id.action_post_report:
                Bundle postBundle = new Bundle();
                postBundle.putString("post_id", mPost.getId());
                JumpHelper.replaceFragment(getContext(), PostReportFragment.class, postBundle);
                break;
        }
        // The result of the superclass is returned for every item, including the ones handled
        // above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Installs this fragment's toolbar as the activity's action bar and hides its up arrow and
     * title; the header shows its own back view and names. It runs from onViewCreated and, posted,
     * from onActive, so it is installed again each time the screen becomes active.
     */
    private void initToolbar() {

        if (getActivity() != null && mToolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            mSupportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (mSupportActionBar != null) {
                mSupportActionBar.setDisplayHomeAsUpEnabled(false);
                mSupportActionBar.setTitle(null);
            }
        }
    }

    /**
     * Every row type this screen can receive needs a creator here. Content types such as posts,
     * comments, replies, media, info, the group, tags, downloads and recommendations use
     * JsonFeedItemCreator. The load-more, comment switch, add-comment, empty, see-all and label
     * rows use SimpleCreator.
     */
    @Override
    protected void registerModel(FeedItemFactory factory) {
        factory.registerModel(FeedItem.Type.FEED_VIDEO_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_MULTI_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_GIF_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_BIG_MULTI, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_BIG_GIF, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_BIG_VIDEO, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_LIST_MULTI, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_LIST_GIF, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_LIST_VIDEO, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.POST_COMMENT, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.POST_REPLY, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.POST_GIF, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.POST_VIDEO, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.POST_POST_INFO, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.COLLECTION_GROUP, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_DOWNLOAD, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_LOAD_MORE, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.POST_COMMENT_SWITCH, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.POST_COMMENT_ADD, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_EMPTY, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.POST_SEE_ALL_COMMENTS, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_TAG, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_LABEL, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_RECOMMEND, FeedItemFactory.JsonFeedItemCreator.getInstance());
    }

    /**
     * Maps each row type to its view holder. SYS_LABEL is drawn by PostDescViewHolder and
     * COLLECTION_GROUP by PostTagsAuthorViewHolder.
     */
    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        adapter.registerViewHolder(FeedItem.Type.POST_COMMENT_SWITCH, PostCommentSwitchViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.POST_COMMENT, PostCommentViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.POST_REPLY, PostReplyViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.POST_GIF, PostGifViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_LABEL, PostDescViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.POST_POST_INFO, PostCountInfoViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.COLLECTION_GROUP, PostTagsAuthorViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_LOAD_MORE, PostLoadMoreViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostEmptyViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.POST_SEE_ALL_COMMENTS, PostSeeAllCommentsViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.POST_COMMENT_ADD, PostAddCommentViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_RECOMMEND, RecommendPostViewHolder.CREATOR);
        // The video holder is chosen once, when registration runs, from the auto-next play
        // setting. A later change to the setting does not affect rows already registered.
        if (UserSettings.getPlayControlAutoNext()) {
            getAdapter().registerViewHolder(FeedItem.Type.POST_VIDEO, PostAutoPlayVideoViewHolder.CREATOR);
        } else {
            getAdapter().registerViewHolder(FeedItem.Type.POST_VIDEO, PostVideoViewHolder.CREATOR);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // Only SHOW_COMMENT_LOADING is acted on in this callback. It collapses the header, shows
        // the spinner, loads more rows after the last item, and on success scrolls to
        // mCommentSwitchIndex. Returning false passes every message on to the Handler's own
        // handleMessage.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == SHOW_COMMENT_LOADING) {
                    mNeedShowComment = false;
                    mAppBarLayout.setExpanded(false);
                    if (mRefreshListView != null) {
                        mRefreshListView.setRefreshing(true);
                    }
                    // The last row is the load-more anchor. This message is sent only from a
                    // successful refresh, so the collection is not empty when it is read.
                    FeedItemData feedItemData = getCollection().get(getCollection().size() - 1);
                    getCollection().loadMore(feedItemData, new FeedCollection.RequestCallback() {

                        @Override
                        public void onSuccess(List<FeedItemData> models, int validCount) {
                            if (!isAlive()) {
                                return;
                            }
                            mRefreshListView.setRefreshing(false);
                            moveToPosition(mCommentSwitchIndex);
                        }

                        @Override
                        public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                            if (isAlive()) {
                                mRefreshListView.setRefreshing(false);
                            }
                            return false;
                        }
                    });
                }
                return false;
            }
        });
        // Binds the header views and the list. mLayoutManager is created here but attached by the
        // base class through getLayoutManager.
        View view = inflater.inflate(R.layout.fragment_post, null);
        mLayoutManager = new LinearLayoutManager(getContext());
        mPostUpImageView = (LikeButton) view.findViewById(R.id.post_up);
        mPostDownImageView = (ImageView) view.findViewById(R.id.post_down);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mPostBoardLogo = (CircleImageView) view.findViewById(R.id.post_user_avatar);
        mPostTitle = (TextView) view.findViewById(R.id.post_title);
        mPostUserName = (TextView) view.findViewById(R.id.post_user_name);
        mPostUserIn = (TextView) view.findViewById(R.id.post_user_in);
        mPostUserBoard = (TextView) view.findViewById(R.id.post_board);
        mPostUserRole = (ImageView) view.findViewById(R.id.post_user_role);
        mPostTime = (TextView) view.findViewById(R.id.post_time);
        mPostInfo = view.findViewById(R.id.post_info);
        mPostBack = view.findViewById(R.id.post_back);
        mPostUserBoardFollowed = (ImageView) view.findViewById(R.id.post_follow_status);
        mRefreshListView = (RefreshListView) view.findViewById(android.R.id.widget_frame);
        mRecyclerView = (FeedRecyclerView) view.findViewById(android.R.id.list);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        mTopPostBoardName = (TextView) view.findViewById(R.id.top_board_name);
        mTopPostBoardLogo = (CircleImageView) view.findViewById(R.id.top_post_user_avatar);

        return view;
    }

    /**
     * Moves basePath to the front of blobIds and joins the list with commas. Example: base "b"
     * with [a, b, c] gives index 1, then [b, a, c] and "b,a,c". When basePath is null, absent
     * (index -1) or already first, the order is kept. The passed list itself is changed.
     */
    private String getBlobIds(String basePath, List<String> blobIds) {
        if (basePath != null) {
            int index = blobIds.indexOf(basePath);
            if (index > 0) {
                String base = blobIds.remove(index);
                blobIds.add(0, base);
            }
        }
        return TextUtils.join(",", blobIds);
    }

    /**
     * Also runs when playNextRelatedVideo switches to a recommended post, so mNeedShowComment
     * follows the new post.
     */
    private void initData() {
        mPost = (Post) mFeedItemData.getModel();
        mNeedShowComment = mPost.isNeedShowCommentFirst();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no post the screen closes. The back press is posted to the handler so that it runs
        // after view creation has finished.
        if (mPost == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            });
        } else {
            initToolbar();
            PostItemDecoration postItemDecoration = new PostItemDecoration();
            postItemDecoration.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.addItemDecoration(postItemDecoration);
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.comment_bg));
            // All header taps go to mViewClicker, which dispatches on the view id.
            mPostUpImageView.setOnClickListener(mViewClicker);
            mPostDownImageView.setOnClickListener(mViewClicker);
            mPostBoardLogo.setOnClickListener(mViewClicker);
            mTopPostBoardLogo.setOnClickListener(mViewClicker);
            mTopPostBoardName.setOnClickListener(mViewClicker);
            mPostUserBoardFollowed.setOnClickListener(mViewClicker);
            mPostUserBoard.setOnClickListener(mViewClicker);
            mPostBack.setOnClickListener(mViewClicker);
            mPostUserName.setOnClickListener(mViewClicker);
            mPanelButtonsClickListener = new PanelButtonsClickListener(getContext());
            // Removed again in onDestroyView.
            mAppBarLayout.addOnOffsetChangedListener(mStateChangeListener);
            // Row taps are dispatched first on the row's view type and then on the type string
            // that the holder sends.
            getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
                @Override
                public void onItemClick(final CollectionItemViewHolder item, View view,
                                        final FeedItemData model, String type) {
                    // feedItemData is the tapped row's own data. The model parameter can be a
                    // sub-item of the row, such as a tag or user inside the group row or a post
                    // inside a recommendation.
                    final FeedItemData feedItemData = (FeedItemData) item.getItemModel();
                    Bundle eventBundle = null;
                    if (mFeedItemData.getModel() instanceof StatisticsFeedItem) {
                        eventBundle
                                = ((StatisticsFeedItem) mFeedItemData.getModel()).getEventBundle();
                    }
                    switch (item.getItemViewType()) {
                        case FeedItem.Type.POST_VIDEO:
                            // The panel listener gets the tap first. If it returns true, the
                            // share, scroll, full-screen and next handling below is skipped.
                            if (mPanelButtonsClickListener.onItemClick(
                                    item, view, model, type)) {
                                break;
                            }
                            if ("share" == type) {
                                JumpHelper.startShare(getContext(), mPost.getName() + " " + mPost.getShareUrl(), eventBundle);
                            } else if ("forward" == type) {
                                // "forward" scrolls the list down by the height of the tapped
                                // view.
                                mRecyclerView.smoothScrollBy(0, view.getHeight());
                            } else if ("fullscreen" == type) {
                                // "fullscreen" and "dou" both open the pager. They differ only in
                                // the enter_type value logged: 0 for fullscreen and 1 for dou.
                                eventBundle.putInt("enter_type", 0);
                                StatisticsManager.getInstance().onEvent("full_screen", eventBundle);
                                enterFullScreen(item);
                            } else if ("dou" == type) {
                                eventBundle.putInt("enter_type", 1);
                                StatisticsManager.getInstance().onEvent("full_screen", eventBundle);
                                enterFullScreen(item);
                            } else if ("next" == type) {
                                playNextRelatedVideo(model);
                            }
                            break;
                        case FeedItem.Type.POST_GIF:
                            enterFullScreen(item);
                            break;
                        case FeedItem.Type.POST_COMMENT_ADD:
                            // Fake users get a login prompt. Otherwise the row is remembered for
                            // onAddReply and ReplyFragment opens with the post.
                            if (type.equals("add")) {
                                if (AppContext.getInstance().isFakeUser()) {
                                    LoginDialogFragment.show("comment", getFragmentManager());
                                    break;
                                }
                                mAddCommentFeedItemData = feedItemData;
                                Bundle postBundle = new Bundle();
                                postBundle.putSerializable("post", ((Post) mFeedItemData.getModel()));
                                JumpHelper.replaceFragment(getContext(), ReplyFragment.class, postBundle);
                            } else if (type.equals("avatar")) {
                                if (AppContext.getInstance().isFakeUser()) {
                                    LoginDialogFragment.show("comment", getFragmentManager());
                                    break;
                                }
                                JumpHelper.enterProfile(getContext(), AppContext.getInstance().getLoginId());
                            }
                            break;
                        case FeedItem.Type.POST_COMMENT_SWITCH:
                            if (type.equals("select")) {
                                mDataCollection.actionPostItem("switch_comment",
                                        feedItemData, null, null);
                            }
                            break;
                        case FeedItem.Type.POST_SEE_ALL_COMMENTS:
                            mDataCollection.actionPostItem("see_all_comments", feedItemData, null, null);
                            break;
                        // The empty row works like the add-comment button: it remembers the row
                        // and opens ReplyFragment with the post.
                        case FeedItem.Type.SYS_EMPTY: {
                            if (AppContext.getInstance().isFakeUser()) {
                                LoginDialogFragment.show("comment", getFragmentManager());
                                break;
                            }
                            mAddCommentFeedItemData = feedItemData;
                            Bundle postBundle = new Bundle();
                            postBundle.putSerializable("post", ((Post) mFeedItemData.getModel()));
                            JumpHelper.replaceFragment(getContext(), ReplyFragment.class, postBundle);
                            break;
                        }
                        case FeedItem.Type.POST_POST_INFO:
                            if ("download" == type) {
                                // With write permission the download starts at once. Without it, a
                                // result listener is registered on the hosting HomeActivity before
                                // any request is made, and an explanation dialog asks for the
                                // permission only when the user confirms.
                                if (SysUtils.hasWriteExternalPermission(getContext())) {
                                    downloadVideo();
                                } else {
                                    ((HomeActivity) getActivity())
                                            .setRequestPermissionsResultListener(
                                                    new HomeActivity.RequestPermissionsResultListener() {
                                                @Override
                                                public void onRequestPermissionsResult(
                                                        int requestCode, @NonNull String[] permissions,
                                                        @NonNull int[] grantResults) {
                                                    if (requestCode == REQUEST_CODE_PERMISSION_POST_DOWNLOAD) {
                                                        // The download starts for each granted
                                                        // WRITE_EXTERNAL_STORAGE entry in the result for
                                                        // this request code.
                                                        for (int i = 0; i < grantResults.length; i++) {
                                                            if (Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                                    .equals(permissions[i])
                                                                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                                                downloadVideo();
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                    SCDialogFragment.showDialog(
                                            getContext(),
                                            R.drawable.ic_dialog_error,
                                            getString(R.string.dialog_notice),
                                            getString(R.string.dialog_content_permission_download),
                                            getString(R.string.dialog_button_text_ok),
                                            getString(R.string.cancel),
                                            new SCDialogFragment.OnClickListener() {
                                                @Override
                                                public void onClick(DialogFragment dialog, View view) {
                                                    switch (view.getId()) {
                                                        case R.id.cancel:
                                                            dialog.dismiss();
                                                            break;
                                                        case R.id.confirm:
                                                            dialog.dismiss();
                                                            SysUtils.requestWriteExternalPermission(
                                                                    getActivity(),
                                                                    REQUEST_CODE_PERMISSION_POST_DOWNLOAD);
                                                            break;
                                                    }
                                                }
                                            });
                                    break;
                                }
                            } else if ("show_comment" == type) {
                                moveToPosition(mCommentSwitchIndex);
                            } else if ("like" == type) {
                                if (!AppContext.getInstance().isLogin()) {
                                    LoginDialogFragment.show("like",
                                            getFragmentManager());
                                    break;
                                }
                                if (UserSettings.isFirstLike()) {
                                    SCDialogFragment.showDialog(
                                            getActivity(),
                                            R.drawable.ic_up_icon,
                                            getString(R.string.vote_up),
                                            getString(R.string.vote_up_content),
                                            getString(R.string.vote_up_capital),
                                            getString(R.string.cancel),
                                            new SCDialogFragment.OnClickListener() {
                                                @Override
                                                public void onClick(DialogFragment dialog, View view) {
                                                    switch (view.getId()) {
                                                        case R.id.cancel:
                                                            dialog.dismiss();
                                                            break;
                                                        case R.id.confirm:
                                                            likePost(feedItemData);
                                                            dialog.dismiss();
                                                            break;
                                                    }
                                                }
                                            });
                                } else {
                                    likePost(feedItemData);
                                }
                            }
                            break;
                        case FeedItem.Type.FEED_RECOMMEND:
                            // Only post items inside a recommendation open a screen. The tapped
                            // item's artifact id is moved to the front of the holder's id list
                            // before the jump.
                            if (model.getModel() instanceof Post) {
                                Recommend parent = (Recommend) feedItemData.getModel();
                                List<String> blobIds = ((RecommendBaseViewHolder) item).getArtifactIds();
                                String base = null;
                                RecommendDataSubType subType = parent.getSubDataType();
                                if (model.getModel() instanceof StatisticsFeedItem) {
                                    base = ((StatisticsFeedItem) model.getModel()).getArtifactId();
                                }
                                JumpHelper.jumpToCustomFragment(
                                        getContext(), parent, subType, model, getBlobIds(base, blobIds), false);
                            }
                            break;
                        case FeedItem.Type.POST_COMMENT:
                        case FeedItem.Type.POST_REPLY:
                            // Each tap on a comment or reply becomes a collection action. Fake
                            // users are stopped before reply, like, dislike, delete and highlight.
                            // Like and dislike use mCommentServerActionCallback for the server
                            // result.
                            switch (type) {
                                case "show":
                                    mDataCollection.actionPostItem("show_reply", feedItemData, null, null);
                                    break;
                                case "hide":
                                    mDataCollection.actionPostItem("hide_reply", feedItemData, null, null);
                                    break;
                                case "reply":
                                    // The row and its position are stored even when a fake user is
                                    // then stopped, so a later AddCommentEvent would attach to
                                    // this row.
                                    mAddCommentFeedItemData = feedItemData;
                                    mAddCommentPosition = item.getAdapterPosition();
                                    if (AppContext.getInstance().isFakeUser()) {
                                        LoginDialogFragment.show("comment", getFragmentManager());
                                    } else {
                                        if (item.getItemViewType()
                                                == FeedItem.Type.POST_COMMENT) {
                                            Bundle postBundle = new Bundle();
                                            postBundle.putSerializable("comment", (Comment) feedItemData.getModel());
                                            JumpHelper.replaceFragment(getContext(), ReplyFragment.class, postBundle);
                                        } else if (item.getItemViewType()
                                                == FeedItem.Type.POST_REPLY) {
                                            Bundle postBundle = new Bundle();
                                            postBundle.putSerializable("reply", (Reply) feedItemData.getModel());
                                            JumpHelper.replaceFragment(getContext(), ReplyFragment.class, postBundle);
                                        }
                                    }
                                    break;
                                case "name":
                                    String id = null;
                                    if (item.getItemViewType()
                                            == FeedItem.Type.POST_COMMENT) {
                                        id = ((Comment) feedItemData.getModel()).getAuthor().getId();
                                    } else if (item.getItemViewType()
                                            == FeedItem.Type.POST_REPLY) {
                                        id = ((Reply) feedItemData.getModel()).getAuthor().getId();
                                    }
                                    JumpHelper.enterProfile(getContext(), id);
                                    break;
                                case "like":
                                    if (AppContext.getInstance().isFakeUser()) {
                                        LoginDialogFragment.show("comment", getFragmentManager());
                                        break;
                                    }
                                    mDataCollection.actionPostItem("like_comment", feedItemData, null,
                                            mCommentServerActionCallback);
                                    break;
                                case "dislike":
                                    if (AppContext.getInstance().isFakeUser()) {
                                        LoginDialogFragment.show("comment", getFragmentManager());
                                        break;
                                    }
                                    mDataCollection.actionPostItem("dislike_comment", feedItemData, null,
                                            mCommentServerActionCallback);
                                    break;
                                case "delete_comment":
                                    if (AppContext.getInstance().isFakeUser()) {
                                        LoginDialogFragment.show("comment", getFragmentManager());
                                        break;
                                    }
                                    mDataCollection.actionPostItem("delete_comment", feedItemData, null, null);
                                    break;
                                case "highlight_comment":
                                    if (AppContext.getInstance().isFakeUser()) {
                                        LoginDialogFragment.show("comment", getFragmentManager());
                                        break;
                                    }
                                    mDataCollection.actionPostItem("highlight_comment",
                                            feedItemData, null, null);
                                    break;
                            }
                            break;
                        case FeedItem.Type.COLLECTION_GROUP:
                            if ("user" == type) {
                                User user = ((Post) mFeedItemData.getModel()).getAuthor();
                                JumpHelper.enterProfile(getContext(), user);
                            } else if ("board" == type) {
                                Board board = ((Post) mFeedItemData.getModel()).getBoard();
                                JumpHelper.enterBoard(getContext(), board);
                            } else if ("add_tag" == type) {
                                mAddTagFeedItemData = feedItemData;
                                JumpHelper.replaceFragment(getContext(), SuggestedTagsFragment.class);
                            } else if ("delete_tag" == type) {
                                // The delete_tag callback sits in the last slot, after a null. On
                                // success it removes from mPost every tag whose id matches the
                                // deleted one.
                                mDataCollection.actionPostItem("delete_tag", feedItemData,
                                        model, null, new FeedCollection.RequestCallback() {
                                    @Override
                                    public void onSuccess(List<FeedItemData> models, int validCount) {
                                        Tag deleteTag = (Tag) model.getModel();
                                        for (Iterator<Tag> iterator
                                             = mPost.getTags().iterator(); iterator.hasNext(); ) {
                                            Tag tag = iterator.next();
                                            if (tag.getId().equals(deleteTag.getId())) {
                                                iterator.remove();
                                            }
                                        }
                                    }

                                    @Override
                                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                        if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                            LoginDialogFragment.show("post_follow_user", getFragmentManager());
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                            } else if ("follow_user" == type) {
                                mDataCollection.actionPostItem("follow_user", feedItemData,
                                        model, new FeedCollection.RequestCallback() {
                                    @Override
                                    public void onSuccess(List<FeedItemData> models, int validCount) {

                                    }

                                    @Override
                                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                        if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                            LoginDialogFragment.show("post_follow_user", getFragmentManager());
                                            return true;
                                        }
                                        return false;
                                    }
                                }, null);
                            } else if ("follow_board" == type) {
                                // The group row's board follow sends "follow_board_in_list",
                                // separate from the header's "follow_board". Like follow_user and
                                // follow_tag, it puts its callback before the null slot and shows
                                // a login dialog on the fake-user code.
                                mDataCollection.actionPostItem("follow_board_in_list", feedItemData, model, new FeedCollection.RequestCallback() {
                                    @Override
                                    public void onSuccess(List<FeedItemData> models, int validCount) {

                                    }

                                    @Override
                                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                        if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                            LoginDialogFragment.show("post_follow_user", getFragmentManager());
                                            return true;
                                        }
                                        return false;
                                    }
                                }, null);
                            } else if ("follow_tag" == type) {
                                mDataCollection.actionPostItem("follow_tag", feedItemData, model,
                                        new FeedCollection.RequestCallback() {
                                            @Override
                                            public void onSuccess(List<FeedItemData> models, int validCount) {

                                            }

                                            @Override
                                            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                                if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                                    LoginDialogFragment.show("post_follow_tag", getFragmentManager());
                                                    return true;
                                                }
                                                return false;
                                            }
                                        }, null);
                            }
                            break;
                    }
                }
            });
            // The header is filled from the post passed in the arguments before any load, and is
            // filled again when the callbacks change mPost.
            initPostStatusData();
            initPostDataView();
            mRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }
            });
            // Completes the deferred alignment started by moveToPosition.
            getRecyclerView().addOnScrollListener(new RecyclerViewListener());
            onActive();
        }
    }

    /**
     * Opens FullPagerFragment over this screen with the post's media list, the tapped item's
     * index, and the post's share url and name.
     */
    private void enterFullScreen(final CollectionItemViewHolder item) {
        Bundle bundle = new Bundle();
        // The pager receives every gif and video of the post in list order, plus the tapped one's
        // index among them.
        bundle.putSerializable("data", mMetaDataList);
        // indexOf compares models with equals. A row whose model is not in mMetaDataList, because
        // no preload or refresh scan has run yet, gives position -1.
        bundle.putInt("position", mMetaDataList.indexOf(((FeedItemData) item.getItemModel()).getModel()));
        bundle.putString("url", mPost.getShareUrl());
        bundle.putString("name", mPost.getName());
        JumpHelper.replaceFragment(getContext(), FullPagerFragment.class, bundle);
    }

    /**
     * Second step of moveToPosition. After scrollToPosition has brought the target row into view,
     * the next scroll event scrolls by the row's top offset so that the row starts at the top of
     * the list.
     */
    class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (mNeedMove) {
                // The flag is cleared on the first scroll event whether or not the target could be
                // aligned, so only one attempt is made.
                mNeedMove = false;
                if (mLayoutManager != null) {
                    // Offset of the target among the attached children. With mMoveTargetIndex
                    // 12 and first visible position 9, the target is child 3. A value outside the
                    // child range means the target is still not laid out, and nothing is done.
                    int n = mMoveTargetIndex - mLayoutManager.findFirstVisibleItemPosition();
                    if (0 <= n && n < mRecyclerView.getChildCount()) {
                        int top = mRecyclerView.getChildAt(n).getTop();
                        mRecyclerView.scrollBy(0, top);
                    }
                }
            }
        }
    }

    AppBarStateChangeListener mStateChangeListener = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            super.onOffsetChanged(appBarLayout, verticalOffset);
            if (!isAlive()) {
                return;
            }
            // The alpha is the part of the collapsible range still expanded. With an app bar of
            // 300 and a toolbar of 100, offset 0 gives 200/200 = 1, offset -100 gives 0.5 and
            // offset -200 gives 0. The header info fades out while the top board name and logo
            // fade in.
            int toolBarHeight = mToolbar.getMeasuredHeight();
            int appBarHeight = appBarLayout.getMeasuredHeight();
            Float alpha = (float) ((appBarHeight - toolBarHeight) + verticalOffset) / (appBarHeight - toolBarHeight);
            mPostInfo.setAlpha(alpha);
            mTopPostBoardName.setAlpha(1 - alpha);
            mTopPostBoardLogo.setAlpha(1 - alpha);
            // The top name and logo become visible only once the alpha falls to 0.5 or below.
            mTopPostBoardName.setVisibility(alpha > 0.5 ? View.GONE : View.VISIBLE);
            mTopPostBoardLogo.setVisibility(alpha > 0.5 ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * onInactive runs here so the stay duration is reported when the view goes away. The listener
     * is removed so that it stops reaching views that are about to be dropped. Later callbacks are
     * guarded by isAlive and by null checks on the views cleared here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onInactive();
        mAppBarLayout.removeOnOffsetChangedListener(mStateChangeListener);
        mPostUpImageView = null;
        mPostDownImageView = null;
        mPostBoardLogo = null;
        mPostTitle = null;
        mPostUserName = null;
        mRefreshListView = null;
        mRecyclerView = null;
        mLayoutManager = null;
    }

    /**
     * Runs from onViewCreated and from onResume. It starts the stay timer, schedules a video
     * refresh when the list exists, and starts the reload still owed after a preload. The list is
     * made active only after a refresh has finished. The toolbar is installed again on a later
     * pass of the main loop.
     */
    @Override
    public void onActive() {
        super.onActive();
        mStartShowingTime = System.currentTimeMillis();
        if (mRecyclerView != null) {
            mHandler.sendEmptyMessageDelayed(REFRESH_VIDEO, 500);
        }
        if (mHadPreload && !mHadRefresh) {
            mRefreshListView.setRefreshing(true);
            refreshData();
        }
        if (getRecyclerView() != null) {
            if (mHadRefresh) {
                getRecyclerView().setActiveEnable(true);
            }
            getRecyclerView().dispatchUpdateOnAnimationFinished(false);
        }
        Bundle bundle = new Bundle();
        bundle.putString("page_name", getPageName());
        bundle.putString("user_id", AppContext.getInstance().getLoginId());
        bundle.putString("device_id", Settings.System.getString(
                AppContext.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        StatisticsManager.getInstance().onFireBaseEvent("open_page", bundle);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    /**
     * The stay duration is rounded in seconds by adding 800 ms: 2300 ms gives (2300+800)/1000 = 3,
     * and 2100 ms gives 2. The -1 reset stops a second report until onActive sets a new start
     * time.
     */
    @Override
    public void onInactive() {
        Bundle bundle = new Bundle();
        bundle.putString("page_name", getPageName());
        bundle.putString("user_id", AppContext.getInstance().getLoginId());
        bundle.putString("device_id", Settings.System.getString(
                AppContext.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        StatisticsManager.getInstance().onFireBaseEvent("open_page", bundle);
        super.onInactive();
        if (mStartShowingTime > 0) {
            Bundle eventBundle = ((StatisticsFeedItem) mFeedItemData.getModel()).getEventBundle();
            eventBundle.putInt("duration",
                    (int) ((System.currentTimeMillis() - mStartShowingTime + 800) / 1000));
            StatisticsManager.getInstance().onEvent("stay", eventBundle);
            mStartShowingTime = -1;
        }
    }

    /**
     * Fills the parts of the header that do not change with votes or follows: title, author role
     * icon, board name with its "in" label (both hidden when there is no board), author name with
     * link handling and no underlines, and the time since creation prefixed with " · ".
     */
    private void initPostDataView() {
        mPanelButtonsClickListener.setPost(mPost);
        mPostTitle.setText(mPost.getName());
        mPostUserBoardFollowed.setVisibility(
                mPost.getBoard() != null && !mPost.getBoard().isFollowing() ? View.VISIBLE : View.GONE);
        mPost.getAuthor().updateUserRoleView(mPostUserRole);
        Board board = mPost.getBoard() != null ? mPost.getBoard() : null;
        if (board != null) {
            mPostUserBoard.setVisibility(View.VISIBLE);
            mPostUserIn.setVisibility(View.VISIBLE);
            mPostUserBoard.setText(board.getName());
        } else {
            mPostUserBoard.setVisibility(View.GONE);
            mPostUserIn.setVisibility(View.GONE);
        }
        mPostUserName.setMovementMethod(LinkMovementMethod.getInstance());
        mPostUserName.setText(mPost.getAuthor().getName());
        StringUtils.stripUnderlines(mPostUserName);
        mPostTime.setText(" · " + StringUtils.getElapsedTimeSince(new Date(mPost.getCreateTime())));
    }

    /**
     * Fills the parts of the header that actions change. The follow button is marked selected when
     * the board is followed. This method only ever makes the button visible, so callers hide it
     * themselves. The top name and both logos use the board when there is one and the author
     * otherwise.
     */
    private void initPostStatusData() {
        mPostUserBoardFollowed.setSelected(mPost.getBoard() != null && mPost.getBoard().isFollowing());
        if (mPost.getBoard() != null && !mPost.getBoard().isFollowing()) {
            mPostUserBoardFollowed.setVisibility(View.VISIBLE);
        }
        mTopPostBoardName.setText(
                mPost.getBoard() == null ? mPost.getAuthor().getName() : mPost.getBoard().getName());
        // Like status UP checks the up button and DOWN selects the down button; any other value
        // clears both.
        mPostUpImageView.setChecked(mPost.getLikeStatus() == Constant.UpDownStatus.UP);
        // The animation plays only for a like that this screen's header button just sent.
        if (mPost.getLikeStatus() == Constant.UpDownStatus.UP && mVoteUpButtonJustClicked) {
            mPostUpImageView.playAnimation();
        }
        mVoteUpButtonJustClicked = false;
        mPostDownImageView.setSelected(mPost.getLikeStatus() == Constant.UpDownStatus.DOWN);
        String logo = mPost.getBoard() != null ? mPost.getBoard().getLogo() : mPost.getAuthor().getAvatar();
        ImageUtils.setImage(mPostBoardLogo, logo, ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);
        ImageUtils.setImage(mTopPostBoardLogo, logo, ImageUtils.ImageSize.ICON,
                R.drawable.head_default, R.drawable.head_default);
    }

    @Override
    protected void registerEventHandler() {
        super.registerEventHandler();
        // The null check keeps a second call from registering twice. Unregistering resets the
        // field so the handler can be registered again later.
        if (mEventHandler == null) {
            mEventHandler = new EventHandler();
            EventDispatcher.register(mEventHandler);
        }
    }

    @Override
    protected void unregisterEventHandler() {
        super.unregisterEventHandler();
        if (mEventHandler != null) {
            EventDispatcher.unregister(mEventHandler);
            mEventHandler = null;
        }
    }

    /**
     * The request is built from mFeedItemData, so after playNextRelatedVideo it loads the newly
     * chosen post.
     */
    @Override
    public void refreshData() {
        mDataCollection.refresh(mItemFactory.createRequestModel(mFeedItemData), mRefreshCallback);
    }

    @Override
    protected void preloadData() {
        WritableMap paramMap = mItemFactory.createRequestModel(mFeedItemData);
        // Nothing is preloaded when the factory builds no request model.
        if (paramMap != null) {
            mDataCollection.preload(paramMap, new FeedCollection.RequestCallback() {
                @Override
                public void onSuccess(List<FeedItemData> models, int validCount) {
                    if (!isAlive()) {
                        return;
                    }
                    mHadPreload = true;
                    // Only the pager list and the comment index are rebuilt here. The video index
                    // list waits for the refresh callback.
                    mMetaDataList.clear();
                    for (int i = 0; i < getAdapter().getItemCount(); i++) {
                        if (getAdapter().getItem(i).getType()
                                == FeedItem.Type.POST_GIF
                                || getAdapter().getItem(i).getType()
                                == FeedItem.Type.POST_VIDEO) {
                            mMetaDataList.add((FeedItem) mDataCollection.get(i).getModel());
                        }
                        if (getAdapter().getItem(i).getType()
                                == FeedItem.Type.POST_COMMENT_ADD) {
                            mCommentSwitchIndex = i;
                        }
                    }
                    // When the screen is active the full refresh starts at once. Otherwise
                    // onActive starts it later, because mHadPreload is now true and mHadRefresh is
                    // still false.
                    if (mActive && mRefreshListView != null) {
                        mRefreshListView.setRefreshing(true);
                        refreshData();
                    }
                    mHandler.sendEmptyMessageDelayed(REFRESH_VIDEO, 500);
                }

                @Override
                public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                    return false;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onActive();
        mHandler.sendEmptyMessageDelayed(REFRESH_VIDEO, 100);
        // The follow button is recomputed from mPost each time the screen resumes.
        mPostUserBoardFollowed.setVisibility(
                mPost.getBoard() != null && !mPost.getBoard().isFollowing() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        // Child visibility is cleared before the superclass pauses.
        getRecyclerView().clearChildVisibility();
        super.onPause();
    }

    /**
     * Used by the info-row like. It keeps the same mPost object and copies only like status,
     * counts, point and permission from the returned PostCountInfo, then redraws the vote state.
     * An empty result or a null first item changes nothing.
     */
    private void updatePostWithCountInfo(List<FeedItemData> models) {
        if (models == null || models.size() == 0 || models.get(0) == null) {
            return;
        }
        PostCountInfo postCountInfo = (PostCountInfo) models.get(0).getModel();
        if (postCountInfo != null) {
            mPost.setLikeStatus(postCountInfo.getLikeStatus());
            mPost.setLikeCount(postCountInfo.getLikeCount());
            mPost.setDislikeCount(postCountInfo.getDislikeCount());
            mPost.setPoint(postCountInfo.getPoint());
            mPost.setPermission(postCountInfo.getPermission());
            mFeedItemData.setModel(mPost);
            initPostStatusData();
        }
    }

    /**
     * Used by the header actions. Unlike updatePostWithCountInfo, it replaces mPost with the
     * returned Post and writes it back into the collection. A null model leaves mPost null and
     * skips the redraw.
     */
    private void updateCountInfoWithPost(List<FeedItemData> models) {
        if (models == null || models.size() == 0 || models.get(0) == null) {
            return;
        }
        mPost = (Post) models.get(0).getModel();
        if (mPost != null) {
            mFeedItemData.setModel(mPost);
            initPostStatusData();
            //更新对应dataCollection的model
            mDataCollection.updateCountInfo(mPost);
        }
    }

    /**
     * Used for menu errors: redraws the menu from the first post in the error's result. A null
     * result or an empty feed list changes nothing.
     */
    private void updateMenuInfoWithPost(FeedCollection.CollectionResult model) {
        if (model == null) {
            return;
        }
        List<FeedItemData> feedItemDataList = model.getFeeds();
        if (feedItemDataList == null || feedItemDataList.size() == 0) {
            return;
        }
        mPost = (Post) feedItemDataList.get(0).getModel();
        mFeedItemData.setModel(mPost);
        initMenuItems();
    }

    @Override
    protected RefreshListView getRefreshListView() {
        return mRefreshListView;
    }

    @Override
    protected FeedRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected FeedCollection getCollection() {
        // Built from the PostModule JS module, the query arguments and the item factory the first
        // time it is asked for.
        if (mDataCollection == null) {
            mDataCollection
                    = new PostFeedCollection(AppContext.getInstance().getJSModule(PostModule.class),
                    getParamMap(), mItemFactory);
        }
        return mDataCollection;
    }

    @Override
    protected void resetCollection() {
        // The old collection is destroyed before it is replaced, so that it stops delivering
        // results to this screen.
        if (mDataCollection != null) {
            mDataCollection.onDestroy();
        }
        mDataCollection = new PostFeedCollection(
                AppContext.getInstance().getJSModule(PostModule.class), getParamMap(), mItemFactory);
    }

    /**
     * Only "query_arg" is forwarded from the arguments. Without it the map is empty.
     */
    private WritableMap getParamMap() {
        WritableMap paramMap = new WritableNativeMap();
        if (getArguments().containsKey("query_arg")) {
            paramMap.putString("query_arg", getArguments().getString("query_arg"));
        }
        return paramMap;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    private View.OnClickListener mViewClicker = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle eventBundle = ((StatisticsFeedItem) mFeedItemData.getModel()).getEventBundle();
            // Header taps dispatch on the view id.
            switch (view.getId()) {
                case R.id.post_board:
                    if (mPost.getBoard() != null) {
                        JumpHelper.enterBoard(getContext(), mPost.getBoard());
                    }
                    break;
                case R.id.post_follow_status:
                case R.id.top_post_follow_status:
                    if (mPost.getBoard() != null) {
                        // A selected button means the board is already followed, so the tap opens
                        // the board instead of sending a follow.
                        if (view.isSelected()) {
                            JumpHelper.enterBoard(getContext(), mPost.getBoard());
                        } else {
                            mLastAction = "follow_board";
                            mDataCollection.actionPostItem(mLastAction, mFeedItemData,
                                    mPostLocalActionCallback, mPostServerActionCallback);
                        }
                    }
                    break;
                case R.id.top_board_name:
                case R.id.top_post_user_avatar:
                case R.id.post_user_avatar:
                    // The avatar and the top name open the board when the post has one, and the
                    // author's profile otherwise.
                    if (mPost.getBoard() != null) {
                        JumpHelper.enterBoard(getContext(), mPost.getBoard());
                    } else {
                        User postUser = ((Post) mFeedItemData.getModel()).getAuthor();
                        JumpHelper.enterProfile(getContext(), postUser);
                    }
                    break;
                case R.id.post_up:
                    likePost(eventBundle);
                    break;
                case R.id.post_down:
                    dislikePost(eventBundle);
                    break;
                case R.id.post_back:
                    getActivity().onBackPressed();
                    break;
                case R.id.post_user_name:
                    User user = ((Post) mFeedItemData.getModel()).getAuthor();
                    JumpHelper.enterProfile(getContext(), user);
                    break;
            }
        }
    };

    /**
     * Collapses the header and scrolls so that the row at index starts at the top. With first
     * visible 5 and last visible 10: index 3 smooth-scrolls; index 7 scrolls by child 2's top;
     * index 15 jumps so row 15 comes into view and leaves the alignment to RecyclerViewListener;
     * an index at or past the item count jumps to the last row.
     */
    private void moveToPosition(int index) {
        mAppBarLayout.setExpanded(false);
        // Stored before any scroll so the listener can finish the alignment after a jump.
        mMoveTargetIndex = index;
        if (mLayoutManager != null) {
            int firstItem = mLayoutManager.findFirstVisibleItemPosition();
            int lastItem = mLayoutManager.findLastVisibleItemPosition();
            if (index <= firstItem) {
                mRecyclerView.smoothScrollToPosition(index);
            } else if (index <= lastItem) {
                int top = mRecyclerView.getChildAt(index - firstItem).getTop();
                mRecyclerView.scrollBy(0, top);
            } else if (index >= getAdapter().getItemCount()) {
                mRecyclerView.scrollToPosition(getAdapter().getItemCount() - 1);
                mNeedMove = true;
            } else {
                mRecyclerView.scrollToPosition(index);
                mNeedMove = true;
            }
        }
    }

    /**
     * Users who are not logged in get the login dialog. A first dislike asks for confirmation.
     * mLastAction is set before the request so that both header callbacks know it was a dislike.
     * The statistic is logged after the request is sent.
     */
    void dislikePost(final Bundle eventBundle) {
        if (!AppContext.getInstance().isLogin()) {
            LoginDialogFragment.show("dislike",
                    getFragmentManager());
            return;
        }
        if (UserSettings.isFirstDislike()) {
            SCDialogFragment.showDialog(
                    getActivity(),
                    R.drawable.ic_down_icon,
                    getString(R.string.not_interested),
                    getString(R.string.not_interested_content),
                    getString(R.string.vote_down),
                    getString(R.string.cancel),
                    new SCDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog, View view) {
                            switch (view.getId()) {
                                case R.id.cancel:
                                    dialog.dismiss();
                                    break;
                                case R.id.confirm:
                                    mLastAction = "dislike_post";
                                    mDataCollection.actionPostItem("dislike_post", mFeedItemData,
                                            mPostLocalActionCallback, mPostServerActionCallback);
                                    StatisticsManager.getInstance().onFireBaseEvent("vote_down", eventBundle);
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
        } else {
            mLastAction = "dislike_post";
            mDataCollection.actionPostItem("dislike_post", mFeedItemData,
                    mPostLocalActionCallback, mPostServerActionCallback);
            StatisticsManager.getInstance().onFireBaseEvent("vote_down", eventBundle);
        }
    }

    /**
     * Like sent from the info row with that row's data. It does not set mLastAction or the
     * animation flag. Its callbacks update the counts through updatePostWithCountInfo instead of
     * replacing mPost.
     */
    void likePost(final FeedItemData feedItemData) {
        mDataCollection.actionPostItem("like_post", feedItemData,
                new FeedCollection.RequestCallback() {
                    @Override
                    public void onSuccess(List<FeedItemData> models, int validCount) {
                        if (!isAlive()) {
                            return;
                        }
                        if (UserSettings.isFirstLike()) {
                            UserSettings.putFirstLike();
                        }
                        updatePostWithCountInfo(models);
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                        if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                            LoginDialogFragment.show("like", getFragmentManager());
                            return true;
                        }
                        return false;
                    }
                },
                new FeedCollection.RequestCallback() {
                    @Override
                    public void onSuccess(List<FeedItemData> models, int validCount) {
                        if (UserSettings.isFirstLike()) {
                            UserSettings.putFirstLike();
                        }
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                        if (!isAlive()) {
                            return false;
                        }
                        // As in the header's server callback, feeds carried by an error are used
                        // to redraw the vote state before the error code is checked.
                        if (errorInfo.getModel() != null
                                && errorInfo.getModel() instanceof FeedCollection.CollectionResult) {
                            FeedCollection.CollectionResult result = (FeedCollection.CollectionResult) errorInfo.getModel();
                            if (result != null) {
                                updatePostWithCountInfo(result.getFeeds());
                            }
                        }
                        if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                            LoginDialogFragment.show("like", getFragmentManager());
                            return true;
                        }
                        if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_1
                                || errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_2
                                || errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_3) {
                            SCDialogFragment.showDialog(
                                    getContext(),
                                    R.drawable.ic_dialog_error,
                                    getResources().getString(R.string.dialog_title_post_warning),
                                    errorInfo.getMessage(),
                                    getResources().getString(R.string.dialog_button_text_ok),
                                    null,
                                    new SCDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialog, View view) {
                                            dialog.dismiss();
                                        }
                                    });
                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * Like from the header button. It mirrors dislikePost, and also sets mVoteUpButtonJustClicked
     * so the animation plays when the result is drawn.
     */
    void likePost(final Bundle eventBundle) {
        if (!AppContext.getInstance().isLogin()) {
            LoginDialogFragment.show("like",
                    getFragmentManager());
            return;
        }
        if (UserSettings.isFirstLike()) {
            SCDialogFragment.showDialog(
                    getActivity(),
                    R.drawable.ic_up_icon,
                    getString(R.string.vote_up),
                    getString(R.string.vote_up_content),
                    getString(R.string.vote_up_capital),
                    getString(R.string.cancel),
                    new SCDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog, View view) {
                            switch (view.getId()) {
                                case R.id.cancel:
                                    dialog.dismiss();
                                    break;
                                case R.id.confirm:
                                    mLastAction = "like_post";
                                    mVoteUpButtonJustClicked = true;
                                    mDataCollection.actionPostItem("like_post", mFeedItemData,
                                            mPostLocalActionCallback, mPostServerActionCallback);
                                    StatisticsManager.getInstance().onFireBaseEvent("vote_up", eventBundle);
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
        } else {
            mLastAction = "like_post";
            mVoteUpButtonJustClicked = true;
            mDataCollection.actionPostItem("like_post", mFeedItemData,
                    mPostLocalActionCallback, mPostServerActionCallback);
            StatisticsManager.getInstance().onFireBaseEvent("vote_up", eventBundle);
        }
    }

    /**
     * Runs when a video asks for the next one. When recommendations exist, it finds the collection
     * index of the row whose id matches, then looks it up among the video positions. For positions
     * [2, 5], row 2 scrolls to 5, and row 5, the last, switches the screen to the first
     * recommended post. A row that is not in the list or is not a video does nothing.
     */
    private void playNextRelatedVideo(FeedItemData feedItemData) {
        if (!isAlive()) {
            return;
        }
        Object recommendData = getRecommendData();
        if (recommendData != null) {
            int currentPlayDataIndex = -1;
            for (int j = 0; j < mDataCollection.size(); j++) {
                if (mDataCollection.get(j).getId().equals(feedItemData.getId())) {
                    currentPlayDataIndex = j;
                    break;
                }
            }
            if (currentPlayDataIndex == -1) {
                return;
            }
            for (int i = 0; i < mMetaVideoDataIndexList.size(); i++) {
                if (currentPlayDataIndex == mMetaVideoDataIndexList.get(i)) {
                    if (i != mMetaVideoDataIndexList.size() - 1) {
                        moveToPosition(mMetaVideoDataIndexList.get(i + 1));
                        return;
                    } else {
                        // Switching posts replaces the model, passes the new post's query value as
                        // "query_arg", and rebuilds the collection so getParamMap picks it up. The
                        // header is filled again from the new post, and a preload starts; its
                        // refresh then rebuilds the lists.
                        mFeedItemData = ((Recommend) recommendData).getItems().get(0);
                        getArguments().putString("query_arg", ((Post) mFeedItemData.getModel()).getQt());
                        resetCollection();
                        updateCollection();
                        initData();
                        initPostStatusData();
                        initPostDataView();
                        preloadData();
                    }
                }
            }
        }
    }

    /**
     * Typed data that the collection holds for FEED_RECOMMEND, or null when it holds none.
     */
    private Object getRecommendData() {
        return mDataCollection.getTypeData(FeedItem.Type.FEED_RECOMMEND);
    }

    /**
     * Subscriber registered on the event bus through registerEventHandler. It handles results from
     * ReplyFragment, SuggestedTagsFragment and the post editor.
     */
    private class EventHandler {
        @Subscribe
        public void onAddReply(AddCommentEvent event) {
            // Runs only after a row was chosen for a reply. The request is built from that row and
            // carries the typed content.
            if (mAddCommentFeedItemData != null) {
                StatisticsManager.getInstance().onFireBaseEvent("comment", null);
                WritableMap map = mItemFactory.createRequestModel(mAddCommentFeedItemData);
                map.putString("content", event.getReplyContent());
                mDataCollection.actionPostItem("add_comment",
                        map, new FeedCollection.RequestCallback() {
                    @Override
                    public void onSuccess(List<FeedItemData> models, int validCount) {
                        if (!isAlive()) {
                            return;
                        }
                        FeedItemData newCommentFeedItemData = null;
                        // The first comment or reply in the response is taken as the new one.
                        for (FeedItemData feedItemData : models) {
                            if (feedItemData.getType()
                                    == FeedItem.Type.POST_COMMENT
                                    || feedItemData.getType()
                                    == FeedItem.Type.POST_REPLY) {
                                newCommentFeedItemData = feedItemData;
                                break;
                            }
                        }
                        if (newCommentFeedItemData != null) {
                            if (mLayoutManager != null) {
                                int last = mLayoutManager.findLastVisibleItemPosition();
                                // When the reply row is at or below the bottom of the screen, the
                                // list moves one row further. With last visible 8 and reply row
                                // 10, it scrolls to position 9.
                                if (last <= mAddCommentPosition) {
                                    mRecyclerView.scrollToPosition(last + 1);
                                }
                            }
                            // The empty placeholder is removed before the new comment is sent to
                            // the list through "send_comment".
                            mDataCollection.removeEmptyItem();
                            mDataCollection.actionPostItem("send_comment", newCommentFeedItemData, null, null);
                        }
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                        return false;
                    }
                }, null);
            }
        }

        @Subscribe
        public void onTagAdd(Tag.Add model) {
            if (mAddTagFeedItemData != null) {
                final Tag tag = model.getModel();
                // A tag the post already has, compared by id, is not sent again.
                for (Tag t : mPost.getTags()) {
                    if (t.getId().equals(tag.getId())) {
                        return;
                    }
                }
                tag.setType(FeedItem.Type.FEED_TAG);
                mDataCollection.actionPostItem("add_tag", mAddTagFeedItemData,
                        new FeedItemData(FeedItem.Type.FEED_TAG, tag.getId(), tag),
                        null, new FeedCollection.RequestCallback() {
                            @Override
                            public void onSuccess(List<FeedItemData> models, int validCount) {
                                if (mPost != null && mPost.getTags() != null) {
                                    mPost.getTags().add(tag);
                                }
                            }

                            @Override
                            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                // Error code 41007 shows the server's message in a warning dialog,
                                // or the unknown-exception text when the message is empty.
                                if (errorInfo != null && errorInfo.getCode() == 41007) {
                                    SCDialogFragment.showDialog(
                                            getContext(),
                                            R.drawable.ic_dialog_error,
                                            getResources().getString(R.string.dialog_title_post_warning),
                                            TextUtils.isEmpty(errorInfo.getMessage()) ? getResources().getString(R.string.unknown_exception) : errorInfo.getMessage(),
                                            getResources().getString(R.string.dialog_button_text_ok),
                                            null,
                                            new SCDialogFragment.OnClickListener() {
                                                @Override
                                                public void onClick(DialogFragment dialog, View view) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    return true;
                                }
                                return false;
                            }
                        });
            }
        }

        @Subscribe
        public void onFinishedEditPost(UpdatePostEvent event) {
            // Only UPDATE_POST_EDIT_DETAIL replaces the post and refreshes; other modes are ignored here.
            if (event.getUpdateMode() == UpdatePostEvent.UPDATE_POST_EDIT_DETAIL) {
                // The edited post replaces mPost, and the reload then copies board, tags and
                // permission into it and into mFeedItemData.
                mPost = event.getPost();
                refreshData();
            }
        }
    }

    private void downloadVideo() {
        // The first row of the collection is the item that gets downloaded.
        final FeedItemData itemData = mDataCollection.get(0);
        WritableMap writableMap
                = FeedItemFactory.JsonFeedItemCreator.getInstance().obtainRequestModel(itemData);
        AppContext.getInstance().getJSModule(DownloadsModule.class).download(
                null,
                writableMap,
                ReactCallback.obtain(new BasicToolbarFragment.JSModelCallback<DownloadStatus>(mItemFactory) {
                    @Override
                    void success(DownloadStatus model) {
                        // A result without content shows nothing. Otherwise the download is logged
                        // and a dialog shows the content url.
                        if (model != null && model.getContent() != null) {
                            Bundle eventBundle = null;
                            if (itemData.getModel() instanceof StatisticsFeedItem) {
                                eventBundle
                                        = ((StatisticsFeedItem) itemData.getModel()).getEventBundle();
                            }
                            StatisticsManager.getInstance().onEvent("download", eventBundle);
                            SCDialogFragment.showDialog(
                                    getContext(),
                                    R.drawable.ic_dialog_downloading,
                                    getResources().getString(R.string.dialog_title_downloading),
                                    model.getContent().getUrl(),
                                    getResources().getString(R.string.dialog_save_downloading),
                                    getResources().getString(R.string.dialog_cancel_downloading),
                                    new SCDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialog, View view) {
                                            // Confirming opens the profile post list on its
                                            // PAGE_DOWNLOAD tab.
                                            if (view.getId() == R.id.confirm) {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt(ProfilePostFragment.KEY_FIRST_PAGE, ProfilePostFragment.PAGE_DOWNLOAD);
                                                JumpHelper.replaceFragment(getContext(), ProfilePostFragment.class, bundle);
                                                dialog.dismiss();
                                            } else {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    boolean error(ReactCallback.ErrorInfo errorInfo) {
                        // Every download error returns true and shows nothing here.
                        return true;
                    }
                }));
    }
}
