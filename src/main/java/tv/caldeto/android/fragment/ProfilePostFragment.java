/*
 * Hosts a two-tab pager for the publishing queue and the download queue, with a shared edit mode.
 * The edit checkbox shows the edit toolbar and switches every page into or out of edit mode. The
 * select-all checkbox selects or clears the items on the current page, and delete removes the
 * current page's selection and then leaves edit mode. Each page implements Edit_API and reports
 * selection changes back through SelectAllChangeListener. A view tag on the select-all checkbox
 * marks changes that came from a page, so they are not sent back to it as select or unselect
 * calls. The optional "first_page" argument chooses the page shown first.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;

public class ProfilePostFragment extends BasicToolbarFragment  {

    /**
     * Argument key holding the index of the page to open first.
     */
    public static final String KEY_FIRST_PAGE = "first_page";
    /**
     * Page indexes follow the order in iniFragments, 0 for the publishing queue and 1 for the
     * download queue.
     */
    public static final int PAGE_UPLOAD = 0;
    public static final int PAGE_DOWNLOAD = 1;

    private ProfilePublishingQueueFragment mProfilePublishingQueueFragment;
    private ProfileDownLoadQueueFragment mProfileDownloadQueueFragment;
    private List<Fragment> mProfileFragments = new ArrayList<>();
    /**
     * Resolved from application resources when the instance is constructed; the order matches the
     * page order.
     */
    private String[] mProfileFragmentsTitles = new String[]{
            AppContext.getInstance().getResources().getString(R.string.fragment_title_publish),
            AppContext.getInstance().getResources().getString(R.string.fragment_title_download)};

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TextView mTitleTextView;
    private CheckBox mEditView;
    private View mDeleteView;
    private CheckBox mSelectAllView;
    private View mEditToolView;
    /**
     * Tag key on the select-all checkbox; a true value means the next checked change came from a
     * page and must not be forwarded.
     */
    private static final int SELECT_ALL_VIEW_TAG_ID_SHOULD_NOT_NOTIFY = R.id.tag;
    private SelectAllChangeListener mSelectAllChangeListener = new SelectAllChangeListener() {
        @Override
        public void onSelectChange(boolean isSelectAll) {
            // The flag is raised before setChecked, for example when a page reports all items
            // selected: the tag is set to true, then setChecked(true) runs, and the listener reads
            // true, resets the flag and calls neither selectAll nor unSelectAll.
            mSelectAllView.setTag(SELECT_ALL_VIEW_TAG_ID_SHOULD_NOT_NOTIFY, true);
            mSelectAllView.setChecked(isSelectAll);
        }
    };

    public static ProfilePostFragment newInstance() {
        return new ProfilePostFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Creates both pages and attaches the shared listener before the pager adapter reads the
        // list.
        iniFragments();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_normal_pager, null);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab);
        mTitleTextView = (TextView) findViewById(view, R.id.title);
        return view;
    }

    @Override
    public void onDestroyView() {
        mViewPager = null;
        mTabLayout = null;
        mTitleTextView = null;
        mEditView = null;
        mDeleteView = null;
        mSelectAllView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager.setAdapter(new ProfileViewPagerAdapter(getChildFragmentManager()));
        // Falls back to the upload page when there are no arguments or the key is missing.
        int initPageIndex = PAGE_UPLOAD;
        Bundle bundle = getArguments();
        if (bundle != null) {
            initPageIndex = bundle.getInt(KEY_FIRST_PAGE, PAGE_UPLOAD);
        }
        // Set before setupWithViewPager so the tab strip starts on the chosen page.
        mViewPager.setCurrentItem(initPageIndex);

        mTabLayout.setupWithViewPager(mViewPager);
        mEditView = (CheckBox) findViewById(view, R.id.edit);
        mEditView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //uncheck, so must also change checked state
                mSelectAllView.setChecked(false);
                // The toolbar is looked up from the fragment root on every toggle.
                mEditToolView = getView().findViewById(R.id.edit_tool);
                mEditToolView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // Every page is cast to Edit_API, so each page must implement that interface.
                for (Fragment fragment : mProfileFragments) {
                    Edit_API editAble = (Edit_API) fragment;
                    if (isChecked) {
                        editAble.enterEditMode();
                    } else {
                        editAble.exitEditMode();
                    }
                }
            }
        });

        mDeleteView = findViewById(view, R.id.delete);
        mSelectAllView = (CheckBox) findViewById(view, R.id.select_all);
        findViewById(view, R.id.select_all_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //change check state inner
                mSelectAllView.setTag(SELECT_ALL_VIEW_TAG_ID_SHOULD_NOT_NOTIFY, false);
                mSelectAllView.setChecked(!mSelectAllView.isChecked());
            }
        });
        // Set before any checked listener is attached, so this produces no callback.
        mSelectAllView.setChecked(false);
        mSelectAllView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //user press checkbox, not change checked state inner
                mSelectAllView.setTag(SELECT_ALL_VIEW_TAG_ID_SHOULD_NOT_NOTIFY, false);
                // Returning false lets the checkbox handle the touch and toggle itself; only the
                // flag is cleared first.
                return false;
            }
        });
        mSelectAllView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A missing tag counts as false, which means forward the change.
                Boolean checkedOnChange = (Boolean) mSelectAllView.getTag(SELECT_ALL_VIEW_TAG_ID_SHOULD_NOT_NOTIFY);
                // Reset right after reading, so a raised flag suppresses only one change.
                mSelectAllView.setTag(SELECT_ALL_VIEW_TAG_ID_SHOULD_NOT_NOTIFY, false);
                if (checkedOnChange == null || checkedOnChange == false) {
                    if (isChecked) {
                        getCurrentFragmentAPI().selectAll();
                    } else {
                        getCurrentFragmentAPI().unSelectAll();
                    }
                }
            }
        });
        mDeleteView.setOnClickListener(mOnclickListener);
        view.findViewById(R.id.back).setOnClickListener(mOnclickListener);
        mTitleTextView.setText(getResources().getString(R.string.fragment_title_profile_post));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When the page changes, the checkbox is synced to the new page's selection state.
                mSelectAllView.setChecked(getCurrentFragmentAPI().isAllSelected());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private Edit_API getCurrentFragmentAPI() {
        // Uses the pager's current item as the index, so the pager must be attached.
        return ((Edit_API) mProfileFragments.get(mViewPager.getCurrentItem()));
    }

    private class ProfileViewPagerAdapter extends FragmentPagerAdapter {
        public ProfileViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mProfileFragments.get(position);
        }

        @Override
        public int getCount() {
            return mProfileFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mProfileFragmentsTitles[position];
        }
    }

    public void iniFragments() {
        mProfilePublishingQueueFragment = ProfilePublishingQueueFragment.newInstance();
        mProfileDownloadQueueFragment = ProfileDownLoadQueueFragment.newInstance();
        mProfileFragments.add(mProfilePublishingQueueFragment);
        mProfileFragments.add(mProfileDownloadQueueFragment);
        // Both pages report to one listener, which updates the single select-all checkbox.
        mProfilePublishingQueueFragment.setSelectAllChangeListener(mSelectAllChangeListener);
        mProfileDownloadQueueFragment.setSelectAllChangeListener(mSelectAllChangeListener);
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    getActivity().onBackPressed();
                    break;
                case R.id.delete:
                    // Deletes only on the current page, then takes every page out of edit mode.
                    getCurrentFragmentAPI().delete();
                    for (Fragment fragment : mProfileFragments) {
                        Edit_API editable = (Edit_API) fragment;
                        editable.exitEditMode();
                    }
                    mEditToolView.setVisibility(View.GONE);
                    // Unchecking the edit box fires its listener, which also clears select-all,
                    // hides the toolbar and calls exitEditMode on each page.
                    mEditView.setChecked(false);
                    break;
            }
        }
    };

    /**
     * Contract every pager page must implement so the toolbar can drive its edit mode, selection
     * and deletion.
     */
    interface Edit_API {
        void enterEditMode();

        void exitEditMode();

        void delete();

        void selectAll();

        void unSelectAll();

        boolean isAllSelected();

        void setSelectAllChangeListener(SelectAllChangeListener changeListener);
    }

    /**
     * Callback that pages use to report whether all of their items are now selected.
     */
    interface SelectAllChangeListener {
        void onSelectChange(boolean isSelectAll);
    }
}
