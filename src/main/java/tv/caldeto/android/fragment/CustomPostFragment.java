/*
 * Shows a refreshable feed of posts under a toolbar title taken from the arguments, with optional
 * blob ids sent on the first refresh. The click listener, installed by the constructor, handles
 * taps on the post item types. Like, dislike, follow and favourite taps go to the server, and
 * board, user and plain taps open other screens. The last action sent by this class is kept in
 * mLastAction, so that the shared callback can pick which login prompt to show when the server
 * rejects an anonymous user. It also shows a one-time notice for user-submitted queries.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.model.StatisticsFeedItem;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.utils.JumpHelper;

public class CustomPostFragment extends PostsFragment{

    private TextView mTitleView;
    private Toolbar mToolbar;

    private static final String ARG_TITLE = "title";
    protected static final String KEY_BLOB_IDS = "blob_ids";

    private String mTitle;
    private String mBlobIds;
    /**
     * Holds the name of the most recent server action that this class sends itself ("follow_board"
     * or "favorite"). mPostServerActionCallback reads it to decide how to react.
     */
    private String mLastAction;

    CollectionItemViewHolder.OnItemClickListener mClickListener = new CollectionItemViewHolder.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(CollectionItemViewHolder item, View view, Object model, String type) {
            // only post item types are handled
            if ((item.getItemViewType() & FeedItem.Type.VALID_MASK) != 0) {
                FeedItemData feedItemData = ((FeedItemData) item.getItemModel());
                // The bundle stays null unless the model is a StatisticsFeedItem, so likes,
                // dislikes and statistics events may receive a null bundle.
                Bundle bundle = null;
                if (((FeedItemData) item.getItemModel()).getModel() instanceof StatisticsFeedItem) {
                    bundle = ((StatisticsFeedItem) ((FeedItemData) item.getItemModel()).getModel()).getEventBundle();
                }
                switch (item.getItemViewType()) {
                    case FeedItem.Type.FEED_GIF_POST:
                    case FeedItem.Type.FEED_VIDEO_POST:
                    case FeedItem.Type.FEED_MULTI_POST:
                    case FeedItem.Type.FEED_POST_BIG_VIDEO:
                    case FeedItem.Type.FEED_POST_BIG_MULTI:
                    case FeedItem.Type.FEED_POST_BIG_GIF:
                        switch (type) {
                            case "like":
                                likePost(bundle, feedItemData);
                                break;
                            case "dislike":
                                dislikePost(bundle, feedItemData);
                                break;
                            case "follow":
                                mLastAction = "follow_board";
                                mDataCollection.action("follow_board", feedItemData, null, mPostServerActionCallback);
                                break;
                            case "fav":
                                mLastAction = "favorite";
                                mDataCollection.action("favorite", feedItemData, null, mPostServerActionCallback);
                                // Checks isFav right after the action is sent. A post that reads
                                // as not favourited logs "favorite", and one that reads as
                                // favourited logs "un_favorite".
                                if (!((Post) feedItemData.getModel()).isFav()) {
                                    StatisticsManager.getInstance().onFireBaseEvent("favorite", bundle);
                                } else {
                                    StatisticsManager.getInstance().onFireBaseEvent("un_favorite", bundle);
                                }
                                break;
                            case "board":
                                // For board and user taps, the clicked model is cast directly. The
                                // view holder has to pass a Board or a User for these type
                                // strings.
                                Board board = ((Board) model);
                                JumpHelper.enterBoard(getContext(), board);
                                break;
                            case "user":
                                User user = ((User) model);
                                JumpHelper.enterProfile(getContext(), user);
                                break;
                            default:
                                // Any other click type opens the post only when the item type has
                                // a bit of VALID_MASK set.
                                if ((((FeedItemData) item.getItemModel()).getType() & FeedItem.Type.VALID_MASK) > 0) {
                                    JumpHelper.enterPost(getContext(), feedItemData);
                                }
                                break;
                        }
                        break;
                }
            }
        }
    };

    /**
     * One callback shared by every post action in this fragment, so it relies on mLastAction to
     * know which request finished.
     */
    private FeedCollection.RequestCallback mPostServerActionCallback = new FeedCollection.RequestCallback() {
        @Override
        public void onSuccess(List<FeedItemData> items, int validCount) {
            // On success, the first-like and first-dislike flags are recorded the first time only.
            // They are keyed on "like_post" and "dislike_post", which this class does not assign
            // itself.
            if ("dislike_post".equals(mLastAction)) {
                if (UserSettings.isFirstDislike()) {
                    UserSettings.putFirstDislike();
                }
            }

            if ("like_post".equals(mLastAction)) {
                if (UserSettings.isFirstLike()) {
                    UserSettings.putFirstLike();
                }
            }
        }

        @Override
        public boolean onError(ReactCallback.ErrorInfo error) {
            // Returns true only when it shows a dialog while the fragment is alive. Every other
            // error, and any error after the fragment is gone, returns false.
            if (isAlive()) {
                if (error.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_1 ||
                        error.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_2 ||
                        error.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_3) {
                    // The three point-dislike error codes all show the server's message in a
                    // warning dialog, with one OK button that just dismisses it.
                    SCDialogFragment.showDialog(getContext(), R.drawable.ic_dialog_error, getResources().getString(R.string.dialog_title_post_warning), error.getMessage(), getResources().getString(R.string.dialog_button_text_ok), null, new SCDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog, View view) {
                            dialog.dismiss();
                        }
                    });
                    return true;
                }

                // For a fake-user error, a login dialog is shown with a source tag matching the
                // last action. If no branch matches, no dialog appears but true is still returned.
                if (error.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                    if (mLastAction == "dislike_post") {
                        LoginDialogFragment.show("dislike", getFragmentManager());
                    } else if (mLastAction == "like_post") {
                        LoginDialogFragment.show("like", getFragmentManager());
                    } else if (mLastAction == "favorite") {
                        LoginDialogFragment.show("feed_fav", getFragmentManager());
                    } else if (mLastAction == "follow_board") {
                        LoginDialogFragment.show("feed_follow_board", getFragmentManager());
                    }
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The title is optional and stays null when it is missing. The blob ids come from
        // "extra_text". Both are stored before super.onCreate runs.
        if (getArguments().containsKey("extra_title")) {
            mTitle = getArguments().getString("extra_title");
        }
        mBlobIds = getArguments().getString("extra_text");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.all_social;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The toolbar and title view are looked up here but used in onViewCreated, which runs
        // after this returns.
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mTitleView = (TextView) findViewById(view, R.id.toolbar_title);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the view references so that the destroyed view hierarchy is not held while the
        // fragment lives on.
        mTitleView = null;
        mToolbar = null;
        super.onDestroyView();
    }

    @Override
    public void refreshData() {
        // Returns quietly when the list view is not there yet, and nothing is requested.
        if (getRefreshListView() == null) {
            return;
        }
        getRefreshListView().setRefreshing(true);
        WritableMap requestMap = new WritableNativeMap();
        // The ids go only into the request map. Because they are cleared after the first
        // successful refresh, later refreshes send an empty map.
        if (!TextUtils.isEmpty(mBlobIds)) {
            requestMap.putString("ext_blob", mBlobIds);
        }
        getCollection().refresh(requestMap, new FeedCollection.RequestCallback() {

            @Override
            public void onSuccess(List<FeedItemData> items, int validCount) {
                if (isAlive()) {
                    mBlobIds = null;
                    getRefreshListView().setRefreshing(false);
                    // The scroll is posted to the view so it runs after the refreshed items are
                    // laid out. The null check covers a view torn down before it runs.
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getRecyclerView() != null) {
                                getRecyclerView().scrollToPosition(0);
                            }
                        }
                    });
                }
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo error) {
                if (isAlive()) {
                    if(getRefreshListView()!=null) {
                        getRefreshListView().setRefreshing(false);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolBar(mToolbar);
        mTitleView.setText(mTitle);

        // The user-submitted notice is shown once. The setting is marked as shown as soon as the
        // dialog opens, not when the user dismisses it.
        if("user_submitted".equals(getArguments().getString("query_type"))) {
            if (UserSettings.isShowUserSubmittedNotice()) {
                SCDialogFragment.showDialog(getContext(), R.drawable.ic_dialog_error, getString(R.string.first_enter_notice_dialog_title), getString(R.string.first_enter_usersubmmit_notice_dialog_title), getResources().getString(R.string.dialog_button_text_ok), null, new SCDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog, View view) {
                        dialog.dismiss();
                    }
                });
                UserSettings.setShowUserSubmittedNotice();
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so mClickListener is already set when it
     * is passed here.
     */
    public CustomPostFragment() {
        setOnItemClickListener(mClickListener);
    }

    @Override
    protected void registerModel(FeedItemFactory itemFactory) {
        itemFactory.registerModel(FeedItem.Type.FEED_BOARD, FeedItemFactory.JsonFeedItemCreator.getInstance());
        itemFactory.registerModel(FeedItem.Type.SYS_LOAD_MORE, FeedItemFactory.SimpleCreator.getInstance());
        itemFactory.registerModel(FeedItem.Type.FEED_POST_BIG_GIF, FeedItemFactory.JsonFeedItemCreator.getInstance());
        itemFactory.registerModel(FeedItem.Type.FEED_POST_BIG_VIDEO, FeedItemFactory.JsonFeedItemCreator.getInstance());
        itemFactory.registerModel(FeedItem.Type.FEED_POST_BIG_MULTI, FeedItemFactory.JsonFeedItemCreator.getInstance());
        itemFactory.registerModel(FeedItem.Type.FEED_GIF_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        itemFactory.registerModel(FeedItem.Type.FEED_MULTI_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        itemFactory.registerModel(FeedItem.Type.FEED_VIDEO_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        itemFactory.registerModel(FeedItem.Type.SYS_EMPTY, FeedItemFactory.SimpleCreator.getInstance());
    }
}
