/*
 * Shows a two-column staggered feed of posts. Its query (type, argument, sort, time window and
 * style) goes from newInstance into the fragment arguments, and from there into a PostsCollection
 * that getCollection builds on first use. onCreate derives a page type from query_type, and
 * registerViewHolder uses it to pick the empty-state and login rows. Item clicks reach a listener
 * that switches on the holder's view type and a param string, and sends server actions named in
 * mLastAction so the shared request callback can react to the right one. An event-bus handler
 * removes deleted posts from the current collection.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.squareup.otto.Subscribe;

import java.util.Collection;
import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.collection.DataCollection;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.divider.PostItemDecoration;
import tv.caldeto.android.event.DeletePostEvent;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.PostsCollection;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.model.StatisticsFeedItem;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.react.js.PostsModule;
import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.SysUtils;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.BoardAnnouncementViewHolder;
import tv.caldeto.android.viewholder.CommonLoadMoreViewHolder;
import tv.caldeto.android.viewholder.MagazineSinglePostViewHolder;
import tv.caldeto.android.viewholder.PostFeedEmptyViewHolder;
import tv.caldeto.android.viewholder.RecommendHomeViewHolder;
import tv.caldeto.android.viewholder.RecommendYouMayMissedViewHolder;
import tv.caldeto.android.viewholder.board.BoardTimeLabelViewHolder;
import tv.caldeto.android.viewholder.feed.FeedHistoryViewHolder;
import tv.caldeto.android.viewholder.feed.ListViewHolder;
import tv.caldeto.android.viewholder.feed.PostViewHolder;
import tv.caldeto.android.viewholder.post.MagazinePostViewHolder;

/**
 * Through its overrides it supplies the base feed fragment with its recycler view, layout manager,
 * refresh view, collection, model creators and view holders.
 */
public class PostsFragment extends PageItemFeedsFragment {

    /**
     * Non-null exactly while registered with EventDispatcher, which lets registerEventHandler and
     * unregisterEventHandler skip duplicate calls.
     */
    private EventHandler mEventHandler;
    /**
     * Span count of the staggered grid built in onCreateView.
     */
    protected static final int COLUMN_COUNT = 2;
    protected FeedRecyclerView mRecyclerView;
    protected StaggeredGridLayoutManager mLayoutManager;
    protected RefreshListView mRefreshListView;
    /**
     * Set on the first getCollection call and replaced by resetCollection and updateCollection;
     * the click listener and the like/dislike code read this field when they run, so they act on
     * whichever collection is current then.
     */
    protected PostsCollection mDataCollection;

    /**
     * Holds the name of the last action sent (favorite, follow_board, like_post or dislike_post).
     * mPostServerActionCallback reads it to interpret a result, so it is assigned just before each
     * action call.
     */
    protected String mLastAction;

    /**
     * Stays NORMAL_POSTS_PAGE unless onCreate sees query type feed, search or fav.
     */
    private PostPageType mPostPageType = PostPageType.NORMAL_POSTS_PAGE;

    /**
     * query_type and query_arg are always stored, even when null, while sort, time and style are
     * stored only when non-empty. For example, newInstance("fav", "x", "", null, "list") stores
     * query_type, query_arg and query_style, so getParamMap later puts just those three keys.
     */
    public static PostsFragment newInstance(String query_type, String query_arg, String query_sort, String query_time, String query_style) {
        PostsFragment fragment = new PostsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("query_type", query_type);
        arguments.putString("query_arg", query_arg);
        if (!TextUtils.isEmpty(query_sort)) {
            arguments.putString("query_sort", query_sort);
        }
        if (!TextUtils.isEmpty(query_time)) {
            arguments.putString("query_time", query_time);
        }
        if (!TextUtils.isEmpty(query_style)) {
            arguments.putString("query_style", query_style);
        }
        fragment.setArguments(arguments);


        return fragment;
    }

    /**
     * Read only in registerViewHolder, to choose the empty-state and login view holders.
     */
    private enum PostPageType {
        POSTS_PAGE, FAVORITES_PAGE, FACEBOOK_PAGE, NORMAL_POSTS_PAGE
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // feed and search both map to POSTS_PAGE, and any other type, including a missing one,
        // keeps the default. getArguments() must be non-null here, so the fragment needs its
        // arguments set, as newInstance does.
        if ("feed".equals(getArguments().getString("query_type")) || "search".equals(getArguments().getString("query_type"))) {
            mPostPageType = PostPageType.POSTS_PAGE;
        } else if ("fav".equals(getArguments().getString("query_type"))) {
            mPostPageType = PostPageType.FAVORITES_PAGE;
        }

    }

    /**
     * Protected so a subclass can use another layout, which must still hold a FeedRecyclerView
     * with id android.R.id.list and a RefreshListView with id android.R.id.widget_frame.
     */
    protected int getLayoutId() {
        return R.layout.refresh_list_view_with_padding_2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        // A new manager is made each time the view is created, so getLayoutManager returns the one
        // for the current view.
        mLayoutManager = new StaggeredGridLayoutManager(COLUMN_COUNT, StaggeredGridLayoutManager.VERTICAL);

        // The cast requires the list view in the inflated layout to be a FeedRecyclerView, or a
        // ClassCastException is thrown.
        mRecyclerView = (FeedRecyclerView) findViewById(view, android.R.id.list);
        PostItemDecoration decoration = new PostItemDecoration();
        // Given vertical orientation to match the vertical staggered grid.
        decoration.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(decoration);

        mRefreshListView = (RefreshListView) findViewById(view, android.R.id.widget_frame);

        mRecyclerView.setActiveEnable(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views belong to the fragment's view, which can be destroyed while the fragment lives
        // on, so the references are cleared; changeLayoutStyle checks for this null.
        mRecyclerView = null;
        mRefreshListView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same check guards syncActiveStatus, so both skip the update while the app is in the
        // background.
        if (SysUtils.isAppForeground()) {
            getRecyclerView().dispatchUpdateOnAnimationFinished(false);
        }
    }


    /**
     * Lets callers outside the fragment repeat the update onResume does.
     */
    public void syncActiveStatus() {
        if (SysUtils.isAppForeground()) {
            getRecyclerView().dispatchUpdateOnAnimationFinished(false);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getAdapter().setClickListener(mOnItemClickListener == null ? mInitItemClickListener : mOnItemClickListener);

        // Applies padding for items already in the collection, because the observer only rechecks
        // on a full replacement.
        checkStyle(getCollection());
    }


    /**
     * Padding style gives both sides the divider_post_def_edge dimension, and the top too unless
     * the list is empty or starts with a FEED_GUIDE item. Bottom padding is zero in both styles.
     */
    private void changeLayoutStyle(boolean paddingStyle) {
        // Returns early after onDestroyView or while detached, since both the view and a Context
        // are needed.
        if (getRecyclerView() == null || getContext() == null) {
            return;
        }
        if (paddingStyle) {
            int edgeSpace = getContext().getResources().getDimensionPixelSize(R.dimen.divider_post_def_edge);
            if (getCollection().isEmpty() || FeedItem.Type.FEED_GUIDE == getCollection().get(0).getType()) {
                getRecyclerView().setPadding(edgeSpace, 0, edgeSpace, 0);
            } else {
                getRecyclerView().setPadding(edgeSpace, edgeSpace, edgeSpace, 0);
            }
        } else {
            getRecyclerView().setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void addCollectionObserver() {
        super.addCollectionObserver();
        // Only two callbacks act: removing all items refreshes the whole adapter, and replacing
        // all items reruns the padding check on the new items. Single adds, moves and removals
        // leave padding as it was, so adding media posts to a list that had none keeps the
        // non-padded style until the next full replacement.
        getCollection().addOnDataSetChangedObserver(new DataCollection.OnDataSetChangedObserver<FeedItemData>() {
            @Override
            public void onItemChanged(int position, FeedItemData itemData) {

            }

            @Override
            public void onItemRemoved(int position) {
            }

            @Override
            public void onItemReplaced(int position, Collection<FeedItemData> collection) {
            }

            @Override
            public void onItemsRemoved() {
                // mAdapter is a base-class field that may still be null, so the refresh is skipped
                // then.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemsAdded(int position, Collection<FeedItemData> collection) {

            }

            @Override
            public void onItemAdded(int position, FeedItemData feedItemData) {
            }

            @Override
            public void onItemsAllReplaced(Collection<FeedItemData> collection) {
                checkStyle(collection);
            }

            @Override
            public void onItemMoved(int fromPosition, int toPosition) {

            }
        });
    }

    /**
     * Turns padding on as soon as one item is a GIF, video or multi post, and the loop stops at
     * the first match. For example, SYS_LABEL, FEED_VIDEO_POST, SYS_LOAD_MORE stops at the second
     * item with padding on, while an empty collection leaves padding off. The instanceof test
     * skips any element that is not FeedItemData, null included.
     */
    private void checkStyle(Collection<FeedItemData> collection) {
        boolean paddingStyle = false;
        for (Object o : collection) {
            if (o instanceof FeedItemData) {
                FeedItemData itemData = (FeedItemData) o;
                int type = itemData.getType();
                if (type == FeedItem.Type.FEED_GIF_POST ||
                        type == FeedItem.Type.FEED_VIDEO_POST ||
                        type == FeedItem.Type.FEED_MULTI_POST) {
                    paddingStyle = true;
                    break;
                }
            }
        }
        changeLayoutStyle(paddingStyle);
    }

    /**
     * Optional external listener; onViewCreated uses it instead of mInitItemClickListener when it
     * is non-null.
     */
    protected CollectionItemViewHolder.OnItemClickListener mOnItemClickListener;
    /**
     * Default click handling. The holder's model is cast to FeedItemData, so every holder in this
     * adapter must carry that type, and params names the clicked part of the item, such as fav,
     * user or like.
     */
    public CollectionItemViewHolder.OnItemClickListener mInitItemClickListener = new CollectionItemViewHolder.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(CollectionItemViewHolder holder, View clickView, Object model, String params) {
            FeedItemData itemData = (FeedItemData) holder.getItemModel();
            if (itemData.getType() == FeedItem.Type.FEED_HISTORY) {
                // Passes the history item itself to loadMore on the current collection, whatever
                // the holder's view type.
                mDataCollection.loadMore(itemData, null);
            } else {
                // Only view types with a bit inside VALID_MASK reach this switch. A click on any other
                // view type does nothing unless the item's own type is 65552, which the branch
                // above already handled.
                if ((holder.getItemViewType() & FeedItem.Type.VALID_MASK) != 0) {
                    // Dispatch uses the holder's view type. Grid and big posts get the full set of
                    // actions, while list posts get only like, dislike and open.
                    switch (holder.getItemViewType()) {
                        case FeedItem.Type.FEED_HISTORY:
                            mDataCollection.loadMore(itemData, null);
                            break;
                        case FeedItem.Type.FEED_GIF_POST:
                        case FeedItem.Type.FEED_VIDEO_POST:
                        case FeedItem.Type.FEED_MULTI_POST:
                        case FeedItem.Type.FEED_POST_BIG_VIDEO:
                        case FeedItem.Type.FEED_POST_BIG_MULTI:
                        case FeedItem.Type.FEED_POST_BIG_GIF:
                            // The analytics bundle comes only from a model that is a
                            // StatisticsFeedItem; otherwise null goes to every event logged below.
                            Bundle eventBundle = null;
                            if (((FeedItemData) holder.getItemModel()).getModel() instanceof StatisticsFeedItem) {
                                eventBundle = ((StatisticsFeedItem) ((FeedItemData) holder.getItemModel()).getModel()).getEventBundle();
                            }
                            switch (params) {
                                // The event name depends on isFav() read after the action call: a
                                // post not marked fav at that point logs favorite, otherwise
                                // un_favorite. The cast requires the model to be a Post.
                                case "fav":
                                    mLastAction = "favorite";
                                    mDataCollection.action(mLastAction, itemData, null, mPostServerActionCallback);
                                    if (!((Post) itemData.getModel()).isFav()) {
                                        StatisticsManager.getInstance().onFireBaseEvent("favorite", eventBundle);
                                    } else {
                                        StatisticsManager.getInstance().onFireBaseEvent("un_favorite", eventBundle);
                                    }
                                    break;
                                case "user":
                                    // For user and board clicks the target comes in the model
                                    // argument, not the item, and it must be of the cast type.
                                    User user = (User) model;
                                    JumpHelper.enterProfile(getContext(), user);
                                    break;
                                case "board":
                                    Board board = (Board) model;
                                    JumpHelper.enterBoard(getContext(), board);
                                    break;
                                case "like":
                                    // Like and dislike go through helpers that check login and the
                                    // first-use prompt before any request is sent.
                                    likePost(eventBundle, itemData);

                                    break;
                                case "dislike":
                                    dislikePost(eventBundle, itemData);
                                    break;
                                case "follow":
                                    // The error callback maps this action name to a follow-board
                                    // login prompt.
                                    mLastAction = "follow_board";
                                    mDataCollection.action(mLastAction, itemData, null, mPostServerActionCallback);
                                    break;
                                default:
                                    // An unrecognised or null-free default param opens the post
                                    // only when the item's own type also has a bit inside VALID_MASK.
                                    if ((itemData.getType() & FeedItem.Type.VALID_MASK) > 0) {
                                        JumpHelper.enterPost(getContext(), itemData);
                                    }
                                    break;
                            }
                            break;
                        case FeedItem.Type.FEED_POST_LIST_VIDEO:
                        case FeedItem.Type.FEED_POST_LIST_MULTI:
                        case FeedItem.Type.FEED_POST_LIST_GIF:
                            // Same bundle lookup as the big-post branch. Here fav, user, board and
                            // follow have no case of their own, so those params fall to default
                            // and may open the post.
                            Bundle bundle = null;
                            if (((FeedItemData) holder.getItemModel()).getModel() instanceof StatisticsFeedItem) {
                                bundle = ((StatisticsFeedItem) ((FeedItemData) holder.getItemModel()).getModel()).getEventBundle();
                            }
                            switch (params) {
                                case "like":
                                    likePost(bundle, itemData);
                                    break;
                                case "dislike":
                                    dislikePost(bundle, itemData);
                                    break;
                                default:
                                    if ((itemData.getType() & FeedItem.Type.VALID_MASK) > 0) {
                                        JumpHelper.enterPost(getContext(), itemData);
                                    }
                                    break;
                            }
                            break;
                    }
                }
            }
        }
    };

    /**
     * SimpleCreator serves structural rows (guide, label, load more, empty, history, login, feed
     * title, space), and JsonFeedItemCreator serves posts, recommendations, announcements and the
     * jumper.
     */
    @Override
    protected void registerModel(FeedItemFactory factory) {
        factory.registerModel(FeedItem.Type.FEED_GUIDE, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_BOARD_ANNOUNCEMENT, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_GIF_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_MULTI_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_VIDEO_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_BIG_MULTI, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_BIG_VIDEO, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_BIG_GIF, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_LIST_GIF, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_LIST_VIDEO, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_LIST_MULTI, FeedItemFactory.JsonFeedItemCreator.getInstance());

        factory.registerModel(FeedItem.Type.SYS_LABEL, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_LOAD_MORE, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_EMPTY, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_HISTORY, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_ITEM_LOGIN, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_RECOMMEND_FEED_TITLE, FeedItemFactory.SimpleCreator.getInstance());

        factory.registerModel(FeedItem.Type.FEED_RECOMMEND_YOU_MAY_MISSED, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_RECOMMEND, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_RECOMMEND_COUNTED, FeedItemFactory.JsonFeedItemCreator.getInstance());

        factory.registerModel(FeedItem.Type.SYS_JUMPER, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_SPACE, FeedItemFactory.SimpleCreator.getInstance());
    }

    /**
     * GIF, video and multi variants share one holder per layout family, except big posts: big
     * multi uses MagazinePostViewHolder while big video and big GIF use
     * MagazineSinglePostViewHolder.
     */
    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        adapter.registerViewHolder(FeedItem.Type.SYS_LOAD_MORE, CommonLoadMoreViewHolder.CREATOR);

        adapter.registerViewHolder(FeedItem.Type.SYS_LABEL, BoardTimeLabelViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_BOARD_ANNOUNCEMENT, BoardAnnouncementViewHolder.CREATOR);

        adapter.registerViewHolder(FeedItem.Type.FEED_GIF_POST, PostViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_MULTI_POST, PostViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_VIDEO_POST, PostViewHolder.CREATOR);

        adapter.registerViewHolder(FeedItem.Type.FEED_HISTORY, FeedHistoryViewHolder.CREATOR);

        adapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_MULTI, MagazinePostViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_VIDEO, MagazineSinglePostViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_GIF, MagazineSinglePostViewHolder.CREATOR);

        adapter.registerViewHolder(FeedItem.Type.FEED_POST_LIST_MULTI, ListViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_POST_LIST_VIDEO, ListViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_POST_LIST_GIF, ListViewHolder.CREATOR);

        adapter.registerViewHolder(FeedItem.Type.FEED_RECOMMEND, RecommendHomeViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_RECOMMEND_YOU_MAY_MISSED, RecommendYouMayMissedViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_RECOMMEND_COUNTED, RecommendHomeViewHolder.CREATOR);

        // The empty row and the login row share one creator per page type. NORMAL_POSTS_PAGE and
        // FACEBOOK_PAGE both take the default branch.
        switch (mPostPageType) {
            case POSTS_PAGE:
                adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_NORMAL_POSTS);
                adapter.registerViewHolder(FeedItem.Type.FEED_ITEM_LOGIN, PostFeedEmptyViewHolder.CREATOR_NORMAL_POSTS);
                break;
            case FAVORITES_PAGE:
                adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_FAVORITES);
                adapter.registerViewHolder(FeedItem.Type.FEED_ITEM_LOGIN, PostFeedEmptyViewHolder.CREATOR_FAVORITES);
                break;
            default:
                adapter.registerViewHolder(FeedItem.Type.FEED_ITEM_LOGIN, PostFeedEmptyViewHolder.CREATOR_POSTS);
                adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_POSTS);
        }
    }

    @Override
    protected FeedRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected FeedCollection getCollection() {
        // Built on the first call from getParamMap() and mItemFactory; later calls return the same
        // instance until resetCollection or updateCollection replaces it.
        if (mDataCollection == null) {
            mDataCollection = new PostsCollection(AppContext.getInstance().getJSModule(PostsModule.class), getParamMap(), mItemFactory);
        }
        return mDataCollection;
    }

    @Override
    protected void resetCollection() {
        // The old collection is destroyed before a fresh one is built from the unchanged fragment
        // arguments.
        if (mDataCollection != null) {
            mDataCollection.onDestroy();
        }
        mDataCollection = new PostsCollection(AppContext.getInstance().getJSModule(PostsModule.class), getParamMap(), mItemFactory);
    }

    /**
     * Copies the query from the arguments into a React Native map for the collection. query_type
     * is always put, even when absent, while the other four keys appear only if present in the
     * arguments. After newInstance that means query_arg always, and sort, time and style only when
     * they were non-empty.
     */
    WritableMap getParamMap() {
        WritableMap params = new WritableNativeMap();
        params.putString("query_type", getArguments().getString("query_type"));

        if (getArguments().containsKey("query_arg")) {
            params.putString("query_arg", getArguments().getString("query_arg"));
        }

        if (getArguments().containsKey("query_sort")) {
            params.putString("query_sort", getArguments().getString("query_sort"));
        }

        if (getArguments().containsKey("query_time")) {
            params.putString("query_time", getArguments().getString("query_time"));
        }

        if (getArguments().containsKey("query_style")) {
            params.putString("query_style", getArguments().getString("query_style"));
        }

        return params;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    @Override
    protected RefreshListView getRefreshListView() {
        return mRefreshListView;
    }

    /**
     * Switches to a new query without recreating the fragment: it clears the old collection and
     * drops its refresh count listener, builds a new collection, hands it to the base class,
     * preloads data and shows the refresh indicator. All five keys are put even when null or
     * empty, and the fragment arguments stay unchanged, so a later resetCollection goes back to
     * the original query.
     */
    public void updateCollection(String type, String arg, String sort, String time, String style) {

        if (mDataCollection != null) {
            mDataCollection.clear();
            mDataCollection.setRefreshCountListener(null);
        }
        WritableMap params = new WritableNativeMap();
        params.putString("query_type", type);

        params.putString("query_arg", arg);

        params.putString("query_sort", sort);

        params.putString("query_time", time);

        params.putString("query_style", style);

        mDataCollection = new PostsCollection(AppContext.getInstance().getJSModule(PostsModule.class), params,
                mItemFactory);
        updateCollection();

        preloadData();
        // The view may already be destroyed, so the indicator is shown only while the refresh view
        // exists.
        if (mRefreshListView != null) {
            mRefreshListView.setRefreshing(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases whichever collection is current when the fragment itself is destroyed.
        mDataCollection.onDestroy();
        mRecyclerView = null;
        mRefreshListView = null;
    }

    /**
     * Only stores the listener. onViewCreated reads it, so it takes effect only if set before the
     * view is created.
     */
    public void setOnItemClickListener(CollectionItemViewHolder.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    @Override
    protected void registerEventHandler() {
        super.registerEventHandler();
        // The null check keeps the bus from getting a second handler when registration is
        // requested more than once.
        if (mEventHandler == null) {
            mEventHandler = new EventHandler();
            EventDispatcher.register(mEventHandler);
        }
    }

    @Override
    protected void unregisterEventHandler() {
        super.unregisterEventHandler();
        if (mEventHandler != null) {
            // Dropping the reference after unregistering lets a later registerEventHandler create
            // and register a new handler.
            EventDispatcher.unregister(mEventHandler);
            mEventHandler = null;
        }
    }

    /**
     * A single callback serves every action this fragment sends, so a result is matched to its
     * action only through the value of mLastAction when the result arrives.
     */
    protected FeedCollection.RequestCallback mPostServerActionCallback = new FeedCollection.RequestCallback() {
        @Override
        public void onSuccess(List<FeedItemData> feedItems, int count) {
            // The first successful like or dislike is recorded through UserSettings. likePost and
            // dislikePost show their confirmation dialog while isFirstLike or isFirstDislike
            // returns true.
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
        public boolean onError(ReactCallback.ErrorInfo errorInfo) {
            boolean isHandled = false;
            // Returning false leaves the error unhandled here once the fragment is no longer
            // alive.
            if (!isAlive()) {
                return isHandled;
            }

            // Any of the three dislike-point codes shows the server's message in a dialog whose
            // single OK button just dismisses it.
            if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_1 ||
                    errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_2 ||
                    errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_3) {
                SCDialogFragment.showDialog(getContext(), R.drawable.ic_dialog_error, getResources().getString(R.string.dialog_title_post_warning),
                        errorInfo.getMessage(), getResources().getString(R.string.dialog_button_text_ok), null, new SCDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(DialogFragment dialogFragment, View view) {
                                dialogFragment.dismiss();
                            }
                        });
                isHandled = true;
            } else if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                if (mLastAction == "favorite") {
                    LoginDialogFragment.show("feed_fav", getFragmentManager());
                } else if (mLastAction == "follow_board") {
                    LoginDialogFragment.show("feed_follow_board", getFragmentManager());
                } else if (mLastAction == "dislike_post") {
                    LoginDialogFragment.show("dislike", getFragmentManager());
                } else if (mLastAction == "like_post") {
                    LoginDialogFragment.show("like", getFragmentManager());
                } else if (mLastAction == "favorite") {
                    LoginDialogFragment.show("home_fav", getFragmentManager());
                } else if (mLastAction == "follow_board") {
                    LoginDialogFragment.show("home_follow_board", getFragmentManager());
                }
                isHandled = true;
            }

            return isHandled;
        }
    };

    /**
     * Has three paths. When not logged in it shows the login dialog and sends nothing. On the
     * first like it shows a confirmation dialog, and only the confirm button sends the request and
     * logs vote_up. Otherwise it sends the request and logs the event at once. The dialog listener
     * captures itemData and eventBundle but reads mDataCollection only when pressed, so it uses
     * the collection current at confirm time.
     */
    void likePost(Bundle eventBundle, FeedItemData itemData) {
        if (!AppContext.getInstance().isLogin()) {
            LoginDialogFragment.show("like", getFragmentManager());
        } else if (UserSettings.isFirstLike()) {
            SCDialogFragment.showDialog(getActivity(), R.drawable.ic_up_icon,
                    getString(R.string.vote_up),
                    getString(R.string.vote_up_content),
                    getString(R.string.vote_up_capital),
                    getString(R.string.cancel),
                    new SCDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(DialogFragment dialogFragment, View v) {
                            switch (v.getId()) {
                                case R.id.cancel:
                                    dialogFragment.dismiss();
                                    break;
                                case R.id.confirm:
                                    mLastAction = "like_post";
                                    mDataCollection.action(mLastAction, itemData, null, mPostServerActionCallback);
                                    StatisticsManager.getInstance().onFireBaseEvent("vote_up", eventBundle);
                                    dialogFragment.dismiss();
                                    break;
                            }
                        }
                    });
        } else {
            mLastAction = "like_post";
            mDataCollection.action(mLastAction, itemData, null, mPostServerActionCallback);
            StatisticsManager.getInstance().onFireBaseEvent("vote_up", eventBundle);
        }
    }

    /**
     * Mirrors likePost with dislike_post, the vote_down event and the not-interested dialog.
     * mLastAction is set only when a request is actually sent, so cancelling the dialog keeps the
     * previous action name.
     */
    void dislikePost(Bundle eventBundle, FeedItemData itemData) {
        if (!AppContext.getInstance().isLogin()) {
            LoginDialogFragment.show("dislike", getFragmentManager());
        } else if (UserSettings.isFirstDislike()) {
            SCDialogFragment.showDialog(getActivity(), R.drawable.ic_down_icon,
                    getString(R.string.not_interested),
                    getString(R.string.not_interested_content),
                    getString(R.string.vote_down),
                    getString(R.string.cancel),
                    new SCDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(DialogFragment dialogFragment, View view) {
                            switch (view.getId()) {
                                case R.id.cancel:
                                    dialogFragment.dismiss();
                                    break;
                                case R.id.confirm:
                                    mLastAction = "dislike_post";
                                    mDataCollection.action(mLastAction, itemData, null, mPostServerActionCallback);
                                    StatisticsManager.getInstance().onFireBaseEvent("vote_down", eventBundle);
                                    dialogFragment.dismiss();
                                    break;
                            }
                        }
                    });
        } else {
            mLastAction = "dislike_post";
            mDataCollection.action(mLastAction, itemData, null, mPostServerActionCallback);
            StatisticsManager.getInstance().onFireBaseEvent("vote_down", eventBundle);
        }
    }


    /**
     * Inner class so the bus registers this handler object rather than the fragment; it reaches
     * the fragment's current mDataCollection.
     */
    private class EventHandler {
        @Subscribe
        public void onDeletePost(DeletePostEvent event) {
            if (event != null) {
                // Looks up the post by its model's id. A negative index means it is not in this
                // collection, so nothing is removed, and each event removes at most one item.
                int position = mDataCollection.indexOf(event.feedItemData.getModel().getId());
                if (position >= 0) {
                    mDataCollection.remove(position);
                }
            }

        }
    }

}
