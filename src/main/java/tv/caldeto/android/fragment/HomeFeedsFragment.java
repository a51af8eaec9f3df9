/*
 * A home tab page that loads the "home_feed" query with "feed" as its argument, sorted randomly.
 * It keeps the base registrations and adds two item types, the recommend title and the spacer,
 * each built by the simple creator and shown by its own view holder. It never checks for new posts
 * and always asks for recommendations.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;

import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.viewholder.HomeFeedRecommendTitleViewHolder;
import tv.caldeto.android.viewholder.HomeFeedSpaceViewHolder;

public class HomeFeedsFragment extends HomeBasicFragment {
    /**
     * The query parameters go into the argument Bundle, which the framework keeps across fragment
     * recreation. mFragmentType is set directly on the instance.
     */
    public static HomeFeedsFragment newInstance() {
        HomeFeedsFragment fragment = new HomeFeedsFragment();
        Bundle args = new Bundle();
        args.putString("query_type", "home_feed");
        args.putString("query_arg", "feed");
        args.putString("query_sort", "random");
        fragment.setArguments(args);
        fragment.mFragmentType = FragmentType.TYPE_FEEDS;
        return fragment;
    }

    @Override
    protected void registerModel(FeedItemFactory factory) {
        super.registerModel(factory);

        factory.registerModel(FeedItem.Type.FEED_RECOMMEND_FEED_TITLE, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_SPACE, FeedItemFactory.SimpleCreator.getInstance());
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        super.registerViewHolder(adapter);
        adapter.registerViewHolder(FeedItem.Type.FEED_RECOMMEND_FEED_TITLE, HomeFeedRecommendTitleViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_SPACE, HomeFeedSpaceViewHolder.CREATOR);
    }

    @Override
    public void onActive() {
        super.onActive();
    }

    @Override
    public void onInactive() {
        super.onInactive();
    }

    /**
     * Always false, unlike HomePostsFragment, which checks only for one category and sort
     * combination.
     */
    @Override
    protected boolean shouldCheckNewPostCount() {
        return false;
    }

    @Override
    protected boolean shouldGetRecommend() {
        return true;
    }
}
