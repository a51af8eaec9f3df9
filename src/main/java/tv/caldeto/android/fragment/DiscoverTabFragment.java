/*
 * Shows one tab of user-discovery results: suggested users, users ranked for a board, or users
 * found through Facebook. The tab is chosen by the "query_type" argument. onCreate maps that
 * string to a DiscoverTabFragmentType. The type then decides which item models and view holders
 * are registered and which page name is reported. The query type and argument are packed into a
 * PeopleFeedCollection, which is built lazily, rebuilt by resetCollection and reloaded by
 * refreshData.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.PeopleFeedCollection;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.PeopleModule;
import tv.caldeto.android.viewholder.CommonLoadMoreViewHolder;
import tv.caldeto.android.viewholder.DiscoverFacebookTotalCountViewHolder;
import tv.caldeto.android.viewholder.PostFeedEmptyViewHolder;
import tv.caldeto.android.viewholder.feed.FollowFeedViewHolder;
import tv.caldeto.android.viewholder.feed.RankFollowFeedViewHolder;
import tv.caldeto.android.viewholder.feed.RankLabelViewHolder;

public class DiscoverTabFragment extends FollowListFragment {

    /**
     * Kinds of discovery tab, taken from the query type in onCreate.
     */
    public enum DiscoverTabFragmentType {
        SUGGESTED, BOARD, FACEBOOK
    }

    /**
     * The module is fetched in onCreate and passed to every PeopleFeedCollection built here.
     */
    private PeopleModule mModule;
    private PeopleFeedCollection mCollection;
    private DiscoverTabFragmentType mDiscoverTabFragmentType;

    @Override
    protected int getLayoutResId() {
        return R.layout.refresh_list_view;
    }

    /**
     * Stores the query type and argument in the arguments. Each collection built later copies them
     * into its request parameters.
     */
    public static DiscoverTabFragment newInstance(String queryType, String queryArg) {
        DiscoverTabFragment fragment = new DiscoverTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("query_type", queryType);
        bundle.putString("query_arg", queryArg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mModule = AppContext.getInstance().getJSModule(PeopleModule.class);
        // Maps "user_by_suggested", "user_by_board" and "user_by_facebook" to a type. Any other
        // value leaves the type null, which gives a list with only load-more and empty rows and
        // the suggested page name. The type is set before super.onCreate runs.
        if (getArguments().getString("query_type").equals("user_by_suggested")) {
            mDiscoverTabFragmentType = DiscoverTabFragmentType.SUGGESTED;
        } else if ("user_by_board".equals(getArguments().getString("query_type"))) {
            mDiscoverTabFragmentType = DiscoverTabFragmentType.BOARD;
        } else if ("user_by_facebook".equals(getArguments().getString("query_type"))) {
            mDiscoverTabFragmentType = DiscoverTabFragmentType.FACEBOOK;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected PeopleFeedCollection getCollection() {
        // Built on first use and then reused. The request parameters are fixed when the collection
        // is created.
        if (mCollection == null) {
            WritableMap requestParams = new WritableNativeMap();
            requestParams.putString("query_type", getArguments().getString("query_type"));
            requestParams.putString("query_arg", getArguments().getString("query_arg"));
            mCollection = new PeopleFeedCollection(mModule, requestParams, mItemFactory);
        }
        return mCollection;
    }

    @Override
    public void resetCollection() {
        // The old collection is destroyed before it is replaced. updateCollection then switches
        // the fragment over to the new one.
        if (mCollection != null) {
            mCollection.onDestroy();
        }
        WritableMap requestParams = new WritableNativeMap();
        requestParams.putString("query_type", getArguments().getString("query_type"));
        requestParams.putString("query_arg", getArguments().getString("query_arg"));
        mCollection = new PeopleFeedCollection(mModule, requestParams, mItemFactory);
        updateCollection();
    }

    @Override
    protected void registerModel(FeedItemFactory itemFactory) {
        // Load-more and empty rows are registered for every tab. The board tab adds ranked users
        // and labels, the suggested tab adds plain users, and the Facebook tab adds a total-count
        // row and users.
        itemFactory.registerModel(FeedItem.Type.SYS_LOAD_MORE, FeedItemFactory.SimpleCreator.getInstance());
        if (mDiscoverTabFragmentType == DiscoverTabFragmentType.BOARD) {
            itemFactory.registerModel(FeedItem.Type.FEED_RANK_USER, FeedItemFactory.JsonFeedItemCreator.getInstance());
            itemFactory.registerModel(FeedItem.Type.SYS_LABEL, FeedItemFactory.SimpleCreator.getInstance());
        } else if (mDiscoverTabFragmentType == DiscoverTabFragmentType.SUGGESTED) {
            itemFactory.registerModel(FeedItem.Type.FEED_USER, FeedItemFactory.JsonFeedItemCreator.getInstance());
        } else if (mDiscoverTabFragmentType == DiscoverTabFragmentType.FACEBOOK) {
            itemFactory.registerModel(FeedItem.Type.SYS_TOTAL, FeedItemFactory.SimpleCreator.getInstance());
            itemFactory.registerModel(FeedItem.Type.FEED_USER, FeedItemFactory.JsonFeedItemCreator.getInstance());
        }
        itemFactory.registerModel(FeedItem.Type.SYS_EMPTY, FeedItemFactory.SimpleCreator.getInstance());
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        // Mirrors registerModel, so each type registered for a tab has a view holder. The Facebook
        // tab uses its own empty-state view holder.
        if (mDiscoverTabFragmentType == DiscoverTabFragmentType.BOARD) {
            adapter.registerViewHolder(FeedItem.Type.FEED_RANK_USER, RankFollowFeedViewHolder.CREATOR);
            adapter.registerViewHolder(FeedItem.Type.SYS_LABEL, RankLabelViewHolder.CREATOR);
            adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_NORMAL_POSTS);
        } else if (mDiscoverTabFragmentType == DiscoverTabFragmentType.SUGGESTED) {
            adapter.registerViewHolder(FeedItem.Type.FEED_USER, FollowFeedViewHolder.CREATOR);
            adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_NORMAL_POSTS);
        } else if (mDiscoverTabFragmentType == DiscoverTabFragmentType.FACEBOOK) {
            adapter.registerViewHolder(FeedItem.Type.FEED_USER, FollowFeedViewHolder.CREATOR);
            adapter.registerViewHolder(FeedItem.Type.SYS_TOTAL, DiscoverFacebookTotalCountViewHolder.CREATOR);
            adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_FACEBOOK);
        }
        adapter.registerViewHolder(FeedItem.Type.SYS_LOAD_MORE, CommonLoadMoreViewHolder.CREATOR);
    }

    @Override
    public void refreshData() {
        if (getRefreshListView() == null) {
            return;
        }
        getRefreshListView().setRefreshing(true);
        // Passes no extra request map, because the query already lives in the collection's request
        // parameters.
        getCollection().refresh(null, new FeedCollection.RequestCallback() {
            @Override
            public void onSuccess(List<FeedItemData> items, int validCount) {
                if (isAlive()) {
                    getRefreshListView().setRefreshing(false);
                    // The scroll to the top is posted so it runs after the new items are laid out.
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getRecyclerView() != null) {
                                getRecyclerView().scrollToPosition(0);
                            }
                        }
                    });
                    // The friends request time is updated only after a successful refresh while
                    // the fragment is alive.
                    AppContext.getInstance().updateFriendsRequestTime();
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

    @Override
    public String getPageName() {
        // A null type, meaning an unknown query type, falls back to the suggested page name, the
        // same as the SUGGESTED case.
        if (mDiscoverTabFragmentType != null) {
            switch (mDiscoverTabFragmentType) {
                case SUGGESTED:
                    return "discover_suggested_page";
                case FACEBOOK:
                    return "discover_facebook_page";
                case BOARD:
                    return "discover_board_page";
                default:
                    break;
            }
        }
        return "discover_suggested_page";
    }
}
