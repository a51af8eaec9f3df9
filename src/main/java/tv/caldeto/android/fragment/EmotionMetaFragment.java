/*
 * Lists emotion categories in a two-column staggered grid, loaded page by page through a
 * FeedCollection backed by EmotionMetaModule. Tapping a category replaces this screen with
 * EmotionsFragment, passing the category's id and name. A bus handler sets mNeedFinished when an
 * AddEmotionEvent arrives. The next time this fragment's view is created, for example on returning
 * from EmotionsFragment, a posted runnable presses back, so picking an emotion leaves both
 * screens. Registration of the handler follows the base class's register and unregister hooks.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.event.AddEmotionEvent;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.FeedsFragment;
import tv.caldeto.android.model.EmotionMeta;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.js.EmotionMetaModule;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.CommonLoadMoreViewHolder;
import tv.caldeto.android.viewholder.EmotionMetaViewHolder;
import tv.caldeto.android.viewholder.post.PostEmptyViewHolder;

public class EmotionMetaFragment extends FeedsFragment {
    /**
     * Built once in onCreate with no parameters; since resetCollection does nothing, the same
     * collection lasts for the fragment's whole life.
     */
    private FeedCollection mDataCollection;
    private FeedRecyclerView mRecyclerView;
    private RefreshListView mRefreshListView;
    /**
     * Non-null only while registered, so registerEventHandler cannot subscribe a second handler
     * and unregister knows whether there is one to remove.
     */
    private EventHandler mEventHandler;
    private StaggeredGridLayoutManager mLayoutManager;

    /**
     * Set from the event bus and read only by the runnable posted in onViewCreated.
     */
    private boolean mNeedFinished;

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
        super.unregisterEventHandler();
        if (mEventHandler != null) {
            EventDispatcher.unregister(mEventHandler);
            mEventHandler = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the collection is already non-null for anything
        // the base class does during creation.
        mDataCollection = new FeedCollection(AppContext.getInstance().getJSModule(EmotionMetaModule.class),
                null, mItemFactory);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        mRecyclerView = null;
        mRefreshListView = null;
        super.onDestroyView();
    }

    @Override
    protected int getContentResId() {
        return R.layout.fragment_emotion;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mRecyclerView = (FeedRecyclerView) findViewById(view, android.R.id.list);
        mRefreshListView = (RefreshListView) findViewById(view, android.R.id.widget_frame);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Deferred to the view's message queue so the back navigation happens after this creation
        // pass finishes rather than in the middle of it.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mNeedFinished == true) {
                    getActivity().onBackPressed();
                }
            }
        });
        // Two columns laid out vertically; the same manager is returned by getLayoutManager.
        mLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setLayoutManager(mLayoutManager);
        setTitle(getResources().getString(R.string.fragment_title_emotion_meta));

        getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(CollectionItemViewHolder item, View view, FeedItemData model, String tag) {
                // Looks the item up by its current adapter position and treats its model as an
                // EmotionMeta, whose id and name become EmotionsFragment's arguments.
                FeedItemData itemData = (FeedItemData) getAdapter().getItem(item.getAdapterPosition());
                Bundle bundle = new Bundle();
                EmotionMeta meta = (EmotionMeta)itemData.getModel();
                bundle.putString(EmotionsFragment.KEY_EMOTION_ID, meta.getId());
                bundle.putString(EmotionsFragment.KEY_EMOTION_NAME, meta.getName());
                JumpHelper.replaceFragment(getActivity(), EmotionsFragment.class, bundle);
            }
        });
        // Called last so the base class sees the layout manager and click listener already set.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        // Each view type registered here needs a matching model creator in registerModel, covering
        // the category item, the load-more row and the empty placeholder.
        adapter.registerViewHolder(FeedItem.Type.SYS_LOAD_MORE, CommonLoadMoreViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.POST_EMOTION_META, EmotionMetaViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostEmptyViewHolder.CREATOR);
    }

    @Override
    protected void registerModel(FeedItemFactory factory) {
        factory.registerModel(FeedItem.Type.POST_EMOTION_META, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_LOAD_MORE, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_EMPTY, FeedItemFactory.SimpleCreator.getInstance());
    }

    /**
     * Left empty so the collection built in onCreate is never replaced.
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

    /**
     * Flags that an emotion was chosen downstream; the flag is acted on only when this fragment's
     * view is next created.
     */
    private class EventHandler {
        @Subscribe
        public void onAddEmotion(AddEmotionEvent event) {
            mNeedFinished = true;
        }
    }
}
