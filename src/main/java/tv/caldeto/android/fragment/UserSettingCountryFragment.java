/*
 * Lists HostConfig entries loaded through SettingCountryModule and lets the user mark one as
 * selected. The collection is created in onCreate and the views are looked up in onViewCreated,
 * each before the matching super call, and the FeedsFragment base reaches them through the getters
 * at the end. A click clears the selected flag on every item, hands the clicked item to the
 * collection, and then redraws the whole list.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.FeedsFragment;
import tv.caldeto.android.feed.SettingCountryFeedCollection;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.HostConfig;
import tv.caldeto.android.react.js.SettingCountryModule;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.SettingCountryViewHolder;
import tv.caldeto.android.viewholder.post.PostEmptyViewHolder;

public class UserSettingCountryFragment extends FeedsFragment {

    private FeedRecyclerView mRecyclerView;

    private RefreshListView mRefreshListView;

    private LinearLayoutManager mLayoutManager;

    private SettingCountryFeedCollection mDataCollection;

    @Override
    protected int getContentResId() {
        return R.layout.fragment_country;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Created before super.onCreate, so getCollection returns it from the moment the base
        // class's onCreate starts.
        mDataCollection = new SettingCountryFeedCollection(
                AppContext.getInstance().getJSModule(SettingCountryModule.class),
                null,
                mItemFactory);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView = null;
        mRefreshListView = null;
        mLayoutManager = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The layout reuses the framework ids list and widget_frame for the recycler and the
        // refresh container.
        mRecyclerView = (FeedRecyclerView) findViewById(view, android.R.id.list);
        mRefreshListView = (RefreshListView) findViewById(view, android.R.id.widget_frame);

        mLayoutManager = new LinearLayoutManager(getContext());

        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));

        setTitle(getResources().getString(R.string.fragment_title_country));
        getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>(){

            @Override
            public void onItemClick(CollectionItemViewHolder holder, View v, FeedItemData fid, String from) {
                // Clears every model first, so at most the item passed to selected below ends up
                // marked.
                for (FeedItemData<HostConfig> feedItem : mDataCollection) {
                    feedItem.getModel().setSelected(false);
                }

                FeedItemData feedItem = (FeedItemData) holder.getItemModel();

                // Only host config rows reach the collection; a click on the empty placeholder
                // still clears every mark and triggers a redraw.
                if (feedItem.getType() == FeedItem.Type.FEED_HOST_CONFIG){
                    mDataCollection.selected(fid, null);
                }

                // The full redraw is posted to the recycler's queue, so it runs after this click
                // handler returns instead of during it.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        getAdapter().notifyDataSetChanged();
                    }
                });
            }
        });
        // Called last, after the views are found and the click listener is set, so the base class
        // sees them ready.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Does not call super, so only these two item types can be built for this list.
     */
    @Override
    protected void registerModel(FeedItemFactory f) {
        f.registerModel(FeedItem.Type.FEED_HOST_CONFIG, FeedItemFactory.JsonFeedItemCreator.getInstance());
        f.registerModel(FeedItem.Type.SYS_EMPTY, FeedItemFactory.SimpleCreator.getInstance());
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        adapter.registerViewHolder(FeedItem.Type.FEED_HOST_CONFIG, SettingCountryViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostEmptyViewHolder.CREATOR);
    }

    /**
     * No events are handled here, so the register and unregister hooks are left empty.
     */
    @Override
    protected void registerEventHandler() {

    }

    @Override
    protected void unregisterEventHandler() {

    }

    @Override
    protected RefreshListView getRefreshListView() {
        return mRefreshListView;
    }

    /**
     * Left empty, so a reset leaves the collection and its selection as they are.
     */
    @Override
    protected void resetCollection() {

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
}
