/*
 * Discovery screen that pages through three DiscoverTabFragment lists under a TabLayout bound to a
 * ViewPager: suggested users, Facebook users and a ranking board. The pages are built in onCreate
 * and served by a FragmentPagerAdapter in list order, so tab positions 0, 1 and 2 follow that
 * order. The rank tab gets a custom view whose icon opens a popup menu of week, month and total
 * periods. A choice rewrites the rank page's query arguments and reloads it. The icon only reacts
 * while the rank tab is selected.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.caldeto.android.R;

public class ProfileDiscoverFragment extends BasicToolbarFragment {
    /**
     * Period values written as "query_arg" for the rank page; WEEK is its starting period.
     */
    public static final String WEEK = "week";
    public static final String MONTH = "month";
    public static final String TOTAL = "total";

    public static final String CURRENT_PAGE = "current_page";
    /**
     * These indexes match the positions at which iniFragments adds the suggested and Facebook
     * pages.
     */
    public static final int INDEX_SUGGESTED = 0;
    public static final int INDEX_FACEBOOK = 1;

    /**
     * Pages and titles are parallel lists indexed by tab position; the adapter reads both.
     */
    private List<Fragment> mProfileFragments = new ArrayList<>();
    private ArrayList<String> mProfileFragmentsTitles = new ArrayList<>();

    private DiscoverTabFragment mSuggestFragment;
    private DiscoverTabFragment mFacebookFragment;
    private DiscoverTabFragment mRankFragment;

    private TextView mTitleTextView;
    private ImageView mRankIcon;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Starting page, replaced in onCreate by the "extra_index" argument when arguments exist;
     * getInt gives 0 if that key is absent.
     */
    private int mCurrentPage = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Pages are built before super.onCreate and titles after it; both lists must be filled
        // before onViewCreated sets the adapter, since getCount and getPageTitle read them.
        iniFragments();
        super.onCreate(savedInstanceState);

        mProfileFragmentsTitles.add(getString(R.string.fragment_title_suggested));
        mProfileFragmentsTitles.add(getString(R.string.fragment_title_facebook));
        mProfileFragmentsTitles.add(getString(R.string.fragment_title_rank));

        mCurrentPage = getArguments() == null ? mCurrentPage : getArguments().getInt("extra_index");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes have no container to be applied
        // against.
        View view = inflater.inflate(R.layout.fragment_normal_pager, null);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab);
        mTitleTextView = (TextView) view.findViewById(R.id.title);
        return view;
    }

    @Override
    public void onDestroyView() {
        mViewPager = null;
        mTabLayout = null;
        mTitleTextView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager keeps the pages tied to this fragment. setupWithViewPager
        // builds one tab per adapter page with its title, so tab 2 exists only after it runs.
        mViewPager.setAdapter(new ProfileViewPagerAdapter(getChildFragmentManager()));
        mViewPager.setCurrentItem(mCurrentPage);
        mTabLayout.setupWithViewPager(mViewPager);

        // getTabView must run before the next line, since it is what assigns mRankIcon. The icon
        // starts unclickable, and the listener below enables it only when tab 2 is selected.
        mTabLayout.getTabAt(2).setCustomView(getTabView());
        mRankIcon.setClickable(false);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 2) {
                    mRankIcon.setClickable(true);
                } else {
                    mRankIcon.setClickable(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The shared click listener handles this back button and the rank icon set up in
        // getTabView.
        view.findViewById(R.id.back).setOnClickListener(mOnclickListener);
        view.findViewById(R.id.edit).setVisibility(View.GONE);
        mTitleTextView.setText(getResources().getString(R.string.toast_discover_people));
    }

    public void iniFragments() {
        // The rank page starts on the WEEK period; the other two pages take no query argument.
        mSuggestFragment = DiscoverTabFragment.newInstance("user_by_suggested", null);
        mFacebookFragment = DiscoverTabFragment.newInstance("user_by_facebook", null);
        mRankFragment = DiscoverTabFragment.newInstance("user_by_board", WEEK);

        mProfileFragments.add(mSuggestFragment);
        mProfileFragments.add(mFacebookFragment);
        mProfileFragments.add(mRankFragment);
    }

    View getTabView() {
        // Inflated with no parent for use as the tab's custom view; as a side effect it stores the
        // icon in mRankIcon and wires its click.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_rank, null);
        mRankIcon = (ImageView) view.findViewById(R.id.icon);
        mRankIcon.setOnClickListener(mOnclickListener);
        return view;
    }


    private class ProfileViewPagerAdapter extends FragmentPagerAdapter {

        public ProfileViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt page for the position; a pager whose page already exists in the
            // fragment manager reuses it without calling this.
            return mProfileFragments.get(position);
        }

        /**
         * A restored pager shows the pages it restored, not the new ones of iniFragments, so the
         * list and the rank field, which the period menu changes, are pointed at the pages shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mProfileFragments.set(position, fragment);
            if (position == 2) {
                mRankFragment = (DiscoverTabFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Three pages, matching the three titles added in onCreate.
            return mProfileFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mProfileFragmentsTitles.get(position);
        }
    }


    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on view id: back goes through the activity's back handling, and the icon
            // opens the period menu anchored to it and themed with the app bar overlay style.
            switch (v.getId()) {
                case R.id.back:
                    getActivity().onBackPressed();
                    break;

                case R.id.icon:
                    PopupMenu popupMenu =
                            new PopupMenu(new ContextThemeWrapper(getContext(), R.style.AppTheme_AppBarOverlay), v);
                    popupMenu.inflate(R.menu.menu_rank);
                    popupMenu.setOnMenuItemClickListener(mMenuClickListener);
                    popupMenu.show();
                    break;
                default:
                    break;
            }

        }
    };

    private PopupMenu.OnMenuItemClickListener mMenuClickListener = new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Each period writes query_type and query_arg into the rank page's existing arguments,
            // overwriting only those keys. It then rebuilds the page's collection before
            // refreshing, so the refresh runs on the collection made after the change. Example:
            // choosing month sets query_arg to "month".
            switch (item.getItemId()) {
                case R.id.week:
                    Bundle bundleWeek = new Bundle();
                    bundleWeek.putString("query_type", "user_by_board");
                    bundleWeek.putString("query_arg", WEEK);
                    mRankFragment.getArguments().putAll(bundleWeek);
                    mRankFragment.resetCollection();
                    mRankFragment.refreshData();
                    break;

                case R.id.month:
                    Bundle bundleMonth = new Bundle();
                    bundleMonth.putString("query_type", "user_by_board");
                    bundleMonth.putString("query_arg", MONTH);
                    mRankFragment.getArguments().putAll(bundleMonth);
                    mRankFragment.resetCollection();
                    mRankFragment.refreshData();
                    break;

                case R.id.total:
                    Bundle bundleTotal = new Bundle();
                    bundleTotal.putString("query_type", "user_by_board");
                    bundleTotal.putString("query_arg", TOTAL);
                    mRankFragment.getArguments().putAll(bundleTotal);
                    mRankFragment.resetCollection();
                    mRankFragment.refreshData();
                    break;

                default:
                    break;
            }
            // Returns true for every item, marking the click as handled.
            return true;
        }
    };

}
