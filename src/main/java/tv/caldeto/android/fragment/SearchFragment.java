/*
 * Search landing page: a pull-to-refresh list of recommendation cards and a dismissible guide
 * card, loaded through a FeedCollection backed by the SearchModule JS module. Views are created in
 * onCreateView. Item types are mapped to model creators in registerModel and to view holders in
 * registerViewHolder. One click listener reacts to the card's view type plus a string action.
 * Tapping the search bar opens the detail search screen, and each resume reports an open_page
 * statistics event.
 */
package tv.caldeto.android.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.HomeActivity;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.divider.PostItemDecoration;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.FollowingFeedCollection;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Recommend;
import tv.caldeto.android.model.StatisticsFeedItem;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.react.js.SearchModule;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.CommonLoadMoreViewHolder;
import tv.caldeto.android.viewholder.RecommendBaseViewHolder;
import tv.caldeto.android.viewholder.RecommendSearchBoardViewHolder;
import tv.caldeto.android.viewholder.RecommendSearchViewHolder;
import tv.caldeto.android.viewholder.SearchGuideViewHolder;

/**
 * 搜索界面
 *
 */
public class SearchFragment extends RefreshFeedsFragment {

    /**
     * View references set in onCreateView; getLayoutManager, getRecyclerView and
     * getRefreshListView return null before that.
     */
    private FeedRecyclerView mSearchHomeRecyclerView;
    private RefreshListView mSearchHomeRefreshListView;
    private StaggeredGridLayoutManager mSearchLayoutManager;
    private FrameLayout mSearchContainer;
    /**
     * Created lazily by getCollection and replaced by resetCollection, which destroys the previous
     * one first.
     */
    private FeedCollection mDataCollection;
    private TextView mSearchTextView;
    /**
     * Root of the layout inflated in onCreateView.
     */
    private View view;

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mSearchLayoutManager;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab_page_search, container, false);
        mToolbar = (Toolbar) findViewById(view, R.id.toolbar);
        mSearchHomeRecyclerView = (FeedRecyclerView) findViewById(view, R.id.search_recycler_view);
        mSearchHomeRefreshListView = (RefreshListView) findViewById(view, R.id.refresh_view);
        mSearchHomeRecyclerView.setVisibility(View.VISIBLE);

        // One vertical column, so the staggered grid lays the cards out as a plain list.
        mSearchLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        PostItemDecoration postItemDecoration = new PostItemDecoration();
        postItemDecoration.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        mSearchHomeRecyclerView.addItemDecoration(postItemDecoration);
        mSearchContainer = (FrameLayout) findViewById(view, R.id.search_container);
        mSearchTextView = (TextView) findViewById(view, R.id.search_text_view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The search bar and the click listener are set up before super.onViewCreated, which is
        // where RefreshFeedsFragment enables pull-to-refresh.
        initSearchView();
        // 使用通用的Adapter
        getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(CollectionItemViewHolder item, View view, FeedItemData model, String type) {
                // Dispatch first on the card's view type, then on the action string that the view
                // holder reports.
                switch (item.getItemViewType()) {
                    case FeedItem.Type.FEED_RECOMMEND:
                    case FeedItem.Type.FEED_RECOMMEND_STAGGERED:
                        // Both recommend types share this handling; the holder supplies the card
                        // model and the ordered artifact ids of its items.
                        Recommend recommend = ((RecommendBaseViewHolder) item).getItemModel().getModel();
                        List<String> ids = ((RecommendBaseViewHolder) item).getArtifactIds();
                        String artifactId = null;
                        // A type value not listed here does nothing.
                        switch (type) {
                            case "holder_item_in_slide":
                                // A tap on an item in a slide opens the card with that item first:
                                // its artifact id, when the model has one, is moved to the front
                                // of the id list.
                                if (model.getModel() instanceof StatisticsFeedItem) {
                                    StatisticsFeedItem statisticsFeedItem = (StatisticsFeedItem) model.getModel();
                                    artifactId = statisticsFeedItem.getArtifactId();
                                }
                                JumpHelper.jumpToCustomFragment((HomeActivity) getActivity(), recommend, recommend.getSubDataType(),
                                        model, getBlobIds(artifactId, ids), false);
                                break;
                            case "jump":
                                // The jump action opens the card without a tapped item, so
                                // artifactId stays null and the ids keep their order.
                                JumpHelper.jumpToCustomFragment((HomeActivity) getActivity(), recommend, recommend.getSubDataType(),
                                        null, getBlobIds(artifactId, ids), true);
                                break;
                            case "follow":
                                // The follow action treats the holder as a
                                // RecommendSearchViewHolder, whose collection performs the follow
                                // request.
                                FollowingFeedCollection collection = ((RecommendSearchViewHolder) item).getCollection();
                                collection.follow(model, new FeedCollection.RequestCallback() {
                                    @Override
                                    public void onSuccess(List<FeedItemData> models, int validCount) {
                                        // Nothing is updated on success; the check only stops work
                                        // once the fragment is no longer alive.
                                        if (!isAlive()) {
                                            return;
                                        }
                                    }

                                    @Override
                                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                        if (!isAlive()) {
                                            return false;
                                        }

                                        // A fake-user error opens the login dialog and returns
                                        // true to mark it handled; all other errors return false.
                                        if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                            LoginDialogFragment.show("explore_user", getFragmentManager());
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                                break;
                        }
                        break;
                    case FeedItem.Type.FEED_GUIDE:
                        // Closing the guide removes its item from the collection and tells the JS
                        // module to hide the notice.
                        if ("close".equals(type)) {
                            mDataCollection.remove(item.getItemModel());
                            AppContext.getInstance().getJSModule(SearchModule.class).hideBoardNoticeviewHolder();
                        }
                        break;
                }
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void registerModel(FeedItemFactory factory) {
        // Both recommend types are built from JSON by the same creator; load-more and guide items
        // use the simple creator.
        factory.registerModel(FeedItem.Type.SYS_LOAD_MORE, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_RECOMMEND, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_RECOMMEND_STAGGERED, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_GUIDE, FeedItemFactory.SimpleCreator.getInstance());
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        // Each type registered in registerModel gets a holder here; the two recommend types differ
        // only in which holder draws them.
        adapter.registerViewHolder(FeedItem.Type.SYS_LOAD_MORE, CommonLoadMoreViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_RECOMMEND, RecommendSearchViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_RECOMMEND_STAGGERED, RecommendSearchBoardViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_GUIDE, SearchGuideViewHolder.CREATOR);
    }

    @Override
    protected void resetCollection() {
        // The previous collection gets onDestroy before a new one replaces it.
        if (mDataCollection != null) {
            mDataCollection.onDestroy();
        }
        mDataCollection = new FeedCollection(AppContext.getInstance().getJSModule(SearchModule.class), null, mItemFactory);
    }

    @Override
    protected FeedRecyclerView getRecyclerView() {
        return mSearchHomeRecyclerView;
    }

    @Override
    protected RefreshListView getRefreshListView() {
        return mSearchHomeRefreshListView;
    }

    @Override
    protected FeedCollection getCollection() {
        // Created on first use, with the same arguments that resetCollection uses.
        if (mDataCollection == null) {
            mDataCollection = new FeedCollection(AppContext.getInstance().getJSModule(SearchModule.class), null, mItemFactory);
        }
        return mDataCollection;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initSearchView() {
        // Tapping anywhere in the search container opens SearchDetailFragment.
        mSearchContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JumpHelper.replaceFragment(getContext(), SearchDetailFragment.class);
            }
        });
        mSearchTextView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_search_green), null, null, null);
        mSearchTextView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.search_icon_padding));

        // Index 0 is the left drawable set just above; tinting it with SRC_ATOP recolours the icon
        // to the search colour and keeps its shape.
        Drawable[] drawables = mSearchTextView.getCompoundDrawables();
        if (drawables[0] != null) {
            drawables[0].setColorFilter(ContextCompat.getColor(getContext(), R.color.search_color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private String getBlobIds(String artifactId, List<String> ids) {
        // Moves artifactId to the front of ids, then joins all ids with commas; for example [a, b,
        // c] with c gives "c,a,b". An id that is already first (index 0) or absent (-1) leaves the
        // order as it is, and the passed list itself is changed.
        if (artifactId != null) {
            int index = ids.indexOf(artifactId);
            if (index > 0) {
                String s = ids.remove(index);
                ids.add(0, s);
            }
        }
        return TextUtils.join(",", ids);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume fires an open_page event with the page name, the login id and the device id
        // read from settings.
        Bundle params = new Bundle();
        params.putString("page_name", getPageName());
        params.putString("user_id", AppContext.getInstance().getLoginId());
        params.putString("device_id", Settings.System.getString(AppContext.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
        StatisticsManager.getInstance().onFireBaseEvent("open_page", params);
    }

    @Override
    public String getPageName() {
        // Page name sent in the open_page event.
        return "search_page";
    }

}
