/*
 * Builds and submits a media post: a title, tags, an optional board and an ordered list of GIF or
 * video media, either as a new post or as changes to an existing one. onCreate fills
 * mDataCollection with a fixed title row and buttons row, then media rows and an optional trailing
 * add-more row, seeding them from arguments, a saved draft or a post being edited. mDataList holds
 * the MediaBeans behind the media rows; the click listener, parseShareURL and the bus handlers in
 * EventHandler each change both together. Posting goes through newPost, which for locally sourced
 * media first makes sure every item has a thumbnail, then calls the JS dashboard module to update
 * or to check and publish. A popup board picker is backed by mBoardDataCollection, whose
 * placeholder board stands for posting without a board.
 */
package tv.caldeto.android.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.HomeActivity;
import tv.caldeto.android.R;
import tv.caldeto.android.SCLog;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.collection.DataCollection;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.event.UpdatePostEvent;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.localgallery.GalleryUtil;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.model.User;
import tv.caldeto.android.publishing.MediaBean;
import tv.caldeto.android.publishing.PostPermissionController;
import tv.caldeto.android.publishing.PublishingTask;
import tv.caldeto.android.publishing.VideoPostManager;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.ReactObject;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.react.java.EventsModule;
import tv.caldeto.android.react.js.DashboardModule;
import tv.caldeto.android.react.js.SearchTabModule;
import tv.caldeto.android.utils.IMUtils;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.PermissionUtils;
import tv.caldeto.android.viewholder.contentpost.ContentPostAddMore;
import tv.caldeto.android.viewholder.contentpost.ContentPostAddMoreViewHolder;
import tv.caldeto.android.viewholder.contentpost.ContentPostBoardEmptyViewHolder;
import tv.caldeto.android.viewholder.contentpost.ContentPostBoardViewHolder;
import tv.caldeto.android.viewholder.contentpost.ContentPostButtons;
import tv.caldeto.android.viewholder.contentpost.ContentPostButtonsViewHolder;
import tv.caldeto.android.viewholder.contentpost.ContentPostData;
import tv.caldeto.android.viewholder.contentpost.ContentPostMediaForReeditViewHolder;
import tv.caldeto.android.viewholder.contentpost.ContentPostMediaViewHolder;
import tv.caldeto.android.viewholder.contentpost.ContentPostTitle;
import tv.caldeto.android.viewholder.contentpost.ContentPostTitleViewHolder;

/**
 * Hands mRecyclerView, mLinearLayoutManager and mDataCollection to the base list fragment through
 * the three overridden getters near the end; mAdapter and getAdapter used below come from that
 * base.
 */
public class ContentPublishingFragment extends ListFragment {
    /**
     * Position of the first media row, after the title row at 0 and the buttons row at 1. Removing
     * index 2 once per old media item therefore clears exactly the run of media rows.
     */
    private static final int DATA_START_INDEX = 2;
    public static final String EDIT_POST = "edit_post";
    /**
     * Id of the placeholder board put first in the board list; picking it, or any board with an
     * empty id, sets mBoard to null.
     */
    public static final String FAKE_BOARD_ID = "fakeboard";
    public static final String BOARD_INFO = "board_info";
    public static final String SOURCE_URL = "source_url";
    public static final String TAG_INFO = "tag_info";
    public static final String FROM = "from";
    /**
     * Argument key for a serialized PublishingTask draft, restored in onCreate and written back by
     * generatePublishingTask.
     */
    public static final String LAST_PUBLISHING_TASK = "last_publishing_task";

    private String mFrom = "local_gallery";  //local_share 用于统计 app 分享媒体数量
    /**
     * Rows of the editor list: title, buttons, then media rows, then the add-more row when the
     * source allows it.
     */
    private FeedCollection mDataCollection;
    /**
     * Board choices for the popup, loaded by a board search; starts with the placeholder board and
     * is replaced by a single SYS_EMPTY row when a load leaves only that placeholder.
     */
    private FeedCollection mBoardDataCollection;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Media for a new post, kept in the same order as the CONTENT_TO_POST rows. It is what
     * generatePublishingTask serializes and what the post button checks for emptiness.
     */
    private ArrayList<MediaBean> mDataList;
    private TextView mPostView;
    private RecyclerView mRecyclerView;
    private RecyclerView mBoardRecyclerView;
    private FeedsAdapter mBoardAdapter;
    private ContentPostButtons mContentPostButtons;
    /**
     * Selections passed in from a previous visit, forwarded to the content selector once and then
     * cleared.
     */
    private ArrayList<String> mLastSelected;
    private Handler mHandler;
    private EventHandler mEventHandler;

    private Post mEditPost;
    /**
     * Set by exit() before it fires the activity back press, so onBackPress returns false at once
     * instead of showing the save-or-discard dialog again.
     */
    private boolean shouldExitOnBackPress;
    /**
     * Dialog currently shown by onBackPress; its dismiss listener sets this back to null.
     */
    private SCDialogFragment mActiveFragment;
    private View mProgressBar;
    private String mSourceURL;
    /**
     * Blocks a second newPost while a request is in flight; each success and error callback resets
     * it.
     */
    private boolean mFlagPosting;
    private ContentPostTitle mContentPostTitle;
    /**
     * Open board popup. While it is non-null, a back press, an add-tag tap or an add-more tap
     * dismisses it first; it is cleared 500 ms after dismissal by clearCurrentMenuWindow.
     */
    private PopupWindow mCurrentMenuWindow;
    private Board mBoard;
    /**
     * Trimmed title text; posting is blocked while it is empty.
     */
    private String mTitle;
    /**
     * Parses JSON results into models for the board search and for the shared-URL post lookup.
     */
    private FeedItemFactory mItemFactory;

    private String mMediaFilterType; // One of the filters: GIF/VIDEO

    /**
     * Assembles the list in a fixed order: the two fixed rows, argument data, media from
     * arguments, then a draft, then an edited post, and the add-more row last so it ends up after
     * every media row. Later sources overwrite earlier ones for title, board, source and filter
     * type. super.onCreate runs only after all of this.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mItemFactory = new FeedItemFactory();
        mHandler = new Handler();
        // Each feed type the board search or post lookup can return must be registered, or the
        // factory has no creator for it.
        mItemFactory.registerModel(FeedItem.Type.FEED_TAG, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_BOARD, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_MULTI_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_GIF_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_VIDEO_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_POST_BIG_MULTI, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_POST_BIG_VIDEO, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_POST_BIG_GIF, FeedItemFactory.JsonFeedItemCreator.getInstance());

        mDataCollection = new FeedCollection();
        mContentPostTitle = new ContentPostTitle();
        // Rows are keyed by id; onTagAdd finds the title row again through this id.
        mContentPostTitle.setId(UUID.randomUUID().toString());
        mContentPostButtons = new ContentPostButtons();
        mContentPostButtons.setId(UUID.randomUUID().toString());
        // Title first and buttons second; these two fixed positions are what DATA_START_INDEX = 2
        // relies on.
        mDataCollection.add(new FeedItemData(FeedItem.Type.CONTENT_TO_POST_TITLE, mContentPostTitle.getId(), mContentPostTitle));
        mDataCollection.add(new FeedItemData(FeedItem.Type.CONTENT_TO_POST_BUTTONS, mContentPostButtons.getId(), mContentPostButtons));

        // Every branch below reads getArguments() without a null check, so the fragment must be
        // opened with arguments.
        mLastSelected = getArguments().getStringArrayList("media_bean_list_selected_last_time");
        if (getArguments().containsKey(BOARD_INFO)) {
            // A board passed in becomes the preselected board and its name is shown in the title
            // row.
            mBoard = (Board)getArguments().getSerializable(BOARD_INFO);
            if (mBoard != null) {
                mContentPostTitle.setInitBoardName(mBoard.getName());
            }
        }

        if (getArguments().containsKey(TAG_INFO)) {
            Tag tag = (Tag)getArguments().getSerializable(TAG_INFO);
            if (tag != null) {
                mContentPostTitle.addOneTag(tag);
            }
        }

        // Media chosen before this screen opened.
        if (getArguments().containsKey("extra_models")) {
            mDataList = (ArrayList<MediaBean>) getArguments().getSerializable("extra_models");
        }

        if (getArguments().containsKey("filter_media_type")) {
            mMediaFilterType = getArguments().getString("filter_media_type");
        }

        if (getArguments().containsKey(FROM)){
            mFrom = getArguments().getString(FROM);
        }
        if (getArguments().containsKey(SOURCE_URL)) {
            mSourceURL = getArguments().getString(SOURCE_URL);
        }

        // An empty query string for the search type sent to the JS search tab module.
        WritableMap map = new WritableNativeMap();
        map.putString("query_type", "search_board_with_fake");
        map.putString("query_arg", "");
        mBoardDataCollection = new FeedCollection(
                AppContext.getInstance().getJSModule(SearchTabModule.class),
                map,
                mItemFactory);
        mBoardAdapter = new FeedsAdapter(mBoardDataCollection);
        Board fakeBoard = new Board();
        fakeBoard.setName(getString(R.string.publish_board_name));
        fakeBoard.setId(FAKE_BOARD_ID);
        // Inserted before the first load so the menu always offers a no-board choice;
        // mBoardCallback resets its name after each load.
        mBoardDataCollection.add(0, new FeedItemData(FeedItem.Type.FEED_BOARD, fakeBoard.getId(), fakeBoard));
        // Starts loading boards now so the list is ready when the popup first opens.
        mBoardDataCollection.refresh(null, mBoardCallback);

        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }

        // Null entries are skipped; each media item gets a fresh random row id.
        for (MediaBean media: mDataList) {
            if (media != null) {
                mDataCollection.add(new FeedItemData(FeedItem.Type.CONTENT_TO_POST, UUID.randomUUID().toString(), new ContentPostData(media)));
            }
        }

        // Display draft
        if (getArguments().containsKey(LAST_PUBLISHING_TASK)) {
            // Restores a saved draft. The filter type defaults to VIDEO; if the draft has media,
            // the first item's type decides it, otherwise a non-empty stored type is used. For
            // example, a draft whose first item is a GIF followed by videos gets "GIF".
            PublishingTask task = (PublishingTask)getArguments().getSerializable(LAST_PUBLISHING_TASK);
            if (task != null) {
                mTitle = task.getTitle();
                mContentPostTitle.setTitle(mTitle);
                mMediaFilterType = "VIDEO";
                if (task.getMedias() != null && task.getMedias().size() > 0) {
                    MediaBean.MediaType mediaType = task.getMedias().get(0).getMediaType();
                    if (mediaType.equals(MediaBean.MediaType.GIF)) {
                        mMediaFilterType = "GIF";
                    }
                    if (mediaType.equals(MediaBean.MediaType.VIDEO)) {
                        mMediaFilterType = "VIDEO";
                    }
                } else if (!TextUtils.isEmpty(task.getMediaType())) {
                    mMediaFilterType = task.getMediaType();
                }
                // Board, source and source URL from the draft replace any values taken from the
                // arguments, even when the draft's values are null.
                mBoard = task.getBoard();
                mFrom = task.getFrom();
                mSourceURL = task.getSourceUrl();
                if (task.getTags() != null) {
                    for (Tag tag: task.getTags()) {
                        mContentPostTitle.addOneTag(tag);
                    }
                }

                if (task.getMedias() != null) {
                    for (MediaBean bean : task.getMedias()) {
                        // Added to mDataList and the collection together so list and rows stay
                        // aligned; draft media follow any media from extra_models.
                        mDataList.add(bean);
                        mDataCollection.add(new FeedItemData(FeedItem.Type.CONTENT_TO_POST, UUID.randomUUID().toString(), new ContentPostData(bean)));
                    }
                }

                if (mBoard != null) {
                    mContentPostTitle.setInitBoardName(mBoard.getName());
                }
            }
        }

        // Display edit post.
        if (getArguments().containsKey(EDIT_POST)) {
            // Editing an existing post; the value under this key is dereferenced directly, so it
            // must not be null.
            mEditPost = (Post)getArguments().getSerializable(EDIT_POST);
            mTitle = mEditPost.getName();
            mContentPostTitle.setTitle(mTitle);
            if (mEditPost.getBoard() != null) {
                // A board from the arguments or a draft is kept unless the post has its own board.
                mBoard = mEditPost.getBoard();
            }
            if (mBoard != null) {
                mContentPostTitle.setInitBoardName(mBoard.getName());
            }

            if (mEditPost.getTags() != null) {
                for (Tag tag: mEditPost.getTags()) {
                    mContentPostTitle.addOneTag(tag);
                }
            }

            // Add media to mDataCollection
            if (mEditPost instanceof Post.Gif) {
                FeedItem item = ((Post.Gif) mEditPost).getItem();
                mDataCollection.add(new FeedItemData(item.getType(), item.getId(), item));
            }
            if (mEditPost instanceof Post.Video) {
                FeedItem item = ((Post.Video) mEditPost).getItem();
                mDataCollection.add(new FeedItemData(item.getType(), item.getId(), item));
            }

            if (mEditPost instanceof Post.Multi) {
                for (FeedItem item: ((Post.Multi) mEditPost).getItems()) {
                    mDataCollection.add(new FeedItemData(item.getType(), item.getId(), item));
                }
            }
        }

        // The add-more row is left out for url_share, board_post and url_link sources and kept
        // when mFrom is null or any other value. Being last, later insertions at DATA_START_INDEX
        // + i stay before it.
        if (mFrom == null || (!mFrom.equals("url_share") &&
                !mFrom.equals("board_post") &&
                !mFrom.equals("url_link"))) {
            ContentPostAddMore addMore = new ContentPostAddMore();
            addMore.setMediaFilterType(mMediaFilterType);
            mDataCollection.add(new FeedItemData(FeedItem.Type.CONTENT_TO_POST_ADD_MORE, UUID.randomUUID().toString(), addMore));
        }

        // When editing a post, board selection is locked unless the post's permission includes
        // POST_MOVE_BOARD; in every other case it stays open.
        if (mFrom.equals("board_post") && mEditPost != null) {
            if (!PermissionUtils.getPermission(mEditPost.getPermission(), PermissionUtils.ManagementPermission.POST_MOVE_BOARD)) {
                mContentPostTitle.setBoardDisable(true);
            } else {
                mContentPostTitle.setBoardDisable(false);
            }
        } else {
            mContentPostTitle.setBoardDisable(false);
        }

        // Both registrations are undone in onDestroy; a country change reloads the board list.
        mEventHandler = new EventHandler();
        EventDispatcher.register(mEventHandler);
        EventsModule.getInstance().registerEvent("COUNTRY_CHANGE", mCountryEventHandler);

        super.onCreate(savedInstanceState);
    }

    /**
     * With shouldExitOnBackPress set it returns false at once. Otherwise an open exit dialog is
     * dismissed (returning false), an open board popup is dismissed (returning true), and failing
     * both a dialog is shown and true is returned. Editing offers keep-editing or leave; other
     * modes offer saving a draft or discarding it, and both choices then leave.
     */
    @Override
    public boolean onBackPress() {
        IMUtils.hideIM(getView());
        if (!shouldExitOnBackPress) {
            if (mActiveFragment != null) {
                mActiveFragment.dismiss();
                mActiveFragment = null;
                return false;
            } else if (mCurrentMenuWindow != null) {
                mCurrentMenuWindow.dismiss();
                return true;
            }

            if (mFrom.equals("board_post")) {
                mActiveFragment = SCDialogFragment.showDialog(getContext(),
                    R.drawable.ic_dialog_error,
                    getResources().getString(R.string.dialog_title_publish_draft),
                    getResources().getString(R.string.dialog_content_edit_post),
                    getResources().getString(R.string.dialog_cancel_exit_edit_post),
                    getResources().getString(R.string.dialog_exit_edit_post),
                    new SCDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog, View view) {
                            // The confirm button, with the cancel-exit label, only closes the
                            // dialog; the cancel button, with the exit label, leaves without
                            // saving.
                            if (view.getId() == R.id.confirm) {
                                dialog.dismiss();
                            } else if (view.getId() == R.id.cancel) {
                                dialog.dismiss();
                                exit();
                            }
                        }
                    }, new SCDialogFragment.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogFragment dialog) {
                            mActiveFragment = null;
                        }
                    });
            } else {
                mActiveFragment = SCDialogFragment.showDialog(getContext(),
                        R.drawable.ic_dialog_error,
                        getResources().getString(R.string.dialog_title_publish_draft),
                        getResources().getString(R.string.dialog_content_publish_draft),
                        getResources().getString(R.string.dialog_save_publish_draft),
                        getResources().getString(R.string.dialog_cancel_publish_draft),
                        new SCDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(DialogFragment dialog, View view) {
                                // Both buttons close the dialog and leave; confirm stores the
                                // current state as a JSON draft, cancel deletes any stored draft.
                                dialog.dismiss();
                                if (view.getId() == R.id.confirm) {
                                    VideoPostManager.getInstance().saveEditingPublishing(generatePublishingTask());
                                } else if (view.getId() == R.id.cancel) {
                                    VideoPostManager.getInstance().removeEditingPublishing();
                                }
                                exit();
                            }
                        }, new SCDialogFragment.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogFragment dialog) {
                                mActiveFragment = null;
                            }
                        });
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks the JS dashboard module for the post behind a shared URL and turns it into MediaBeans,
     * one for a GIF or video post and one per item for a multi post. The media rows are then
     * replaced with the new beans, and the title and source URL are taken from the post.
     */
    private void parseShareURL(String url) {
        AppContext.getInstance().getJSModule(DashboardModule.class).getPostFromSharedUrl(url, ReactCallback.obtain(new JSModelCallback<Post>(mItemFactory) {
            @Override
            public void success(Post model) {
                // The reply can come back after the fragment has been detached, when nothing here
                // should run.
                if (isDetached()) {
                    return;
                }

                ArrayList<MediaBean> newDataList = new ArrayList<>();
                if (model != null) {
                    if (model instanceof Post.Gif) {
                        MediaBean data = new MediaBean();
                        data.setPath(((Post.Gif) model).getItem().getUrl());
                        if (((Post.Gif) model).getItem().getCovers() != null && ((Post.Gif) model).getItem().getCovers().size() > 0) {
                            data.setThumbPath(((Post.Gif) model).getItem().getCovers().get(0).getUrl());
                            data.setThumbnailVid(((Post.Gif) model).getItem().getCovers().get(0).getId());
                        }

                        data.setMediaVid(((Post.Gif) model).getItem().getId());
                        data.setMediaType(MediaBean.MediaType.GIF);
                        data.setFileType(((Post.Gif) model).getItem().getFormat());
                        // A GIF from a shared post carries no size or duration, so both are set to
                        // 0.
                        data.setSize(0);
                        data.setDuration(0);
                        data.setId(UUID.randomUUID().toString());
                        data.setWidth(((Post.Gif) model).getItem().getWidth());
                        data.setHeight(((Post.Gif) model).getItem().getHeight());
                        data.setDescription(((Post.Gif) model).getItem().getDesc());
                        // A single-media post is always sequence number 1.
                        data.setSeqNo(1);
                        newDataList.add(data);
                    } else if (model instanceof Post.Video) {
                        MediaBean data = new MediaBean();
                        data.setPath(((Post.Video) model).getItem().getUrl());
                        if (((Post.Video) model).getItem().getCovers() != null && ((Post.Video) model).getItem().getCovers().size() > 0) {
                            data.setThumbPath(((Post.Video) model).getItem().getCovers().get(0).getUrl());
                            data.setThumbnailVid(((Post.Video) model).getItem().getCovers().get(0).getId());
                        }

                        data.setMediaVid(((Post.Video) model).getItem().getId());
                        data.setMediaType(MediaBean.MediaType.VIDEO);
                        data.setFileType(((Post.Video) model).getItem().getFormat());
                        data.setSize(((Post.Video) model).getItem().getSize());
                        data.setDuration(((Post.Video) model).getItem().getDuration());
                        data.setWidth(((Post.Video) model).getItem().getWidth());
                        data.setHeight(((Post.Video) model).getItem().getHeight());
                        data.setDescription(((Post.Video) model).getItem().getDesc());
                        data.setId(UUID.randomUUID().toString());
                        data.setSeqNo(1);
                        newDataList.add(data);
                    } else if (model instanceof Post.Multi) {
                        int seqNo = 1;
                        for (FeedItem feedItem: ((Post.Multi) model).getItems()) {
                            PostItem item = (PostItem) feedItem;
                            MediaBean data = new MediaBean();
                            data.setPath(item.getUrl());
                            if (item.getCovers() != null && item.getCovers().size() > 0) {
                                data.setThumbPath(item.getCovers().get(0).getUrl());
                                data.setThumbnailVid(item.getCovers().get(0).getId());
                            }

                            data.setMediaVid(item.getId());
                            // Only POST_VIDEO items become VIDEO; any other item type is treated
                            // as a GIF, and size and duration are set only for PostItem.Video.
                            data.setMediaType(item.getType() == FeedItem.Type.POST_VIDEO ? MediaBean.MediaType.VIDEO : MediaBean.MediaType.GIF);
                            data.setFileType(item.getFormat());
                            if (item instanceof PostItem.Video) {
                                data.setSize(((PostItem.Video) item).getSize());
                                data.setDuration(((PostItem.Video) item).getDuration());
                            }
                            data.setWidth(item.getWidth());
                            data.setHeight(item.getHeight());
                            data.setDescription(item.getDesc());
                            // Sequence numbers are 1-based in item order; three items get 1, 2 and
                            // 3.
                            data.setSeqNo(seqNo++);
                            data.setId(UUID.randomUUID().toString());
                            newDataList.add(data);
                        }
                    }

                    // Takes the post's share URL as the source. A null or empty name becomes "",
                    // and line breaks become spaces, so "a\nb" becomes "a b".
                    mSourceURL = model.getShareUrl();
                    mTitle = TextUtils.isEmpty(model.getName()) ? "" : model.getName();
                    mTitle = mTitle.replaceAll("\n", " "); // Replace line breaks with spaces.
                    mContentPostTitle.setTitle(mTitle);

                    int size = newDataList.size();
                    // Removes the old media rows by deleting index 2 once per entry of the old
                    // mDataList; this is only right while the two stay the same length.
                    for (int i = 0; i < mDataList.size(); i++) {
                        mDataCollection.remove(DATA_START_INDEX);
                    }

                    for (int i = 0; i < size; i++) {
                        SCLog.d("xgstag_op", "list.get(" + i + ").getThumbPath() = " + newDataList.get(i).getThumbPath());
                        // Any item without a thumbnail URL stops the import: a toast is shown and
                        // the screen exits, and mDataList is not replaced.
                        if (TextUtils.isEmpty(newDataList.get(i).getThumbPath())) {
                            if (isAlive() && !isDetached()) {
                                hideProgressBar();
                                SCToastUtils.showToast(getResources().getString(R.string.url_parse_failed_error_default_info));
                                shouldExitOnBackPress = true;
                                exit();
                            }
                            return;
                        }

                        // Inserting at 2 + i keeps the new items in order and places them before
                        // any trailing row.
                        mDataCollection.add(DATA_START_INDEX + i, new FeedItemData(FeedItem.Type.CONTENT_TO_POST, UUID.randomUUID().toString(), new ContentPostData(newDataList.get(i))));
                    }

                    // The list is swapped in only after every row was added, then the post button
                    // look is refreshed and the whole list redrawn.
                    mDataList = newDataList;
                    validateContent();
                    mAdapter.notifyDataSetChanged();
                    hideProgressBar();
                } else {
                    // A null post only shows the share-failed toast.
                    SCToastUtils.showToast(getResources().getString(R.string.share_fail));
                }
            }

            @Override
            boolean error(ReactCallback.ErrorInfo errorInfo) {
                if (isAlive() && !isDetached()) {
                    hideProgressBar();
                    SCToastUtils.showToast("Share Fail：" + (errorInfo == null ? getResources().getString(R.string.url_parse_failed_error_default_info) : errorInfo.getMessage()));
                    exit();
                }
                return false;
            }
        }));
    }

    /**
     * Does nothing once the view is gone. Otherwise the flag is set first so the activity back
     * press it triggers passes straight through onBackPress.
     */
    private void exit() {
        // Jump back to last Fragment
        if (getView() != null) {
            shouldExitOnBackPress = true;
            getActivity().onBackPressed();
        }
    }

    /**
     * Serializes the current state with Gson into the JSON used both as a draft and as the publish
     * request. Tags are copied into a new LinkedList, and the timestamp is the moment of the call.
     */
    private String generatePublishingTask() {
        PublishingTask task = new PublishingTask();
        task.setMedias(mDataList);
        task.setTitle(mTitle);
        task.setTimeStamp(System.currentTimeMillis());
        LinkedList<Tag> tags = new LinkedList<>();
        for (Tag tag: mContentPostTitle.getTags()) {
            tags.add(tag);
        }
        task.setTags(tags);
        task.setBoard(mBoard);
        task.setFrom(mFrom);
        task.setSourceUrl(mSourceURL);
        task.setMediaType(mMediaFilterType);
        return new Gson().toJson(task);
    }

    /**
     * True only when every bean has had a thumbnail generation attempt; an empty list gives true.
     */
    private boolean checkAllMediasThumbnail() {
        boolean b = true;
        for (MediaBean mediaBean: mDataList) {
            if (!mediaBean.hasTryGenerateThumbnail()) {
                b = false;
                break;
            }
        }
        return b;
    }

    private void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null-checked because it can be called from async callbacks after onDestroyView has cleared
     * the view.
     */
    public void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores calls while a request is in progress. The submit step is wrapped in a runnable:
     * shared-link and edit sources run it at once, while local media first get any missing
     * thumbnail generated. Each finished generation marks its bean and reruns the check, and the
     * step is posted to the view once every bean has a thumbnail path.
     */
    private void newPost() {
        if (mFlagPosting) {
            return;
        }
        mFlagPosting = true;
        final Runnable chaining = new Runnable() {
            @Override
            public void run() {
                // Submits only when every bean has had a thumbnail attempt; otherwise a toast is
                // shown and the screen exits.
                if (checkAllMediasThumbnail()) {
                    showProgressBar();
                    IMUtils.hideIM(getView()); // hide soft key board.

                    // Editing: title, chosen board (only when one is set) and tags are copied into
                    // the post, which is sent as JSON. Success posts an update event and leaves;
                    // failure resets the guard, hides the progress bar, closes the popup and shows
                    // the server message or a generic post-failed text.
                    if (mFrom.equals("board_post")) {
                        mEditPost.setName(mTitle);
                        if (mBoard != null) {
                            mEditPost.setBoard(mBoard);
                        }

                        mEditPost.setTags(mContentPostTitle.getTags());

                        AppContext.getInstance().getJSModule(DashboardModule.class).updatePost(
                                new Gson().toJson(mEditPost),
                                ReactCallback.obtain(new JSCallback() {
                                    @Override
                                    void success(ReactObject result) {
                                        mFlagPosting = false;
                                        // Sent with UPDATE_POST_EDIT_DETAIL, which this fragment's own
                                        // onFinishedEditPost ignores.
                                        EventDispatcher.post(new UpdatePostEvent(mEditPost, UpdatePostEvent.UPDATE_POST_EDIT_DETAIL));
                                        exit();
                                    }

                                    @Override
                                    boolean error(ReactCallback.ErrorInfo errorInfo) {
                                        mFlagPosting = false;
                                        hideProgressBar();
                                        if (mCurrentMenuWindow != null) {
                                            mCurrentMenuWindow.dismiss();
                                        }
                                        SCToastUtils.showToast(errorInfo != null && !TextUtils.isEmpty(errorInfo.getMessage()) ? errorInfo.getMessage() :
                                                getResources().getString(R.string.post_failed));
                                        return true;
                                    }
                                }));
                    } else {
                        // Built once so the check and the later publish see the same task,
                        // including the same timestamp.
                        final String publishJson = generatePublishingTask();
                        // The JS module validates the task first; only on success is it handed to
                        // VideoPostManager to upload, and the upload is logged as a Firebase
                        // "upload" event.
                        AppContext.getInstance().getJSModule(DashboardModule.class).checkNewPost(publishJson, ReactCallback.obtain(new JSCallback() {
                            @Override
                            void success(ReactObject result) {
                                mFlagPosting = false;
                                hideProgressBar();
                                VideoPostManager.getInstance().publish(publishJson);
                                StatisticsManager.getInstance().onFireBaseEvent("upload", null);
                                if (mCurrentMenuWindow != null) {
                                    mCurrentMenuWindow.dismiss();
                                }

                                // The dialog body is the post title, or a default text when the
                                // title is empty; either button leaves the screen.
                                SCDialogFragment.showDialog(getContext(),
                                    R.drawable.ic_dialog_uploading,
                                    getResources().getString(R.string.dialog_title_upload),
                                    TextUtils.isEmpty(mTitle) ? getResources().getString(R.string.dialog_content_upload) : mTitle,
                                    getResources().getString(R.string.dialog_browse_upload),
                                    getResources().getString(R.string.dialog_cancel_upload),
                                    new SCDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialog, View view) {
                                            dialog.dismiss();
                                            if (view.getId() == R.id.confirm) {
                                                // The browse button opens HomeActivity with this URI
                                                // as its data, clearing activities above it.
                                                Uri uri = Uri.parse("six:///uploaddownload");
                                                Intent intent = new Intent(AppContext.getInstance(), HomeActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.setData(uri);
                                                getActivity().startActivity(intent);
                                            }

                                            exit();
                                        }
                                    });
                            }

                            @Override
                            boolean error(ReactCallback.ErrorInfo errorInfo) {
                                mFlagPosting = false;
                                hideProgressBar();

                                if (mCurrentMenuWindow != null) {
                                    mCurrentMenuWindow.dismiss();
                                }

                                // Validation errors show the server message, or an unknown-error
                                // text when it is empty, in a dialog with only an OK button; the
                                // screen stays open for changes.
                                SCDialogFragment.showDialog(getContext(),
                                        R.drawable.ic_dialog_error,
                                        getResources().getString(R.string.dialog_title_invalid),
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
                        }));
                    }
                } else {
                    if (isAlive() && !isDetached()) {
                        hideProgressBar();
                        SCToastUtils.showToast(getResources().getString(R.string.url_parse_failed_error_default_info));
                        exit();
                    }
                }
            }
        };

        // Media from a shared link or an edited post already live on the server, so no local
        // thumbnail check is done.
        if (mFrom.equals("url_share") || mFrom.equals("url_link") || mFrom.equals("board_post")) {
            chaining.run();
        } else {
            for (final MediaBean mediaBean: mDataList) {
                boolean generated = true;
                // A thumbnail counts as present when its path is set and, unless the bean already
                // has a thumbnail id, the file at that path exists. An empty path, or a missing
                // file with no id, needs generating.
                if (TextUtils.isEmpty(mediaBean.getThumbPath())) {
                    generated = false;
                } else if (TextUtils.isEmpty(mediaBean.getThumbnailVid())) {
                    File file = new File(mediaBean.getThumbPath());
                    if (!file.exists()) {
                        generated = false;
                    }
                }

                if (!generated) {
                    // Clearing the path makes isAllMediaHasThumbnail report false, so the submit
                    // step cannot start before generation has set a path again.
                    mediaBean.setThumbPath("");
                    GalleryUtil.generateThumbnailAsync(mediaBean, new Runnable() {
                        @Override
                        public void run() {
                            mediaBean.setThumbnailTryGenerated();
                            // Runs when a generation finishes; the submit step is posted to the
                            // view only if the view still exists and every bean now has a path.
                            if (getView() != null && isAllMediaHasThumbnail()) {
                                getView().post(chaining);
                            }
                        }
                    });
                }
            }

            // When nothing needed generating, including an empty list, the submit step runs right
            // away.
            if (isAllMediaHasThumbnail()) {
                chaining.run();
            }
        }
    }

    /**
     * Checks that every bean has a non-empty thumbnail path; an empty list gives true. Unlike
     * checkAllMediasThumbnail it looks at paths, not at generation attempts.
     */
    private boolean isAllMediaHasThumbnail() {
        boolean b = true;
        for (MediaBean mediaBean: mDataList) {
            if (TextUtils.isEmpty(mediaBean.getThumbPath())) {
                b = false;
                break;
            }
        }
        return b;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Looks up the list, post button and progress container. The post button logs its source
        // and then submits; the close button goes through the activity back press so the exit
        // dialog still applies.
        View view = inflater.inflate(R.layout.fragment_post_content_editor, null);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView = findViewById(view, R.id.recycler_view);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mPostView = findViewById(view, R.id.post);
        mProgressBar = findViewById(view, R.id.posting_progress_container);
        mPostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String postFrom = null;
                // Maps the source to the "publish_post_source" statistic; for the gallery the
                // media filter argument is logged instead, and an unlisted source logs null.
                switch (mFrom) {
                    case "local_gallery":
                        postFrom = getArguments().getString("filter_media_type");
                        break;
                    case "board_post":
                        postFrom = "board_post";
                        break;
                    case "url_share":
                        postFrom = "url_share";
                        break;
                    case "url_link":
                        postFrom = "url_link";
                        break;
                    case "local_share":
                        postFrom = "local_share";
                        break;
                }
                Bundle args = new Bundle();
                args.putString("postFrom", postFrom);
                StatisticsManager.getInstance().onEvent("publish_post_source", args);

                IMUtils.hideIM(getView());

                // Silent bail-out using the same rule validateContent uses to grey out the button:
                // a title is always needed, and media unless editing.
                if (TextUtils.isEmpty(mTitle)) return;
                if (!mFrom.equals("board_post") && mDataList.isEmpty()) return;

                // A user who is not logged in gets the login dialog, and mLoginHandler starts
                // newPost once the LOGIN event arrives; that listener stays registered until
                // onDestroy.
                if (!AppContext.getInstance().isLogin()) {
                    EventsModule.getInstance().registerEvent("LOGIN", mLoginHandler);
                    LoginDialogFragment.show("publish", getFragmentManager());
                } else {
                    newPost();
                }
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    /**
     * Only styles the post button; the click handler enforces the same rule. For example, title
     * "hi" with no media from the gallery shows the disabled look, while the same title when
     * editing shows the active look.
     */
    private void validateContent() {
        boolean canPost = !TextUtils.isEmpty(mTitle) && (!mDataList.isEmpty() || mFrom.equals("board_post"));
        if (mPostView != null) {
            int color = canPost ? R.color.bg_toolbar : R.color.disable_button_bg_color;
            mPostView.setBackgroundResource(color);
            mPostView.setTextColor(canPost ? getResources().getColor(R.color.white) : getResources().getColor(R.color.text_secondary));
            mPostView.setTypeface(canPost ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : Typeface.create("sans-serif", Typeface.NORMAL));
        }
    }

    /**
     * Login successfully and send publish request.
     */
    private void onLogin(User user) {
        newPost();
    }

    /**
     * Bridges the JS LOGIN event to onLogin, continuing the post the user tried to send before
     * logging in.
     */
    private EventsModule.EventListener mLoginHandler = new EventsModule.EventListener<User>() {
        @Override
        public void onEvent(String eventType, User event) {
            onLogin(event);
        }
    };

    /**
     * Registers a view holder for each row type the editor list can hold, then routes row clicks
     * by row type and by the action string the row reports. The setup finishes by starting
     * shared-link parsing when needed and asking for login.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getAdapter().registerViewHolder(FeedItem.Type.POST_VIDEO, ContentPostMediaForReeditViewHolder.CREATOR);
        getAdapter().registerViewHolder(FeedItem.Type.POST_GIF, ContentPostMediaForReeditViewHolder.CREATOR);
        getAdapter().registerViewHolder(FeedItem.Type.CONTENT_TO_POST, ContentPostMediaViewHolder.CREATOR);
        getAdapter().registerViewHolder(FeedItem.Type.CONTENT_TO_POST_TITLE, ContentPostTitleViewHolder.CREATOR);
        getAdapter().registerViewHolder(FeedItem.Type.CONTENT_TO_POST_ADD_MORE, ContentPostAddMoreViewHolder.CREATOR);
        getAdapter().registerViewHolder(FeedItem.Type.CONTENT_TO_POST_BUTTONS, ContentPostButtonsViewHolder.CREATOR);
        getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(CollectionItemViewHolder item, View view, Object model, String type) {
                    switch (item.getItemViewType()) {
                        case FeedItem.Type.CONTENT_TO_POST:
                            // The bean is removed from mDataList first and the row only when that
                            // removal succeeded, keeping the two aligned.
                            if ("delete" == type) {
                                boolean ret =  mDataList.remove(((ContentPostData) ((FeedItemData) item.getItemModel()).getModel()).getMediaBean());
                                if (ret) {
                                    mDataCollection.remove(item.getItemModel());
                                    validateContent();
                                }
                            }
                            break;
                        case FeedItem.Type.CONTENT_TO_POST_TITLE:
                            if ("add".equals(type)) {
                                // While the board popup is open, the first tap only closes it.
                                if (mCurrentMenuWindow != null) {
                                    mCurrentMenuWindow.dismiss();
                                    break;
                                }

                                // At or above the allowed tag count a warning is shown; below it
                                // the suggested-tags screen opens.
                                if (mContentPostTitle.getTags().size() >= PostPermissionController.getInstance().canAddTagCount()) {
                                    SCDialogFragment.showDialog(getContext(),
                                            R.drawable.ic_dialog_error,
                                            getResources().getString(R.string.dialog_title_post_warning),
                                            PostPermissionController.getInstance().getAddTagCountWarning(),
                                            getResources().getString(R.string.dialog_button_text_ok),
                                            null,
                                            new SCDialogFragment.OnClickListener() {
                                                @Override
                                                public void onClick(DialogFragment dialog, View view) {
                                                    dialog.dismiss();
                                                }
                                            });
                                } else {
                                    JumpHelper.replaceFragment(getContext(), SuggestedTagsFragment.class);
                                }
                            } else if ("select".equals(type)) {
                                // The board menu opens only when isBoardDisabled() returns false.
                                if (!mContentPostTitle.isBoardDisabled()) {
                                    showBoardList(view);
                                    findViewById(view, R.id.board_arrow).setSelected(true);
                                }
                            } else if ("title".equals(type)) {
                                // The title row reports text changes with its EditText as the
                                // view; the stored title is trimmed.
                                EditText editText = (EditText) view;
                                mTitle = editText.getText().toString().trim();
                                validateContent();
                            }
                            break;
                        case FeedItem.Type.CONTENT_TO_POST_ADD_MORE:
                            if (mCurrentMenuWindow != null) {
                                mCurrentMenuWindow.dismiss();
                            }

                            // At or above the allowed item count a warning is shown; otherwise the
                            // selector opens with the current media, last selections and filter
                            // type, and the last selections are then cleared.
                            if (mDataList.size() >= PostPermissionController.getInstance().getCanAddItemCount()) {
                                SCDialogFragment.showDialog(getContext(),
                                        R.drawable.ic_dialog_error,
                                        getResources().getString(R.string.dialog_title_post_warning),
                                        PostPermissionController.getInstance().getItemCountWarning(),
                                        getResources().getString(R.string.dialog_button_text_ok),
                                        null,
                                        new SCDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(DialogFragment dialog, View view) {
                                                dialog.dismiss();
                                            }
                                        });
                            } else {
                                Bundle args = new Bundle();
                                args.putBoolean("from_publishing_page", true);
                                args.putSerializable("media_bean_list", mDataList);
                                args.putStringArrayList("media_bean_list_selected_last_time", mLastSelected);
                                args.putString("filter_media_type", mMediaFilterType);
                                JumpHelper.replaceFragment(getContext(), ContentSelectorFragment.class, args);
                                if (mLastSelected != null) {
                                    mLastSelected.clear();
                                }
                            }
                            break;
                        case FeedItem.Type.CONTENT_TO_POST_BUTTONS:
                            if ("sort".equals(type)) {
                                // When editing, the post is passed with the title currently in the
                                // title row; otherwise the title and media list are passed. A
                                // reorder that comes back as UPDATE_POST_EDIT_SORT_MEDIA_LIST is
                                // applied in onFinishedEditPost.
                                if (mFrom.equals("board_post")) {
                                    Bundle args = new Bundle();
                                    mEditPost.setName(mContentPostTitle.getTitle());
                                    args.putSerializable(ContentPublishingFragment.EDIT_POST, mEditPost);
                                    JumpHelper.replaceFragment(getContext(), ContentPublishingRearrangeFragment.class, args);
                                } else {
                                    Bundle args = new Bundle();
                                    args.putString("extra_title", mTitle);
                                    args.putSerializable("extra_models", mDataList);
                                    JumpHelper.replaceFragment(getContext(), ContentPublishingRearrangeFragment.class, args);
                                }
                            } else if ("mature".equals(type)) {
                                // Flips the mature checkbox inside the clicked row.
                                CheckBox checkBox = (CheckBox)view.findViewById(R.id.mature_checkbox);
                                checkBox.setChecked(!checkBox.isChecked());
                            }
                            break;
                    }
            }
        });

        // Shared links are parsed automatically when a URL is present and the media are not yet
        // resolved, that is, there is no media or the first item has no media id. The 500 ms delay
        // and the progress bar cover the lookup.
        if (mFrom != null && (mFrom.equals("url_share") || mFrom.equals("url_link")) &&
                !TextUtils.isEmpty(mSourceURL) && (mDataList.size() == 0 || TextUtils.isEmpty(mDataList.get(0).getMediaVid()))) {
            showProgressBar();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parseShareURL(mSourceURL);
                }
            }, 500);
        }

        // Prompts for login as soon as the screen opens; logged-in users get resize mode so the
        // keyboard does not cover the list, and onDestroyView puts pan mode back.
        if (!AppContext.getInstance().isLogin()) {
            LoginDialogFragment.show("publish", getFragmentManager());
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Shows the board menu as a dropdown under the tapped title row. Its list height is the item
     * height times the smaller of the configured visible count and the item count; for example a
     * 48 px item height, a count of 5 and 3 items give 144 px.
     */
    private void showBoardList(View anchorview) {
        View contentView = LayoutInflater.from(anchorview.getContext()).inflate(R.layout.content_publishing_fragment_boards, null);
        mBoardRecyclerView = contentView.findViewById(R.id.list);
        if (mBoardRecyclerView != null) {
            int height = (int) (getResources().getDimension(R.dimen.publish_board_height));
            int defaultShowCount = getResources().getInteger(R.integer.publish_board_menu_height);
            int wholeCount = mBoardAdapter.getItemCount();
            height *= defaultShowCount > wholeCount ? wholeCount : defaultShowCount;
            mBoardRecyclerView.getLayoutParams().height = height;
            mBoardRecyclerView.requestLayout();
        }

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Sized from a measurement of the inflated content and created non-focusable.
        final PopupWindow window = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), false);

        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mBoardRecyclerView.setLayoutManager(manager);
        mBoardRecyclerView.setAdapter(mBoardAdapter);
        // View holders are registered on every opening, since the shared adapter is reused across
        // popups.
        mBoardAdapter.registerViewHolder(FeedItem.Type.FEED_BOARD, ContentPostBoardViewHolder.CREATOR);
        mBoardAdapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, ContentPostBoardEmptyViewHolder.CREATOR);
        // On dismissal the arrow is reset, the list reference dropped and mCurrentMenuWindow
        // cleared after a delay.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                findViewById(getView(), R.id.board_arrow).setSelected(false);
                mBoardRecyclerView = null;
                clearCurrentMenuWindow();
            }
        });

        mBoardAdapter.setClickListener(new CollectionItemViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(CollectionItemViewHolder item, View view, Object model, String type) {
                // The SYS_EMPTY row only closes the menu. Tapping a board writes its name into the
                // title row's board text, then stores it as mBoard, or clears mBoard for the
                // placeholder or an id-less board.
                if (item.getItemModel().getType() == FeedItem.Type.SYS_EMPTY) {
                    window.dismiss();
                } else {
                    ContentPostBoardViewHolder viewHolder = (ContentPostBoardViewHolder)item;
                    FeedItemData<Board> itemData = viewHolder.getItemModel();
                    TextView textView = (TextView)findViewById(getView(), R.id.board_text);
                    textView.setText(itemData.getModel().getName());
                    if (!TextUtils.isEmpty(itemData.getModel().getId()) && !itemData.getModel().getId().equals(FAKE_BOARD_ID)) {
                        mBoard = itemData.getModel();
                        mContentPostTitle.setInitBoardName(mBoard.getName());
                    } else {
                        mBoard = null;
                    }

                    window.dismiss();
                }
            }
        });

        // Keeps the board adapter in sync with collection changes while the menu exists. The
        // observer of an earlier menu goes first, so each change is told to the adapter once.
        mBoardDataCollection.removeOnDataSetChangedObserver();
        mBoardDataCollection.addOnDataSetChangedObserver(new DataCollection.OnDataSetChangedObserver() {
            @Override
            public void onItemAdded(int position, Object object) {
                mBoardAdapter.notifyItemInserted(position);
            }

            @Override
            public void onItemChanged(int position, Object object) {
                mBoardAdapter.notifyItemChanged(position, object);
            }

            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                mBoardAdapter.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onItemRemoved(int position) {
                mBoardAdapter.notifyItemRemoved(position);
            }

            @Override
            public void onItemReplaced(int position, Collection replacement) {
                mBoardAdapter.notifyItemRangeChanged(position, replacement.size());
            }

            @Override
            public void onItemsAllReplaced(Collection replacement) {
                mBoardAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemsAdded(int startPosition, Collection items) {
                mBoardAdapter.notifyItemRangeInserted(startPosition, items.size());
            }

            @Override
            public void onItemsRemoved() {
                mBoardAdapter.notifyDataSetChanged();
            }
        });
        // More than the placeholder board means boards are already loaded and only need redrawing;
        // otherwise a load is started.
        if (mBoardDataCollection.size() > 1) {
            mBoardAdapter.notifyDataSetChanged();
        } else {
            mBoardDataCollection.refresh(null, mBoardCallback);
        }
        // A background drawable together with outside touch lets a tap outside the popup dismiss
        // it, and the popup stays non-focusable.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setFocusable(false);
        window.showAsDropDown(anchorview, 0, 0);
        // Stored so back press and other row taps can close the menu first.
        mCurrentMenuWindow = window;
    }

    /**
     * Runs after each board load while the fragment is alive: the placeholder's name is reset from
     * resources, and the list height is set to item height times every item, with no cap unlike
     * showBoardList. The adapter is then redrawn; errors return false.
     */
    private FeedCollection.RequestCallback mBoardCallback = new FeedCollection.RequestCallback() {
        @Override
        public void onSuccess(List<FeedItemData> newItems, int totalCount) {
            if (isAlive()) {
                for (FeedItemData item : mBoardDataCollection) {
                    if (item.getType() == FeedItem.Type.FEED_BOARD) {
                        Board b = (Board)item.getModel();
                        if (b.getId().equals(FAKE_BOARD_ID)) {
                            b.setName(getResources().getString(R.string.publish_board_name));
                            break;
                        }
                    }
                }

                // A load that yields no real boards leaves only the placeholder, which is replaced
                // by a single SYS_EMPTY row; tapping that row just closes the menu.
                if (mBoardDataCollection.size() == 1 && mBoardDataCollection.get(0).getId().equals(FAKE_BOARD_ID)) {
                    mBoardDataCollection.clear();
                    mBoardDataCollection.add(new FeedItemData(FeedItem.Type.SYS_EMPTY, UUID.randomUUID() + "", new Object()));
                }

                if (mBoardRecyclerView != null) {
                    int height = (int) (getResources().getDimension(R.dimen.publish_board_height));
                    height *= mBoardAdapter.getItemCount();
                    mBoardRecyclerView.getLayoutParams().height = height;
                }

                if (mBoardAdapter != null) {
                    mBoardAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public boolean onError(ReactCallback.ErrorInfo error) {
            return false;
        }
    };

    /**
     * Clears mCurrentMenuWindow 500 ms later, so for that short time the other handlers still see
     * the menu as open; with no view the field is left unchanged.
     */
    private void clearCurrentMenuWindow() {
        if (getView() != null) {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCurrentMenuWindow = null;
                }
            }, 500);
        }
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected DataCollection getCollection() {
        return mDataCollection;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLinearLayoutManager;
    }

    /**
     * Receives bus events from the media selector, the tag screen and the rearrange and edit
     * flows, and applies them to mDataList, mDataCollection and the title row.
     */
    class EventHandler {
        @Subscribe
        public void onMediaBeanChange(MediaBean.Collection event) {
            // Expects the new list to be the old list with items added at the end: only indices
            // from the old size to the new size get rows. For example, 2 old and 5 new items
            // insert rows for items 2, 3 and 4 at positions 4, 5 and 6.
            int dataStart = mDataList.size();
            int dataEnd = event.getModels().size();
            for (int i = dataStart; i < dataEnd; i++) {
                mDataCollection.add(DATA_START_INDEX + i, new FeedItemData(FeedItem.Type.CONTENT_TO_POST, UUID.randomUUID().toString(), new ContentPostData(event.getModels().get(i))));
            }
            mDataList = event.getModels();
        }

        @Subscribe
        public void onTagAdd(Tag.Add event) {
            mContentPostTitle.addOneTag(event.getModel());
            // Redraws only the title row, found by its id.
            getAdapter().notifyItemChanged(mDataCollection.indexOf(mContentPostTitle.getId()));
        }

        @Subscribe
        public void onFinishedEditPost(UpdatePostEvent event) {
            // In update mode 1, when editing a multi post, the new post replaces mEditPost, every
            // row from index 2 to the end is removed, and the post's items are appended in order.
            if (event.getUpdateMode() == 1) {
                if (mFrom.equals("board_post")) {
                    mEditPost = event.getPost();
                    if (mEditPost instanceof Post.Multi) {
                        Iterator<FeedItem> it = ((Post.Multi) mEditPost).getItems().iterator();
                        int size = mDataCollection.size();
                        for (int i = DATA_START_INDEX; i < size; i++) {
                            mDataCollection.remove(DATA_START_INDEX);
                        }
                        while (it.hasNext()) {
                            FeedItem model = it.next();
                            mDataCollection.add(new FeedItemData(model.getType(), model.getId(), model));
                        }
                    }
                }
            } else if (event.getUpdateMode() == UpdatePostEvent.UPDATE_POST_EDIT_SORT_MEDIA_LIST) {
                // Applies a reordered list: the old media rows are removed, the new ones inserted
                // in order, and sequence numbers reset to 1..n. For example, [C, A, B] gets 1, 2
                // and 3.
                ArrayList<MediaBean> newList = event.getNewDataList();
                int size = newList.size();
                for (int i = 0; i < mDataList.size(); i++) {
                    mDataCollection.remove(DATA_START_INDEX);
                }

                for (int i = 0; i < size; i++) {
                    mDataCollection.add(DATA_START_INDEX + i, new FeedItemData(FeedItem.Type.CONTENT_TO_POST, UUID.randomUUID().toString(), new ContentPostData(newList.get(i))));
                    newList.get(i).setSeqNo(i+1);
                }

                mDataList = newList;
            }
        }
    }

    /**
     * Undoes the bus and JS event registrations; the LOGIN listener is unregistered even if it was
     * never registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mRecyclerView = null;
        EventDispatcher.unregister(mEventHandler);
        EventsModule.getInstance().unregisterEvent("COUNTRY_CHANGE", mCountryEventHandler);
        EventsModule.getInstance().unregisterEvent("LOGIN", mLoginHandler);
    }

    /**
     * Restores pan mode and drops view references; hideProgressBar and validateContent null-check
     * them, so late callbacks only skip their view updates.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mRecyclerView = null;
        mPostView = null;
        mBoardRecyclerView = null;
        mProgressBar = null;
        mLinearLayoutManager = null;
    }

    /**
     * Reloads the board list when the country changes, since the available boards can differ.
     */
    EventsModule.EventListener mCountryEventHandler = new EventsModule.EventListener<Object>() {
        @Override
        public void onEvent(String eventType, Object event) {
            mBoardDataCollection.refresh(null, mBoardCallback);
        }
    };

}
