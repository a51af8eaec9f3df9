/*
 * Shows the emotions of one category in a two-column staggered grid, loaded through a
 * FeedCollection on EmotionsModule with the category id sent as "content". The category id and
 * name come from the arguments set by EmotionMetaFragment. Tapping an emotion goes back and posts
 * an AddEmotionEvent carrying the chosen Emotion. The collection is created lazily in
 * getCollection, or rebuilt in resetCollection after the old one is destroyed.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.event.AddEmotionEvent;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.FeedsFragment;
import tv.caldeto.android.model.Emotion;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.js.EmotionsModule;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.CommonLoadMoreViewHolder;
import tv.caldeto.android.viewholder.EmotionViewHolder;
import tv.caldeto.android.viewholder.post.PostEmptyViewHolder;

public class EmotionsFragment extends FeedsFragment {
    /**
     * Argument keys filled in by EmotionMetaFragment; the id scopes the query and the name becomes
     * the title.
     */
    public static final String KEY_EMOTION_ID = "emotion_id";
    public static final String KEY_EMOTION_NAME = "emotion_name";
    private FeedCollection mDataCollection;
    private FeedRecyclerView mRecyclerView;
    private RefreshListView mRefreshListView;
    private StaggeredGridLayoutManager mLayoutManager;
    private String mEmotionMetaId;
    private String mEmotionMetaName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so the id is available if the collection is built during the
        // base class's creation.
        mEmotionMetaId = getArguments().getString(KEY_EMOTION_ID);
        mEmotionMetaName = getArguments().getString(KEY_EMOTION_NAME);
        super.onCreate(savedInstanceState);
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
    public void onDestroyView() {
        mRecyclerView = null;
        mRefreshListView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Uses the category name from the arguments as the title; if that argument is missing, the
        // title is null.
        setTitle(mEmotionMetaName);
        // Two vertical columns, matching the category screen's grid.
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setLayoutManager(mLayoutManager);
        getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(CollectionItemViewHolder item, View view, FeedItemData model, String tag) {
                // Back is pressed before the event is posted. EmotionMetaFragment's handler, while
                // registered, sets its finish flag and pops itself when its view returns, so a
                // single tap clears both screens.
                FeedItemData itemData = (FeedItemData) getAdapter().getItem(item.getAdapterPosition());
                getActivity().onBackPressed();
                EventDispatcher.post(new AddEmotionEvent((Emotion)itemData.getModel()));
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void resetCollection() {
        // The old collection is destroyed before being replaced, so only one collection is live at
        // a time.
        if (mDataCollection != null) {
            mDataCollection.onDestroy();
        }
        // The query parameters carry the category id under "content"; getCollection builds the
        // same map.
        WritableMap params = new WritableNativeMap();
        params.putString("content", mEmotionMetaId);
        mDataCollection = new FeedCollection(AppContext.getInstance().getJSModule(EmotionsModule.class),
                params, mItemFactory);
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        adapter.registerViewHolder(FeedItem.Type.SYS_LOAD_MORE, CommonLoadMoreViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.POST_EMOTION, EmotionViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostEmptyViewHolder.CREATOR);
    }

    @Override
    protected void registerModel(FeedItemFactory factory) {
        factory.registerModel(FeedItem.Type.POST_EMOTION, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_LOAD_MORE, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_EMPTY, FeedItemFactory.SimpleCreator.getInstance());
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
        // Lazily builds the collection on first use. For example, a first call with a null field
        // creates it, and later calls return that same instance until resetCollection replaces it.
        if (mDataCollection == null) {
            WritableMap params = new WritableNativeMap();
            params.putString("content", mEmotionMetaId);
            mDataCollection = new FeedCollection(AppContext.getInstance().getJSModule(EmotionsModule.class),
                    params, mItemFactory);
        }
        return mDataCollection;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }
}
