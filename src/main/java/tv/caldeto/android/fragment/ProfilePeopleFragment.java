/*
 * Shows a list of people linked to a user, with the data loaded through the PeopleModule
 * JavaScript module. The "extra_id" and "query_type" arguments set in newInstance choose the
 * layout and the title, and they also form the query map passed to the collection. getCollection
 * builds the collection lazily and caches it. resetCollection destroys the current collection and
 * builds a new one with the same query. registerModel and registerViewHolder map feed item types
 * to model creators and row views.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.PeopleFeedCollection;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.js.PeopleModule;
import tv.caldeto.android.viewholder.CommonLoadMoreViewHolder;
import tv.caldeto.android.viewholder.FollowerEmptyViewHolder;
import tv.caldeto.android.viewholder.PostFeedEmptyViewHolder;
import tv.caldeto.android.viewholder.feed.FollowFeedViewHolder;

public class ProfilePeopleFragment extends FollowListFragment {
    private PeopleModule mModule;
    private PeopleFeedCollection mDataCollection;

    protected int getLayoutResId() {
        // "following" picks refresh_list_view and any other type uses the superclass layout; this
        // reads the arguments directly, which newInstance always sets.
        return getArguments().getString("query_type").equals("following") ? R.layout.refresh_list_view : super.getLayoutResId();
    }

    /**
     * userID is stored as given, null included, and queryType selects the list, for example
     * "following" or "follower".
     */
    public static ProfilePeopleFragment newInstance(String userID, String queryType) {
        ProfilePeopleFragment fragment = new ProfilePeopleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_id", userID);
        bundle.putString("query_type", queryType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only "follower" gets the followers title; "following" and any other value get the
        // followings title.
        if (getArguments().getString("query_type").equals("follower")){
            setTitle(getString(R.string.fragment_title_followers));
        }else {
            setTitle(getString(R.string.fragment_title_followings));
        }
    }

    @Override
    protected PeopleFeedCollection getCollection() {
        // Created on the first call only; later calls return the cached collection, and
        // resetCollection depends on the module fetched here.
        if (mDataCollection == null) {
            mModule = AppContext.getInstance().getJSModule(PeopleModule.class);
            WritableMap w = new WritableNativeMap();
            // The query map sends the user id as "query_arg" and the list kind as "query_type",
            // with null for both when there are no arguments.
            w.putString("query_arg",getArguments() == null ? null : getArguments().getString("extra_id"));
            w.putString("query_type", getArguments() == null ? null :getArguments().getString("query_type") );
            mDataCollection = new PeopleFeedCollection(mModule, w, mItemFactory);
        }
        return mDataCollection;
    }

    @Override
    protected void resetCollection() {
        // The old collection is destroyed before being replaced, so two collections never stay
        // active together.
        if (mDataCollection != null) {
            mDataCollection.onDestroy();
        }
        WritableMap w = new WritableNativeMap();
        w.putString("query_arg",getArguments() == null ? null : getArguments().getString("extra_id"));
        w.putString("query_type", getArguments() == null ? null :getArguments().getString("query_type") );
        // Reuses mModule from getCollection, so getCollection must have run before this.
        mDataCollection = new PeopleFeedCollection(mModule, w, mItemFactory);
    }

    @Override
    protected void registerModel(FeedItemFactory factory) {
        // Keeps the superclass registrations and adds these; FEED_BOARD items are built from JSON,
        // while the login and load-more items use the simple creator.
        super.registerModel(factory);
        factory.registerModel(FeedItem.Type.FEED_ITEM_LOGIN, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_LOAD_MORE, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_BOARD,FeedItemFactory.JsonFeedItemCreator.getInstance());
    }



    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        // This does not call the superclass, and SYS_EMPTY rows use the people-specific empty
        // view.
        adapter.registerViewHolder(FeedItem.Type.FEED_USER, FollowFeedViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_LOAD_MORE, CommonLoadMoreViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_ITEM_LOGIN, FollowerEmptyViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_PEOPLE);
    }

}
