/*
 * Shows a two-tab pager of notification lists, "following" and "you". The page fragments and
 * titles are built once in onCreate and looked up by PAGE_FOLLOW and PAGE_YOU. The pager and tabs
 * are bound again each time the view is created, while the adapter and fragment list last as long
 * as the fragment. A page can be asked for in two ways: statically through setFirstPage before the
 * fragment resumes, or by a PagerSwitchEvent while it is resumed. Either way the page is selected,
 * its list is refreshed and the pending request is cleared.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.event.PagerSwitchEvent;

public class NotificationFragment extends BasicToolbarFragment {
    public static final int PAGE_FOLLOW = 0;
    public static final int PAGE_YOU = 1;

    private FragmentPagerAdapter mPageAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    private ArrayList<String> mPageTitles = new ArrayList<>();

    private List<Fragment> mNotificationFragments = new ArrayList<>();
    /**
     * Pending page index, static and so shared by every instance; -1 means no request. Any other
     * value must be a valid index into mNotificationFragments, 0 or 1.
     */
    private static int sFirstPage = -1;

    private EventHandler mEventHandler = new EventHandler();

    public static void setFirstPage(int firstPage) {
        sFirstPage = firstPage;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of these adds sets the page positions (0 follow, 1 you), matching the PAGE_
        // constants and the title order below.
        mNotificationFragments.add(NotificationMessageFragment.newInstance(PAGE_FOLLOW));
        mNotificationFragments.add(NotificationMessageFragment.newInstance(PAGE_YOU));

        mPageTitles.add(getString(R.string.fragment_title_following));
        mPageTitles.add(getString(R.string.fragment_title_you));

        // Built on the child fragment manager, so the page fragments are nested in this fragment
        // and restored with it.
        mPageAdapter = new NotificationViewPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onDestroyView() {
        // The views are dropped here, so a delayed page switch posted in onResume that runs after
        // this finds a null pager and does nothing.
        mViewPager = null;
        mTabLayout = null;
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_page_notification, null);
        mViewPager = (ViewPager) view.findViewById(R.id.notification_pager);
        mTabLayout = (TabLayout) view.findViewById(R.id.notification_tabs);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attaches the adapter made in onCreate, so the same adapter and fragment list serve every
        // new view.
        if (mViewPager.getAdapter() == null) {
            mViewPager.setAdapter(mPageAdapter);
        }
        // The tabs take their labels from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (sFirstPage > -1) {
            // The request is checked again inside the runnable because, during the 800 ms wait,
            // the view may be destroyed or a PagerSwitchEvent may clear sFirstPage. Example:
            // setFirstPage(PAGE_YOU) then resume selects page 1 after 800 ms, refreshes it and
            // resets the index to -1, so later resumes do not switch again.
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sFirstPage > -1 && mViewPager != null) {
                        mViewPager.setCurrentItem(sFirstPage);
                        NotificationMessageFragment fragment = (NotificationMessageFragment) mNotificationFragments.get(sFirstPage);
                        fragment.refreshData();

                        sFirstPage = -1;
                    }
                }
            }, 800);
        }

        // The Otto handler is registered only while the fragment is resumed and removed in
        // onPause, so switch events posted while it is paused are not received.
        EventDispatcher.register(mEventHandler);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventDispatcher.unregister(mEventHandler);
    }

    @Override
    public FragmentManager getStackFragmentManager() {
        return getChildFragmentManager();
    }

    private class NotificationViewPagerAdapter extends FragmentPagerAdapter {
        public NotificationViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mNotificationFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the manager hands back its own fragment, so the list tracks it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mNotificationFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mNotificationFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPageTitles.get(position);
        }
    }

    private class EventHandler {
        @Subscribe
        public void onSwitchPage(PagerSwitchEvent event) {
            // The event page must be 0 or 1. Clearing sFirstPage cancels any delayed switch still
            // waiting from onResume.
            mViewPager.setCurrentItem(event.getPage());
            NotificationMessageFragment fragment = (NotificationMessageFragment) mNotificationFragments.get(event.getPage());
            fragment.refreshData();

            sFirstPage = -1;
        }
    }
}
