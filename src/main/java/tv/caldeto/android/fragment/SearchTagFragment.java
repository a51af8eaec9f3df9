/*
 * Shows tag search results for the query stored in the fragment's arguments, as a refreshable
 * vertical list. refreshData reads that query, turns on the refresh indicator and asks
 * mDataCollection, which is backed by the SearchTagResultModule JS module, to reload; on success
 * onRefreshed receives the total, and on error only the indicator is turned off. registerModel and
 * registerViewHolder give the tag, load-more and empty item types their item creators and view
 * holders, and the two lists must agree. Tapping a tag row opens that tag and hides the soft
 * keyboard.
 */
package tv.caldeto.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import tv.caldeto.android.divider.PostItemDecoration;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.SearchTagResultModule;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.CommonLoadMoreViewHolder;
import tv.caldeto.android.viewholder.PostFeedEmptyViewHolder;
import tv.caldeto.android.viewholder.SearchTagViewHolder;

public class SearchTagFragment extends RefreshFeedsFragment {

    private LinearLayoutManager mLayoutManager;

    private FeedRecyclerView mRecyclerView;

    private RefreshListView mRefreshListView;

    /**
     * mItemFactory is not declared in this class, and it is read when this field is initialized,
     * right after the superclass constructor returns, so it must already be set by then. The
     * argument map is null here because refreshData passes the query map on every refresh.
     */
    private FeedCollection mDataCollection = new FeedCollection(AppContext.getInstance()
            .getJSModule(SearchTagResultModule.class), null, mItemFactory);

    public SearchTagFragment() {
    }

    /**
     * The query is stored under "query_arg", the same key refreshData reads back, so the two must
     * stay in step. refreshData calls getArguments() without a null check, so fragments should be
     * built through this method.
     */
    public static SearchTagFragment newInstance(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("query_arg", query);
        SearchTagFragment fragment = new SearchTagFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void refreshData() {
        // The view is null before onCreateView and after onDestroyView, so no request is sent
        // while there is no list to show it.
        if (getRefreshListView() != null) {
            getRefreshListView().setRefreshing(true);
            WritableMap argMap = new WritableNativeMap();
            // The JS module receives the query under the same "query_arg" key it was stored with.
            argMap.putString("query_arg"
                    , getArguments().getString("query_arg"));
            getCollection().refresh(argMap,
                    new FeedCollection.RequestCallback() {
                        @Override
                        public void onSuccess(List<FeedItemData> models, int total) {
                            // The result arrives asynchronously and may land after the fragment
                            // has gone, so UI work is gated on isAlive().
                            if (isAlive()) {
                                onRefreshed(total);
                            }
                        }

                        @Override
                        public boolean onError(ReactCallback.ErrorInfo error) {
                            if (isAlive()) {
                                getRefreshListView().setRefreshing(false);
                            }
                            return false;
                        }
                    });
        }
    }

    /**
     * onCreateView inflates this layout and casts two of its views without checks, so it must
     * contain a FeedRecyclerView with android.R.id.list and a RefreshListView with
     * android.R.id.widget_frame.
     */
    protected int getLayoutId() {
        return R.layout.refresh_list_view_with_padding_1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references releases the old hierarchy, and the getters then return
        // null, which is why refreshData checks getRefreshListView().
        mLayoutManager = null;
        mRecyclerView = null;
        mRefreshListView = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout params and the fragment
        // framework adds the view itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        // The layout manager is not attached in this method; it is handed out through
        // getLayoutManager().
        mLayoutManager = new LinearLayoutManager(getContext());

        mRecyclerView = (FeedRecyclerView) findViewById(rootView, android.R.id.list);
        mRefreshListView = (RefreshListView) findViewById(rootView, android.R.id.widget_frame);
        PostItemDecoration divider = new PostItemDecoration();
        // A vertical divider matches the default vertical orientation of the LinearLayoutManager.
        divider.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(divider);
        return rootView;
    }

    @Override
    protected RefreshListView getRefreshListView() {
        return mRefreshListView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mAdapter comes from the superclass. Only FEED_TAG rows respond to taps; load-more and
        // empty rows fall through to default.
        mAdapter.setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(CollectionItemViewHolder holder, View view, FeedItemData data, String clickType) {
                switch (holder.getItemViewType()) {
                    case FeedItem.Type.FEED_TAG:
                        // The cast holds because registerViewHolder maps FEED_TAG to
                        // SearchTagViewHolder.
                        Tag tag = ((SearchTagViewHolder) holder).getItemModel().getModel();
                        JumpHelper.enterTag(getContext(), tag);
                        // The tapped view's window token is enough to close the keyboard that is
                        // open for the search input before the tag screen opens.
                        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Left empty, so this hook does not clear mDataCollection.
     */
    @Override
    protected void resetCollection() {

    }

    @Override
    protected void registerModel(FeedItemFactory itemFactory) {
        // Every type registered here needs a matching view holder in registerViewHolder. Tags are
        // built from JSON, while the load-more and empty rows use the simple creator.
        itemFactory.registerModel(FeedItem.Type.FEED_TAG
                , FeedItemFactory.JsonFeedItemCreator.getInstance());
        itemFactory.registerModel(FeedItem.Type.SYS_LOAD_MORE
                , FeedItemFactory.SimpleCreator.getInstance());
        itemFactory.registerModel(FeedItem.Type.SYS_EMPTY
                , FeedItemFactory.SimpleCreator.getInstance());
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        adapter.registerViewHolder(FeedItem.Type.FEED_TAG, SearchTagViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_LOAD_MORE, CommonLoadMoreViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_NORMAL_POSTS);
    }

    @Override
    protected FeedRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected FeedCollection getCollection() {
        return mDataCollection;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRecyclerView = null;
    }
}
