/*
 * Hosts the two home pages in a ViewPager tied to a TabLayout: most-viral posts at index 0 and the
 * user feed at index 1. mFragments and mTitles are kept as parallel lists. The page the pager
 * currently shows gets onActive or onInactive when this fragment resumes or pauses, and after a
 * swipe settles the other pages are made inactive. An event handler, registered from onCreate
 * until onDestroy, renames the first tab when the category changes. It also switches to the feed
 * page, first waiting for the app bar to expand when needed.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import java.util.LinkedList;

import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.event.OpenFeedPageEvent;

public class HomePagersFragment extends BaseFragment implements OnTabChangeListener {

    private ViewPager mViewPager;
    private AppBarLayout mAppbar;
    private TabLayout mTabLayout;
    private HomeFragmentsViewPagerAdapter mPagerAdapter;
    /**
     * Set when a switch to the feed page is waiting for the app bar to finish expanding. The
     * offset listener performs the switch and clears the flag.
     */
    private boolean needJumpToFeedPage;

    /**
     * String resource ids, one per page, in the same order as mFragments. getPageTitle resolves
     * them with getString.
     */
    private LinkedList<Integer> mTitles = new LinkedList<>();
    private LinkedList<HomeBasicFragment> mFragments = new LinkedList<>();
    private HomePostsFragment mHomePostsFragment = HomePostsFragment.newInstance();
    private HomeFeedsFragment mHomeFeedsFragment;


    private EventHandler mEventHandler;

    /**
     * Both pages and their titles are created here, before any view exists, so position 0 holds
     * posts and position 1 holds feeds.
     */
    public HomePagersFragment(){
        mFragments.add(mHomePostsFragment);

        mHomeFeedsFragment = HomeFeedsFragment.newInstance();
        mFragments.add(mHomeFeedsFragment);

        mTitles.add(R.string.feed_most_viral);
        mTitles.add(R.string.feed_user_feed);
    }

    protected int getLayoutId() {
        return R.layout.fragment_tab_page_home_tabs;
    }

    @Override
    public void onTabChanged(String fromTag) {

    }

    @Override
    public FragmentManager getStackFragmentManager() {
        return super.getChildFragmentManager();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventHandler = new EventHandler();
        EventDispatcher.register(mEventHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        getCurrentFragment().onActive();
    }

    @Override
    public void onPause() {
        super.onPause();
        getCurrentFragment().onInactive();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.unregister(mEventHandler);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);

        mTabLayout.setupWithViewPager(mViewPager);

        mAppbar = (AppBarLayout) view.findViewById(R.id.appbar);
        // An offset of 0 means the bar is fully expanded. Only then is a pending jump to page 1
        // carried out, and the flag is reset so it happens once.
        mAppbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0 && needJumpToFeedPage) {
                    mViewPager.setCurrentItem(1);
                    needJumpToFeedPage = false;
                }
            }
        });
        mPagerAdapter = new HomeFragmentsViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        // After a restore the child fragment manager already holds the pages, so use those.
        Fragment restoredPosts = getChildFragmentManager().findFragmentByTag(pageTag(0));
        // These lookups must follow setAdapter, because pageTag reads mPagerAdapter. Replacing the
        // fields makes the setters below configure the fragments the pager actually shows, not the
        // fresh ones from the constructor.
        if (restoredPosts instanceof HomePostsFragment) {
            mHomePostsFragment = (HomePostsFragment) restoredPosts;
            mFragments.set(0, mHomePostsFragment);
        }
        Fragment restoredFeeds = getChildFragmentManager().findFragmentByTag(pageTag(1));
        if (restoredFeeds instanceof HomeFeedsFragment) {
            mHomeFeedsFragment = (HomeFeedsFragment) restoredFeeds;
            mFragments.set(1, mHomeFeedsFragment);
        }

        // Both pages share the same app bar, new-post tip and navigation container from this
        // layout.
        mHomePostsFragment.setAppBarLayout((AppBarLayout) view.findViewById(R.id.appbar));
        mHomePostsFragment.setNewPostCountTipView(view.findViewById(R.id.has_new_post_tip));
        mHomePostsFragment.setNavigationContentLayout((ViewGroup) view.findViewById(R.id.nav_content));

        mHomeFeedsFragment.setAppBarLayout((AppBarLayout) view.findViewById(R.id.appbar));
        mHomeFeedsFragment.setNewPostCountTipView(view.findViewById(R.id.has_new_post_tip));
        mHomeFeedsFragment.setNavigationContentLayout((ViewGroup) view.findViewById(R.id.nav_content));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When a swipe settles, for example from page 0 to page 1, page 1 gets onActive
                // and page 0 gets onInactive. The app bar is then expanded with animation.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    getCurrentFragment().onActive();
                    for (int i = 0; i < mFragments.size(); ++i) {
                        HomeBasicFragment fragment = mFragments.get(i);
                        if (fragment != getCurrentFragment()) {
                            fragment.onInactive();
                        }
                    }
                    mAppbar.setExpanded(true, true);
                }
            }
        });
        return view;
    }

    @Override
    public boolean onTabDuplicateClick(int tabIndex) {
        getCurrentFragment().onTabDuplicateClick(tabIndex);
        return true;
    }

    /**
     * Needs the view to exist, because the index comes from mViewPager.
     */
    private HomeBasicFragment getCurrentFragment() {
        int index = mViewPager.getCurrentItem();
        return mFragments.get(index);
    }

    /**
     * Rebuilds the tag that FragmentPagerAdapter gives the fragments it adds, from the pager's
     * view id and the item id (by default the position). This lets restored pages be found.
     */
    private String pageTag(int position) {
        return "android:switcher:" + mViewPager.getId() + ":" + mPagerAdapter.getItemId(position);
    }


    private class HomeFragmentsViewPagerAdapter extends FragmentPagerAdapter {
        public HomeFragmentsViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment with the page's tag is already
         * attached, so after a restore the stored instance is used instead.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(mTitles.get(position));
        }
    }

    private class EventHandler {
        @Subscribe
        public void onCategoryChanged(MostViralNavigationOptionFragment.NavigationEvent ev) {
            // An empty category id leaves the title unchanged. Otherwise categoryName is stored as
            // page 0's title resource id, and the adapter notification lets the tabs refresh their
            // labels.
            if (!TextUtils.isEmpty(ev.categoryId)) {
                mTitles.set(0, ev.categoryName);
                mPagerAdapter.notifyDataSetChanged();
            }
        }

        @Subscribe
        public void onOpenFeedPage(OpenFeedPageEvent ev) {
            // Any earlier pending jump is cleared first. If the bar's top is already at 0, the
            // page switches at once. Otherwise the switch is left to the offset listener, which
            // fires as the expansion requested below completes.
            needJumpToFeedPage = false;
            if (mAppbar.getTop() == 0) {
                mViewPager.setCurrentItem(1);
            } else {
                needJumpToFeedPage = true;
            }
            mAppbar.setExpanded(true, true);
        }
    }
}
