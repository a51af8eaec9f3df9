/*
 * A home tab page for the "feed" query on "most_viral", sorted by "newest". It shows
 * mFeedRightView only while active, and when it becomes inactive it closes the navigation panel if
 * that panel is showing. It adds a guide item view holder to the base registrations. Whether it
 * checks for new posts or fetches recommendations depends on the current category and sort.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.view.View;

import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.viewholder.GPFeedViewHolder;

public class HomePostsFragment extends HomeBasicFragment {
    public static HomePostsFragment newInstance() {
        HomePostsFragment fragment = new HomePostsFragment();
        Bundle args = new Bundle();
        args.putString("query_type", "feed");
        args.putString("query_arg", "most_viral");
        args.putString("query_sort", "newest");
        fragment.setArguments(args);
        fragment.mFragmentType = FragmentType.TYPE_POSTS;
        return fragment;
    }

    @Override
    public void onActive() {
        super.onActive();
        if (mFeedRightView != null) {
            mFeedRightView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onInactive() {
        super.onInactive();
        if (mFeedRightView != null) {
            mFeedRightView.setVisibility(View.GONE);
        }

        if (mNavigationOptionFragment != null && !mNavigationOptionFragment.isHidden()) {
            toggleNavigation(false);
        }
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        super.registerViewHolder(adapter);
        adapter.registerViewHolder(FeedItem.Type.FEED_GUIDE, GPFeedViewHolder.CREATOR);
    }

    @Override
    protected boolean shouldCheckNewPostCount() {
        // Calling equals on the constant means a null id gives false. With category "most_viral"
        // and sort "newest" the result is true; any other sort makes it false.
        return "most_viral".equals(mCategoryId) && "newest".equals(mSelectedSortId);
    }

    @Override
    protected boolean shouldGetRecommend() {
        // The same condition as shouldCheckNewPostCount, with the default style setting also
        // required.
        return "most_viral".equals(mCategoryId) && "newest".equals(mSelectedSortId) && UserSettings.isDefaultStyle();
    }
}
