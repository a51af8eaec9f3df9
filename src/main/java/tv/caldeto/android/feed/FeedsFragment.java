/*
 * Shows a feed collection in a recycler list and keeps the list in step with that collection.
 * onCreate registers item models, subscribes to the LOGIN, COUNTRY_CHANGE and LOGOUT events and
 * builds the adapter over the subclass's collection. onViewCreated attaches the data-set observer
 * once per fragment instance and preloads when the collection is empty; a successful preload
 * chains into a refresh. Visibility callbacks from the recycler view start paging when a load-more
 * item comes within reach. Login, logout and country change reset the collection through the
 * subclass and rebind factory, adapter and observer to whatever getCollection then returns.
 */
package tv.caldeto.android.feed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Collection;
import java.util.List;

import tv.caldeto.android.collection.CollectionAdapter;
import tv.caldeto.android.collection.DataCollection;
import tv.caldeto.android.fragment.BasicToolbarFragment;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.java.EventsModule;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;

public abstract class FeedsFragment extends BasicToolbarFragment implements FeedRecyclerView.OnItemVisibilityListener {

    /**
     * How many items past the shown one onItemShow scans; the loop runs six times, covering the
     * shown position and the five after it.
     */
    private static final int COUNT_PRELOAD_LOAD_MORE = 5;

    protected FeedsAdapter mAdapter;

    /**
     * Created by the field initializer, so it already exists when onCreate registers models into
     * it.
     */
    protected FeedItemFactory mItemFactory = new FeedItemFactory();

    /**
     * Set after view holders and the observer are registered, so recreating the view after
     * onDestroyView does not register them a second time on the same adapter and collection.
     */
    private boolean mInitCollection;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        registerModel(mItemFactory);
        registerEventHandler();
        // Built in onCreate rather than onViewCreated, so the adapter and its items outlive view
        // recreation.
        mAdapter = new FeedsAdapter(getCollection());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Event handlers live from onCreate to onDestroy, not with the view, so login or logout
        // events that arrive while no view exists still reset the collection.
        unregisterEventHandler();
        getCollection().onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the layout manager's children so that, if the subclass returns the same manager,
        // it holds none of the destroyed view's children when onViewCreated sets it on the next
        // recycler view.
        getLayoutManager().removeAllViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pull gesture is off; the spinner only appears through setRefreshing calls in
        // refreshData.
        getRefreshListView().setEnabled(false);
        if (!mInitCollection) {
            registerViewHolder(mAdapter);
            addCollectionObserver();
            mInitCollection = true;
        }

        // Only an empty collection is preloaded, so a recreated view over a collection that kept
        // its items shows them without a new request.
        if (getCollection().size() == 0) {
            preloadData();
        }


        getRecyclerView().setLayoutManager(getLayoutManager());
        getRecyclerView().setAdapter(mAdapter);
        getRecyclerView().setOnItemVisibilityListener(this);
    }

    @Override
    public void onItemShow(FeedItemViewHolder viewHolder) {
        // Looks for the load-more item (type 1) among the shown item and the next five. A holder
        // with no adapter position checks no item.
        int currentPosition = viewHolder.getAdapterPosition();
        for (int i = 0; i <= COUNT_PRELOAD_LOAD_MORE; i++) {
            // Example: shown position 10 with 13 items checks positions 10, 11 and 12, then
            // returns when it reaches 13.
            if (currentPosition >= getAdapter().getItemCount())
                return;

            if (currentPosition == RecyclerView.NO_POSITION || currentPosition == getAdapter().getItemCount()) //no valid position, skip it
                continue;

            // type 1 marks the load-more item
            if (getAdapter().getItem(currentPosition).getType() == FeedItem.Type.SYS_LOAD_MORE) {
                // The cast requires every load-more item to be a FeedItemData.
                FeedItemData value = (FeedItemData)getAdapter().getItem(currentPosition);
                // The collection decides whether this item may start a load; either way the scan
                // stops at the first load-more item found.
                if (getCollection().allowLoading(value)) {
                    getCollection().loadMore(value, null);
                }
                return;
            }
            currentPosition++;
        }
    }

    @Override
    public void onItemHidden(FeedItemViewHolder viewHolder) {

    }

    /**
     * Forwards each collection change to the matching adapter notification, so only affected rows
     * rebind; positions pass through unchanged, so collection and adapter positions must match.
     * Runs on the first onViewCreated and again each time the adapter is bound to a collection.
     */
    protected void addCollectionObserver() {
        getCollection().addOnDataSetChangedObserver(new DataCollection.OnDataSetChangedObserver() {
            @Override
            public void onItemAdded(int position, Object obj) {
                mAdapter.notifyItemInserted(position);
            }

            @Override
            public void onItemChanged(int position, Object obj) {
                mAdapter.notifyItemChanged(position, obj);
            }

            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                mAdapter.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onItemRemoved(int position) {
                mAdapter.notifyItemRemoved(position);
            }

            @Override
            public void onItemReplaced(int position, Collection contents) {
                // Example: position 4 with 3 contents marks rows 4 to 6 as changed.
                mAdapter.notifyItemRangeChanged(position, contents.size());
            }

            @Override
            public void onItemsAllReplaced(Collection values) {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemsAdded(int position, Collection items) {
                mAdapter.notifyItemRangeInserted(position, items.size());
            }

            @Override
            public void onItemsRemoved() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        // Visibility tracking is cleared on pause and resynced on resume, so onItemShow can fire
        // again for rows visible after resuming.
        getRecyclerView().clearChildVisibility();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getRecyclerView().syncChildVisibilityChange();
    }

    /**
     * Clears and rebuilds model and view-holder registrations, points the adapter at the current
     * getCollection result (possibly a new object after resetCollection) and attaches a fresh
     * observer to it. Nothing happens before onCreate, while mAdapter is still null.
     */
    protected void updateCollection() {
        if (mAdapter != null && mItemFactory != null) {
            mItemFactory.clearCreators();
            mAdapter.cleanRegisterViewHolder();
            registerModel(mItemFactory);
            registerViewHolder(mAdapter);
            mAdapter.setCollection(getCollection());
            addCollectionObserver();
        }
    }

    protected void onLogin(User user) {
        // The reset must come before updateCollection so the adapter binds to the reset
        // collection, and before refreshData so the refresh fills it.
        resetCollection();
        updateCollection();
        refreshData();
    }

    protected void onLogout() {
        resetCollection();
        updateCollection();
    }

    protected abstract FeedCollection getCollection();

    public void refreshData() {
        // Nothing is refreshed while the subclass has no refresh view, for example before the view
        // is created.
        if (getRefreshListView() == null) {
            return;
        }

        getRefreshListView().setRefreshing(true);
        getCollection().refresh(null, new FeedCollection.RequestCallback() {
            @Override
            public void onSuccess(List<FeedItemData> feedItemDatas, int effectCount) {
                // isAlive keeps callbacks that arrive after the fragment has gone away from
                // touching its views.
                if (isAlive()) {
                    onRefreshed(effectCount);
                }
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                if (isAlive()) {
                    getRefreshListView().setRefreshing(false);
                }
                return false;
            }
        });
    }

    /**
     * The peek is sent with a callback that ignores both outcomes, so any effect comes from the
     * collection itself.
     */
    public void checkNewPostsCount() {
        if (getRefreshListView() == null) {
            return;
        }
        getCollection().peekRefresh(null, new FeedCollection.RequestCallback() {
            @Override
            public void onSuccess(List<FeedItemData> feedItemDatas, int effectCount) {

            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                return false;
            }
        });
    }

    protected void onRefreshed(int count) {
        getRefreshListView().setRefreshing(false);
        // The scroll is posted so it runs after the current message, once the adapter has taken
        // the refreshed items; the null check covers a view destroyed in between.
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (getRecyclerView() != null) {
                    getRecyclerView().scrollToPosition(0);
                }
            }
        });
    }

    protected void preloadData() {
        getCollection().preload(null, new FeedCollection.RequestCallback() {
            @Override
            public void onSuccess(List<FeedItemData> feedItemDatas, int effectCount) {
                if (isAlive()) {
                    onPreloaded(effectCount);
                }
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                if (!isAlive()) {

                }
                return false;
            }
        });
    }

    /**
     * A successful preload is followed by a full refresh with the spinner showing.
     */
    public void onPreloaded(int count) {
        refreshData();
    }

    protected void registerEventHandler() {
        // The same listener instances are passed to unregisterEvent in unregisterEventHandler, so
        // each registration is matched.
        EventsModule.getInstance().registerEvent("LOGIN", mLoginHandler);
        EventsModule.getInstance().registerEvent("COUNTRY_CHANGE", mCountryEventHandler);
        EventsModule.getInstance().registerEvent("LOGOUT", mLogoutHandler);
    }

    protected void unregisterEventHandler() {
        EventsModule.getInstance().unregisterEvent("LOGIN", mLoginHandler);
        EventsModule.getInstance().unregisterEvent("COUNTRY_CHANGE", mCountryEventHandler);
        EventsModule.getInstance().unregisterEvent("LOGOUT", mLogoutHandler);
    }

    protected CollectionAdapter getAdapter() {
        return mAdapter;
    }

    protected abstract RecyclerView.LayoutManager getLayoutManager();

    protected abstract void registerViewHolder(FeedsAdapter adapter);

    protected abstract void registerModel(FeedItemFactory factory);

    protected abstract FeedRecyclerView getRecyclerView();

    protected abstract void resetCollection();

    protected abstract RefreshListView getRefreshListView();

    /**
     * Field initializers run before onCreate, so all three handlers exist when
     * registerEventHandler subscribes them.
     */
    EventsModule.EventListener mLoginHandler = new EventsModule.EventListener<User>() {
        @Override
        public void onEvent(String tag, User model) {
            onLogin(model);
        }
    };

    EventsModule.EventListener mLogoutHandler = new EventsModule.EventListener<Object>() {
        @Override
        public void onEvent(String tag, Object model) {
            onLogout();
        }
    };

    EventsModule.EventListener mCountryEventHandler = new EventsModule.EventListener<Object>() {
        @Override
        public void onEvent(String tag, Object model) {
            // Does the same rebinding as updateCollection, but without checking the refresh view
            // or starting a refresh.
            resetCollection();
            if (mAdapter != null && mItemFactory != null) {
                mItemFactory.clearCreators();
                mAdapter.cleanRegisterViewHolder();
                registerModel(mItemFactory);
                registerViewHolder(mAdapter);
                mAdapter.setCollection(getCollection());
                addCollectionObserver();
            }
        }
    };

}
