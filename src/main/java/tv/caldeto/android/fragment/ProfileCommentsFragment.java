/*
 * Shows one user's comments as a refreshable feed whose rows come from a collection backed by a
 * JavaScript comments module. A null "user_id" argument gives the MINE_COMMENT_PAGE kind and a
 * non-null one the OTHERS_COMMENT_PAGE kind. That kind decides which holders draw the empty and
 * login rows. The base class reaches the views, the layout manager and the collection through the
 * getter overrides, and tapping a comment row opens the post it belongs to.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.divider.PostItemDecoration;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.UserComment;
import tv.caldeto.android.react.js.UserCommentsModule;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.CommentEmptyViewHolder;
import tv.caldeto.android.viewholder.CommonLoadMoreViewHolder;
import tv.caldeto.android.viewholder.UserCommentsViewHolder;
import tv.caldeto.android.viewholder.feed.FeedEmptyViewHolder;

public class ProfileCommentsFragment extends RefreshFeedsFragment {

    /**
     * Page kind fixed in onCreate; registerViewHolder switches on it to pick the holders for the
     * empty and login rows.
     */
    private enum ProfileCommentPageType {
        MINE_COMMENT_PAGE,
        OTHERS_COMMENT_PAGE,

    }

    private ProfileCommentPageType mProfileCommentPageType;

    private FeedRecyclerView mRecyclerView;
    private RefreshListView mRefreshListView;
    private LinearLayoutManager mLayoutManager;
    private FeedCollection mDataCollection;

    /**
     * Puts uid under "user_id"; passing null still creates the arguments bundle that onCreate
     * reads, and yields the MINE_COMMENT_PAGE kind.
     */
    public static ProfileCommentsFragment newInstance(String uid) {
        ProfileCommentsFragment fragment = new ProfileCommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Arguments are read without a null check, so the fragment must be created through
        // newInstance or otherwise given an arguments bundle.
        String uid = getArguments().getString("user_id");
        if (uid == null) {
            mProfileCommentPageType = ProfileCommentPageType.MINE_COMMENT_PAGE;
        } else {
            mProfileCommentPageType = ProfileCommentPageType.OTHERS_COMMENT_PAGE;
        }

        // super.onCreate runs after the page kind is set, so the kind is already in place if the
        // base class's creation reaches registerViewHolder, where a switch on a null enum would
        // throw NullPointerException.
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // Views are dropped when the view is destroyed, so the fragment holds none of them while
        // it has no view; onCreateView finds them again for the next view.
        mRecyclerView = null;
        mRefreshListView = null;
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_list_view, container, false);
        // The list and its refresh wrapper are looked up by these ids in the inflated
        // refresh_list_view layout; the base class reaches them through getRecyclerView and
        // getRefreshListView.
        mRecyclerView = (FeedRecyclerView) findViewById(view, android.R.id.list);
        mRefreshListView = (RefreshListView) findViewById(view, android.R.id.widget_frame);

        mRecyclerView.setVisibility(View.VISIBLE);
        PostItemDecoration postItemDecoration = new PostItemDecoration();
        postItemDecoration.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(postItemDecoration);
        // The layout manager is not set on the list here; the base class gets it through
        // getLayoutManager.
        mLayoutManager = new LinearLayoutManager(getContext());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // The listener reads the row model from the holder, not from the model argument. Only a
        // UserComment with a non-empty post id opens LoadingPostFragment, tagged with source
        // "COMMENT"; other rows ignore the tap.
        getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(CollectionItemViewHolder item, View view, FeedItemData model,String type) {
                if (((FeedItemData)item.getItemModel()).getModel() instanceof UserComment) {
                    UserComment userComment = (UserComment) ((FeedItemData)item.getItemModel()).getModel();
                    String postId = userComment.getPostId();
                    if (!TextUtils.isEmpty(postId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("post_id", postId);
                        bundle.putString("source", "COMMENT");
                        JumpHelper.addFragment(getContext(), LoadingPostFragment.class, bundle);
                    }
                }
            }
        });

    }

    @Override
    protected void registerModel(FeedItemFactory factory) {
        // Comment and post types are parsed from JSON, while load-more, empty and login rows are
        // built by SimpleCreator.
        factory.registerModel(FeedItem.Type.FEED_USER_COMMENT, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_MULTI_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_VIDEO_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_LOAD_MORE, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_EMPTY, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_ITEM_LOGIN, FeedItemFactory.SimpleCreator.getInstance());
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        adapter.registerViewHolder(FeedItem.Type.FEED_USER_COMMENT, UserCommentsViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_LOAD_MORE, CommonLoadMoreViewHolder.CREATOR);

        // Both page kinds draw the empty row with CommentEmptyViewHolder; only MINE_COMMENT_PAGE
        // also maps the login row to it. The default branch covers any kind not listed.
        switch (mProfileCommentPageType) {
            case MINE_COMMENT_PAGE:
                adapter.registerViewHolder(FeedItem.Type.FEED_ITEM_LOGIN, CommentEmptyViewHolder.CREATOR);
                adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, CommentEmptyViewHolder.CREATOR);
                break;
            case OTHERS_COMMENT_PAGE:
                adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, CommentEmptyViewHolder.CREATOR);
                break;
            default:
                adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, FeedEmptyViewHolder.CREATOR);
                break;
        }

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
        // Built on first request and then reused until resetCollection replaces it; the query
        // carries the user id as "query_arg", or null when the id or the arguments are missing.
        if (null == mDataCollection) {
            WritableMap query = new WritableNativeMap();
            query.putString("query_arg", getArguments() == null ? null : getArguments().getString("user_id"));
            mDataCollection = new FeedCollection(AppContext.getInstance().getJSModule(UserCommentsModule.class),
                    query,
                    mItemFactory);
        }
        return mDataCollection;

    }

    @Override
    protected void resetCollection() {
        // The old collection is destroyed before its replacement is built with the same query, so
        // the next getCollection call returns the new one.
        if (null != mDataCollection)
            mDataCollection.onDestroy();
        WritableMap query = new WritableNativeMap();
        query.putString("query_arg", getArguments() == null ? null : getArguments().getString("user_id"));
        mDataCollection = new FeedCollection(AppContext.getInstance().getJSModule(UserCommentsModule.class),
                query,
                mItemFactory);
    }


    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }
}
