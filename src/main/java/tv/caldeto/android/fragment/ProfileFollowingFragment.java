/*
 * Builds a three-tab pager of a user's boards, tags and followed people, where each tab is a child
 * fragment created from the same "extra_id" argument. iniFragments fills the page list during
 * onCreate, and the matching titles are appended right after in the same order, so index i of both
 * lists is one page. onCreateView inflates the pager layout and caches its views. onViewCreated
 * then binds the adapter, the tab strip and the back button, and onDestroyView drops the cached
 * views.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.caldeto.android.R;

public class ProfileFollowingFragment extends BasicToolbarFragment {
    private ProfilePeopleFragment mFollowingFragment;
    private ProfileBoardFragment mBoardFragment;
    private ProfileTagFragment mTagFragment;
    private List<Fragment> mProfileFragments = new ArrayList<>();
    private ArrayList<String> mProfileFragmentsTitles = new ArrayList<>();
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TextView mTitleTextView;
    /**
     * Supplies a layout id for the superclass; onCreateView below inflates its own pager layout
     * and does not read this value.
     */
    protected int getLayoutResId() {
        return R.layout.refresh_list_view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The page list must be filled before onViewCreated hands it to the pager adapter.
        iniFragments();
        super.onCreate(savedInstanceState);
        // Titles must follow the order of mProfileFragments (board, tag, people), for example
        // position 2 gives the people page titled fragment_title_people.
        mProfileFragmentsTitles.add(getString(R.string.fragment_title_board));
        mProfileFragmentsTitles.add(getString(R.string.fragment_title_tag));
        mProfileFragmentsTitles.add(getString(R.string.fragment_title_people));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the view is not attached here; the returned view becomes the
        // fragment root.
        View view = inflater.inflate(R.layout.fragment_normal_pager, null);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab);
        mTitleTextView = (TextView) view.findViewById(R.id.title);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The fragment instance can outlive its view, so references to old views are cleared and
        // reassigned in the next onCreateView.
        mViewPager = null;
        mTabLayout = null;
        mTitleTextView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pages are added through the child fragment manager, so they belong to this fragment
        // rather than to the activity.
        mViewPager.setAdapter(new ProfileViewPagerAdapter(getChildFragmentManager()));
        // Creates one tab per adapter page, labelled through getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        view.findViewById(R.id.back).setOnClickListener(mOnclickListener);
        // This screen offers no edit action, so the shared toolbar's edit button is hidden.
        view.findViewById(R.id.edit).setVisibility(View.GONE);
        mTitleTextView.setText(getResources().getString(R.string.fragment_title_followings));
    }

    private class ProfileViewPagerAdapter extends FragmentPagerAdapter {
        public ProfileViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in iniFragments; FragmentPagerAdapter asks for it only
            // when its manager holds no fragment for that position.
            return mProfileFragments.get(position);
        }

        @Override
        public int getCount() {
            return mProfileFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mProfileFragmentsTitles.get(position);
        }
    }

    public void iniFragments() {
        // All three pages receive the same id, or null when this fragment has no arguments; the
        // people page is queried as "following".
        mFollowingFragment = ProfilePeopleFragment.newInstance(getArguments()==null?null:getArguments().getString("extra_id"), "following");
        mBoardFragment = ProfileBoardFragment.newInstance(getArguments()==null?null:getArguments().getString("extra_id"));
        mTagFragment = ProfileTagFragment.newInstance(getArguments()==null?null:getArguments().getString("extra_id"));
        mProfileFragments.add(mBoardFragment);
        mProfileFragments.add(mTagFragment);
        mProfileFragments.add(mFollowingFragment);
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back button is handled; clicks from any other id do nothing.
            switch (v.getId()) {
                case R.id.back:
                    getActivity().onBackPressed();
                    break;
            }
        }
    };
}
