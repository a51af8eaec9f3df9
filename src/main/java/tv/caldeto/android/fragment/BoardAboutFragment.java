/*
 * Shows a board's information as a refreshable feed list: plain labels and text, editable rule and
 * notice labels, moderator user rows and moderator-application entries. The base refresh fragment
 * drives loading through getCollection, getRecyclerView, getRefreshListView and getLayoutManager.
 * Meanwhile registerModel and registerViewHolder tell the factory and the adapter how each item
 * type is built and displayed. Item clicks are routed by view type and action string to follow or
 * unfollow, the user profile, the moderator form or the rule and notice editor. An event-bus
 * subscriber reloads the data whenever a RefreshBoardInfoEvent is posted.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.squareup.otto.Subscribe;

import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.divider.PostItemDecoration;
import tv.caldeto.android.event.RefreshBoardInfoEvent;
import tv.caldeto.android.feed.BoardInfoCollection;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.model.EditableLable;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.BoardInfoModule;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.BeModerateViewHolder;
import tv.caldeto.android.viewholder.board.BoardEditInfoLabelViewHolder;
import tv.caldeto.android.viewholder.board.BoardInfoLabelViewHolder;
import tv.caldeto.android.viewholder.board.BoardInfoMessageViewHolder;
import tv.caldeto.android.viewholder.board.BoardInfoUserViewHolder;
import tv.caldeto.android.viewholder.feed.CreateNewNoticeViewHolder;

public class BoardAboutFragment extends RefreshFeedsFragment {

    /**
     * Created lazily by getCollection and replaced by resetCollection; each instance is queried
     * with the board id from the arguments.
     */
    protected BoardInfoCollection mDataCollection;
    private LinearLayoutManager mLayoutManager;
    private FeedRecyclerView mRecyclerView;
    protected Handler mHandler;
    private RefreshListView mRefreshListView;
    /**
     * Non-null exactly while subscribed to EventDispatcher; the null checks in
     * registerEventHandler and unregisterEventHandler depend on this to avoid a second
     * subscription.
     */
    private EventHandler mEventHandler;

    /**
     * Stores the board id under "board_id", the key that every later read of the arguments in this
     * class uses.
     */
    public static BoardAboutFragment newInstance(String boardId) {
        BoardAboutFragment fragment = new BoardAboutFragment();
        Bundle bundle = new Bundle();
        bundle.putString("board_id", boardId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes in onCreate, before any view exists; the guard in registerEventHandler stops
        // a later call from adding a second subscriber.
        registerEventHandler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout provides the list (android.R.id.list) and the refresh wrapper
        // (android.R.id.widget_frame), which the base class reaches through the getters below.
        View view = inflater.inflate(R.layout.refresh_list_view, container, false);
        mRecyclerView = (FeedRecyclerView) findViewById(view, android.R.id.list);
        mRefreshListView = (RefreshListView) findViewById(view, android.R.id.widget_frame);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setVisibility(View.VISIBLE);
        PostItemDecoration itemDecoration = new PostItemDecoration();
        // A vertical divider decoration to match the vertical LinearLayoutManager created above.
        itemDecoration.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Clicks are routed first by the holder's view type, then by the action string the holder
        // passes in as type.
        getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(CollectionItemViewHolder item, View view, FeedItemData model, String type) {
                // Master and slave user rows both carry a User model; the "follow" action toggles
                // following, and any other action opens the profile.
                if (FeedItem.Type.FEED_USER_BOARD_MASTER == item.getItemViewType() || FeedItem.Type.FEED_USER_BOARD_SLAVE == item.getItemViewType()) {
                    final FeedItemData feedItemData = (FeedItemData) item.getItemModel();
                    final User user = (User) feedItemData.getModel();
                    if ("follow" == type) {
                        // Unfollowing asks for confirmation first, while following is sent at once
                        // with no dialog.
                        if (user.isFollowing()) {
                            SCDialogFragment.showTipsDialog(getContext(),
                                    getResources().getString(R.string.unfollow_dialog_title),
                                    getResources().getString(R.string.unfollow_dialog_content),
                                    getResources().getString(R.string.dialog_button_text_ok),
                                    getResources().getString(R.string.cancel),
                                    new SCDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialog, View view) {
                                            // Only the confirm button sends the unfollow request;
                                            // the dialog is dismissed after either button is
                                            // pressed.
                                            if (view.getId() == R.id.confirm) {
                                                mDataCollection.unFollow(feedItemData, new FeedCollection.RequestCallback() {
                                                    @Override
                                                    public void onSuccess(List<FeedItemData> models, int validCount) {
                                                        // The local following flag changes only after the
                                                        // request succeeds and only while the fragment is
                                                        // alive, so a reply that arrives after the fragment
                                                        // is gone changes nothing.
                                                        if (isAlive()) {
                                                            user.setFollowing(false);
                                                        }
                                                    }

                                                    @Override
                                                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                                        // A fake-user error opens the login dialog and
                                                        // returns true; every other error, or any error
                                                        // after the fragment is gone, returns false.
                                                        if (isAlive() && errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                                            LoginDialogFragment.show("board", getFragmentManager());
                                                            return true;
                                                        }
                                                        return false;
                                                    }
                                                });
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            mDataCollection.follow(feedItemData, new FeedCollection.RequestCallback() {
                                @Override
                                public void onSuccess(List<FeedItemData> models, int validCount) {

                                }

                                @Override
                                public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                    if (isAlive() && errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                        LoginDialogFragment.show("board",getFragmentManager());
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                    } else {
                        JumpHelper.enterProfile(getContext(), user);
                    }
                } else if (FeedItem.Type.FEED_ITEM_BE_MODERATE_NORMAL == item.getItemViewType() || FeedItem.Type.FEED_ITEM_BE_MODERATE_ONLY == item.getItemViewType()) {
                    if ("moderate" == type) {
                        // A fake user is shown the login dialog instead of the moderator form.
                        if (AppContext.getInstance().isFakeUser()) {
                            LoginDialogFragment.show("board",getFragmentManager());
                        } else {
                            Bundle bundle = new Bundle();
                            // Passes this board's id under BeModerateFragment's key, so the form
                            // submits its request for the same board.
                            bundle.putString(BeModerateFragment.KET_BOARD_ID, getArguments().getString("board_id"));
                            JumpHelper.replaceFragment(getContext(), BeModerateFragment.class, bundle);
                        }
                    }
                } else if (FeedItem.Type.SYS_EDIT_LABEL == item.getItemViewType()) {
                    // Rule and notice edits open the same editor; they differ only in query_type,
                    // and the label's current text is passed as "content".
                    if ("rule".equals(type)) {
                        FeedItemData feedItemData = (FeedItemData) item.getItemModel();
                        EditableLable label = (EditableLable) feedItemData.getModel();
                        Bundle bundle = new Bundle();
                        bundle.putString("query_arg", getArguments().getString("board_id"));
                        bundle.putString("query_type", "rule");
                        bundle.putString("content", label.getContent());
                        JumpHelper.replaceFragment(getContext(), EditBoardInfoFragment.class, bundle);
                    } else if ("notice".equals(type)) {
                        FeedItemData feedItemData = (FeedItemData) item.getItemModel();
                        EditableLable label = (EditableLable) feedItemData.getModel();
                        Bundle bundle = new Bundle();
                        bundle.putString("query_arg", getArguments().getString("board_id"));
                        bundle.putString("query_type", "notice");
                        bundle.putString("content", label.getContent());
                        JumpHelper.replaceFragment(getContext(), EditBoardInfoFragment.class, bundle);
                    }
                }
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // View references are dropped along with the view, so getRecyclerView and
        // getRefreshListView return null until onCreateView runs again.
        mRecyclerView = null;
        mRefreshListView = null;
        super.onDestroyView();
    }

    @Override
    protected void resetCollection() {
        // The previous collection gets onDestroy before a new one replaces it, rather than just
        // being dropped.
        if (mDataCollection != null) {
            mDataCollection.onDestroy();
        }
        WritableMap query = new WritableNativeMap();
        query.putString("query_arg", getArguments().getString("board_id"));
        BoardInfoModule module = AppContext.getInstance().getJSModule(BoardInfoModule.class);
        // Builds the same query as getCollection does: the board id under query_arg, passed to the
        // board-info module.
        mDataCollection = new BoardInfoCollection(module, query, mItemFactory);
    }

    @Override
    protected void registerModel(FeedItemFactory factory) {
        // Maps each item type the collection may return to the creator that builds its model; the
        // master and slave user rows use JsonFeedItemCreator.
        factory.registerModel(FeedItem.Type.SYS_LABEL, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_TEXT, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_CREATE, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_EDIT_LABEL, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_ITEM_BE_MODERATE_NORMAL, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_EDIT_LABEL, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_ITEM_BE_MODERATE_ONLY, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_USER_BOARD_MASTER, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_USER_BOARD_SLAVE, FeedItemFactory.JsonFeedItemCreator.getInstance());
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        // Pairs each item type with its view holder; master and slave rows share
        // BoardInfoUserViewHolder through different creators, and the two moderator-application
        // types share BeModerateViewHolder in the same way.
        adapter.registerViewHolder(FeedItem.Type.SYS_LABEL, BoardInfoLabelViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_EDIT_LABEL, BoardEditInfoLabelViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_TEXT, BoardInfoMessageViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_USER_BOARD_MASTER, BoardInfoUserViewHolder.MASTER_CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_USER_BOARD_SLAVE, BoardInfoUserViewHolder.SLAVE_CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_ITEM_BE_MODERATE_NORMAL, BeModerateViewHolder.NORMAL_CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_ITEM_BE_MODERATE_ONLY, BeModerateViewHolder.NO_MODERATE_CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_CREATE, CreateNewNoticeViewHolder.CREATOR);
    }

    @Override
    protected FeedRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected RefreshListView getRefreshListView() {
        return mRefreshListView;
    }

    @Override
    protected FeedCollection getCollection() {
        // Creates the collection on first use if resetCollection has not run yet; later calls
        // return the same instance until it is reset.
        if (mDataCollection == null) {
            WritableMap query = new WritableNativeMap();
            query.putString("query_arg", getArguments().getString("board_id"));
            BoardInfoModule module = AppContext.getInstance().getJSModule(BoardInfoModule.class);
            mDataCollection = new BoardInfoCollection(module, query, mItemFactory);
        }
        return mDataCollection;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    @Override
    protected void registerEventHandler() {
        super.registerEventHandler();
        // This guard makes repeated calls harmless, because only a call made while no handler
        // exists creates and registers one.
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
            // Clearing the field lets a later registerEventHandler subscribe again.
            mEventHandler = null;
        }
    }

    private class EventHandler {
        @Subscribe
        public void onRefreshBoardInfo(RefreshBoardInfoEvent event) {
            // Any posted RefreshBoardInfoEvent triggers a reload through the base refreshData; the
            // event's contents are not read.
            refreshData();
        }
    }
}
