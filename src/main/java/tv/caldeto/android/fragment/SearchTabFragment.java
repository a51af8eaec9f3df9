/*
 * Shows one tab of search results, either boards or people, chosen by the type string given to
 * newInstance. It supplies the hooks that RefreshFeedsFragment calls: item models to parse, view
 * holders per item type, the recycler view, the layout manager and a data collection. The
 * collection is a FollowingFeedCollection that sends a map of "query_type" and "query_arg" to the
 * SearchTabModule JS module, and it can also follow or unfollow users. The page type set in
 * onCreate decides which empty and login view holders are used. Row clicks either change the
 * follow state, after a confirm dialog when unfollowing, or open a profile, board or tag.
 */
package tv.caldeto.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.divider.PostItemDecoration;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.FollowingFeedCollection;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.SearchTabModule;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.CommonLoadMoreViewHolder;
import tv.caldeto.android.viewholder.FavoriteEmptyViewHolder;
import tv.caldeto.android.viewholder.PostFeedEmptyViewHolder;
import tv.caldeto.android.viewholder.SearchBoardViewHolder;
import tv.caldeto.android.viewholder.SearchPeopleViewHolder;
import tv.caldeto.android.viewholder.SearchTagViewHolder;

public class SearchTabFragment extends RefreshFeedsFragment {

    /**
     * Set from the "query_type" argument and used only to pick the empty and login view holders.
     */
    private enum PageType {
        BOARD_PAGE,
        PEOPLE_PAGE
    }

    /**
     * Any type string other than the two handled in onCreate leaves this board default.
     */
    private PageType mPageType = PageType.BOARD_PAGE;

    /**
     * Stores the type and query under the keys that onCreate and the collection builders read
     * back. The type is expected to be "search_board" or "search_user".
     */
    public static SearchTabFragment newInstance(String type, String query) {
        Bundle args = new Bundle();
        args.putString("query_type", type);
        args.putString("query_arg", query);
        SearchTabFragment fragment = new SearchTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerViewHolder reads mPageType, so it must be set here before the view holders are
        // registered.
        if ("search_board".equals(getArguments().getString("query_type"))) {
            mPageType = PageType.BOARD_PAGE;
        } else if ("search_user".equals(getArguments().getString("query_type"))) {
            mPageType = PageType.PEOPLE_PAGE;
        }
    }

    @Override
    protected RefreshListView getRefreshListView() {
        return mRefreshListView;
    }

    @Override
    protected void registerModel(FeedItemFactory factory) {
        // Board and user rows are built by the JSON creator, while load-more and empty rows come
        // from the simple creator.
        factory.registerModel(
                FeedItem.Type.FEED_BOARD, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(
                FeedItem.Type.FEED_USER, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_LOAD_MORE, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_EMPTY, FeedItemFactory.SimpleCreator.getInstance());
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        // Board and user rows use the same holders on both page types; only the empty and login
        // holders depend on the page.
        adapter.registerViewHolder(FeedItem.Type.FEED_BOARD, SearchBoardViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_USER, SearchPeopleViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_LOAD_MORE, CommonLoadMoreViewHolder.CREATOR);
        switch (mPageType) {
            case BOARD_PAGE:
                adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_NORMAL_POSTS);
                adapter.registerViewHolder(FeedItem.Type.FEED_ITEM_LOGIN, PostFeedEmptyViewHolder.CREATOR);
                break;
            case PEOPLE_PAGE:
                adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_PEOPLE);
                adapter.registerViewHolder(FeedItem.Type.FEED_ITEM_LOGIN, FavoriteEmptyViewHolder.CREATOR);
                break;
            default:
                break;
        }
    }

    @Override
    protected FeedRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected FeedCollection getCollection() {
        // Built lazily on first request and then reused until resetCollection replaces it.
        if (null == mDataCollection) {
            WritableMap map = new WritableNativeMap();
            map.putString("query_type", getArguments().getString("query_type"));
            map.putString("query_arg", getArguments().getString("query_arg"));
            mDataCollection =
                    new FollowingFeedCollection(AppContext.getInstance()
                            .getJSModule(SearchTabModule.class), map, mItemFactory);
        }
        return mDataCollection;
    }

    @Override
    protected void resetCollection() {
        if (null != mDataCollection) {
            mDataCollection.onDestroy();
        }
        WritableMap map = new WritableNativeMap();
        map.putString("query_type", getArguments().getString("query_type"));
        map.putString("query_arg", getArguments().getString("query_arg"));
        mDataCollection =
                new FollowingFeedCollection(AppContext.getInstance()
                        .getJSModule(SearchTabModule.class), map, mItemFactory);

    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    /**
     * These view references are set in onCreateView and cleared in onDestroyView. The data
     * collection is kept across view recreation.
     */
    private LinearLayoutManager mLayoutManager;
    private FeedRecyclerView mRecyclerView;

    private RefreshListView mRefreshListView;

    private FollowingFeedCollection mDataCollection;

    protected int getLayoutId() {
        return R.layout.refresh_list_view_with_padding_1;
    }

    /**
     * Branches on the clicked holder's view type. Boards and tags open their screens, user rows
     * open a profile, and the follow button on a user row toggles the follow state.
     */
    private CollectionItemViewHolder.OnItemClickListener mOnItemClickListener =
            new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
                @Override
                public void onItemClick(CollectionItemViewHolder item, View view,
                                        final FeedItemData model, String type) {

                    if (FeedItem.Type.FEED_USER == item.getItemViewType()) {
                        final FeedItemData feedItemData = (FeedItemData) item.getItemModel();
                        final User user = (User) feedItemData.getModel();

                        // Only the follow button changes the follow state; a tap anywhere else on
                        // the row opens the profile.
                        if (view.getId() == R.id.follow) {
                            // Unfollowing needs confirming in a dialog, while following is sent at
                            // once.
                            if (user.isFollowing()) {
                                SCDialogFragment.showTipsDialog(getContext(),
                                        getResources().getString(R.string.unfollow_dialog_title),
                                        getResources().getString(R.string.unfollow_dialog_content),
                                        getResources().getString(R.string.dialog_button_text_ok),
                                        getResources().getString(R.string.cancel),
                                        new SCDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(DialogFragment dialog, View view) {
                                                // Only the confirm button sends the unfollow
                                                // request, but the dialog is dismissed whichever
                                                // button was pressed.
                                                if (view.getId() == R.id.confirm) {
                                                    mDataCollection.unFollow(feedItemData,
                                                            new FeedCollection.RequestCallback() {
                                                        @Override
                                                        public void onSuccess(
                                                                List<FeedItemData> models,
                                                                int validCount) {
                                                            // The request may finish after the fragment is gone,
                                                            // so the user model is marked as not followed only
                                                            // while the fragment is alive.
                                                            if (isAlive()) {
                                                                user.setFollowing(false);
                                                            }
                                                        }

                                                        @Override
                                                        public boolean onError(
                                                                ReactCallback.ErrorInfo reason) {
                                                            // The fake-user error code opens the login dialog
                                                            // and returns true. Every other error, or any error
                                                            // after the fragment is gone, returns false.
                                                            if (isAlive() && reason.getCode()
                                                                    == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                                                LoginDialogFragment.show(
                                                                        "explore_user",
                                                                        getFragmentManager());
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
                                mDataCollection.follow(feedItemData,
                                        new FeedCollection.RequestCallback() {
                                    @Override
                                    public void onSuccess(List<FeedItemData> models,
                                                          int validCount) {
                                    }

                                    @Override
                                    public boolean onError(ReactCallback.ErrorInfo reason) {
                                        // Same handling as for unfollow: the fake-user error opens
                                        // the login dialog while the fragment is alive.
                                        if (isAlive() && reason.getCode()
                                                == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                            LoginDialogFragment.show("explore_user",
                                                    getFragmentManager());
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                            }
                        } else {
                            JumpHelper.enterProfile(getContext(), user);
                            // Hides the soft keyboard once the profile is opened.
                            InputMethodManager imm = (InputMethodManager) view
                                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                    } else if (FeedItem.Type.FEED_BOARD == item.getItemViewType()) {
                        // The cast relies on rows of this view type being drawn by
                        // SearchBoardViewHolder.
                        Board board = ((SearchBoardViewHolder) item).getItemModel().getModel();
                        JumpHelper.enterBoard(getContext(), board);

                    } else if (FeedItem.Type.FEED_TAG == item.getItemViewType()) {
                        // The cast relies on rows of this view type being drawn by
                        // SearchTagViewHolder; the keyboard is then hidden as for profiles.
                        Tag tag = ((SearchTagViewHolder) item).getItemModel().getModel();
                        JumpHelper.enterTag(getContext(), tag);
                        InputMethodManager imm = (InputMethodManager) view
                                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }

            };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(getLayoutId(), container, false);
        mLayoutManager = new LinearLayoutManager(getContext());
        // The layout must have a FeedRecyclerView with id android.R.id.list and a RefreshListView
        // with id android.R.id.widget_frame.
        mRecyclerView = (FeedRecyclerView) findViewById(contentView,android.R.id.list);
        mRefreshListView = (RefreshListView) findViewById(contentView,android.R.id.widget_frame);
        // Adds vertical separators between rows.
        PostItemDecoration postItemDecoration = new PostItemDecoration();
        postItemDecoration.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(postItemDecoration);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAdapter comes from the superclass and is used only after super.onViewCreated, so the
        // listener is attached to the adapter that setup built.
        mAdapter.setClickListener(mOnItemClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are dropped once the view is destroyed, so a page kept alive without
        // a view does not hold onto it; onCreateView binds them again.
        mLayoutManager = null;
        mRecyclerView = null;
        mRefreshListView = null;
    }

}
