/*
 * Shows the viewing history as a list of posts, with an edit mode for selecting and deleting
 * entries. The collection is built lazily from the histories JS module and shared by the adapter,
 * the select-all box, the delete button and the event handler. edit() toggles edit mode: it marks
 * post items as edited, shows or hides the edit tool bar, and clears selections when edit mode
 * ends. Entries are deleted through the collection, either by the delete button for selected items
 * or by a DeletePostEvent from the event bus.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.facebook.react.bridge.WritableMap;
import com.squareup.otto.Subscribe;

import java.util.Iterator;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.event.DeletePostEvent;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.FeedsFragment;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.react.js.HistoriesModule;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.HistoryViewHolder;
import tv.caldeto.android.viewholder.PostFeedEmptyViewHolder;

public class HistoryFragment extends FeedsFragment {

    /**
     * True while edit mode is on. edit() changes it, and item taps do not open posts while it is
     * set.
     */
    private boolean mEditing = false;
    private FeedRecyclerView mRecyclerView;
    private RefreshListView mRefreshListView;
    private CheckBox mSelectAllView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Created on the first getCollection() call and reused after that. ListFragment.onCreate makes
     * that call to build the adapter, so the adapter and this fragment read the same instance.
     */
    private FeedCollection mDataCollection;
    /**
     * Non-null only while registered on the EventDispatcher. The null check in
     * registerEventHandler keeps repeated calls from registering it twice.
     */
    private EventHandler mEventHandler;

    @Override
    protected int getContentResId() {
        return R.layout.fragment_history;
    }

    /**
     * The six post types are parsed by the JSON creator. SYS_EMPTY, the placeholder item, uses the
     * simple creator.
     */
    @Override
    protected void registerModel(FeedItemFactory factory) {
        factory.registerModel(FeedItem.Type.FEED_GIF_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_VIDEO_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_MULTI_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_BIG_MULTI, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_BIG_GIF, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_BIG_VIDEO, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_EMPTY, FeedItemFactory.SimpleCreator.getInstance());
    }

    /**
     * Maps the same types as registerModel to views. Each post type gets HistoryViewHolder, and
     * SYS_EMPTY gets the history variant of the empty view holder.
     */
    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        adapter.registerViewHolder(FeedItem.Type.FEED_GIF_POST, HistoryViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_VIDEO_POST, HistoryViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_MULTI_POST, HistoryViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_MULTI, HistoryViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_GIF, HistoryViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_VIDEO, HistoryViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_HISTORY);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // View references are dropped along with the view. mLayoutManager is kept because
        // ListFragment.onDestroyView still calls getLayoutManager() after this method.
        mRecyclerView = null;
        mRefreshListView = null;
        mSelectAllView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // These assignments must come before super.onViewCreated, because
        // ListFragment.onViewCreated reads getRecyclerView() and getLayoutManager() to attach the
        // adapter.
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView = (FeedRecyclerView) findViewById(view, android.R.id.list);
        mRefreshListView = (RefreshListView) findViewById(view, android.R.id.widget_frame);
        super.onViewCreated(view, savedInstanceState);

        // A refresh runs only when the collection already holds items.
        if (getCollection().size() > 0) {
            refreshData();
        }

        mSelectAllView = (CheckBox) findViewById(view, R.id.select_all);
        View editToolView = findViewById(view, R.id.edit_tool);
        // Even a null listener makes the tool bar clickable, so taps on its empty area are
        // consumed there instead of reaching the list behind it.
        editToolView.setOnClickListener(null);
        // Gives every item's selected flag the new checked state, then redraws the whole list.
        mSelectAllView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Iterator<FeedItemData> it = mDataCollection.iterator();
                while (it.hasNext()) {
                    FeedItemData item = it.next();
                    ((Post) item.getModel()).setSelected(isChecked);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        View deleteView = findViewById(view, R.id.delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected item is deleted through the collection and removed from the local
                // list through the iterator. edit() then leaves edit mode. For example, with three
                // posts and two selected, one post remains, mEditing flips from true to false and
                // the bar hides. If no item or only the placeholder remains, edit() forces
                // mEditing to false instead.
                Iterator<FeedItemData> it = mDataCollection.iterator();
                while (it.hasNext()) {
                    FeedItemData item = it.next();
                    if (((Post) item.getModel()).isSelected()) {
                        mDataCollection.delete(mItemFactory.createRequestModel(item), null);
                        it.remove();
                    }
                }
                mAdapter.notifyDataSetChanged();
                edit();
            }
        });
        mRecyclerView.setVisibility(View.VISIBLE);

        setTitle(getResources().getString(R.string.fragment_title_history));
        mAdapter.setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(CollectionItemViewHolder holder, View v, FeedItemData itemData, String clickTag) {
                // Outside edit mode, a tap opens the post through JumpHelper. While editing, taps
                // are ignored here.
                if (!mEditing) {
                    FeedItemData item = (FeedItemData) holder.getItemModel();
                    //empty placeholder
                    if (item.getType() != FeedItem.Type.SYS_EMPTY) {
                        JumpHelper.enterPost(getContext(), item);
                    }
                }
            }
        });
    }

    /**
     * If the collection is empty or holds only the SYS_EMPTY placeholder, edit mode is forced off
     * and the tool bar hidden, so the menu action cannot start editing an empty history. Otherwise
     * mEditing is toggled and applied to the items, the tool bar and the adapter.
     */
    public void edit() {
        if (mDataCollection.size() == 0 ||
                (mDataCollection.size() == 1 &&
                        mDataCollection.get(0).getType() == FeedItem.Type.SYS_EMPTY)) {
            mEditing = false;
            getView().findViewById(R.id.edit_tool).setVisibility(View.GONE);
        } else {
            mEditing = !mEditing;
            Iterator<FeedItemData> it = mDataCollection.iterator();
            while (it.hasNext()) {
                FeedItemData item = it.next();
                // Only items whose type has the POST_MASK bit set are switched into the edit state.
                if ((item.getType() & FeedItem.Type.POST_MASK) == FeedItem.Type.POST_MASK) {
                    ((Post) item.getModel()).setEdited(mEditing);
                }
            }
            getView().findViewById(R.id.edit_tool).setVisibility(mEditing ? View.VISIBLE : View.GONE);
            it = mDataCollection.iterator();
            // Leaving edit mode clears every selection, so the next edit session starts with
            // nothing selected. Unchecking the select-all box fires its listener only if the box
            // was checked, and that listener also deselects everything and redraws.
            if (!mEditing) {
                while (it.hasNext()) {
                    FeedItemData item = it.next();
                    if (((Post) item.getModel()).isSelected()) {
                        ((Post) item.getModel()).setSelected(false);
                    }
                }
                mSelectAllView.setChecked(false);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the activity's inflater rather than the one passed in. The edit action still goes
        // into the given menu.
        getActivity().getMenuInflater().inflate(R.menu.menu_history_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit action toggles edit mode. The superclass still receives every item and decides
        // the return value.
        switch (item.getItemId()) {
            case R.id.action_edit: {
                edit();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void registerEventHandler() {
        super.registerEventHandler();
        if (mEventHandler == null) {
            mEventHandler = new EventHandler();
            EventDispatcher.register(mEventHandler);
        }
    }

    @Override
    protected void unregisterEventHandler() {
        // Clearing the field lets the next registerEventHandler call create and register a fresh
        // handler.
        super.unregisterEventHandler();
        if (mEventHandler != null) {
            EventDispatcher.unregister(mEventHandler);
            mEventHandler = null;
        }
    }

    /**
     * Does nothing, so the history collection keeps its items when this hook runs.
     */
    @Override
    protected void resetCollection() {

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
        // Built on the first call, using the histories JS module as its data source and the shared
        // item factory. Later calls return the same instance.
        if (mDataCollection == null) {
            mDataCollection = new FeedCollection(
                    AppContext.getInstance().getJSModule(HistoriesModule.class), null, mItemFactory);
        }
        return mDataCollection;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    private class EventHandler {
        @Subscribe
        public void onDeletePost(DeletePostEvent ev) {
            // Events with a null payload are ignored. Unlike the delete button, this request
            // carries deletePost set to true.
            if (ev != null) {
                WritableMap map = mItemFactory.createRequestModel(ev.feedItemData);
                map.putBoolean("deletePost", true);
                mDataCollection.delete(map, null);
            }
        }
    }
}
