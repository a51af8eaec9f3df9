/*
 * Shows a list of feed items in a full-screen horizontal pager, with one child fragment per item,
 * a numbered nav strip and a toolbar that offers download and share. onCreate reads the start
 * position, the items, the share URL and the post name from the arguments. onViewCreated switches
 * the window to full screen with sensor orientation, builds the nav strip and the pager, and
 * registers a permission-result listener on HomeActivity; onDestroyView undoes those three things.
 * The page-change listener keeps the counter text and the selected nav cell in step, and tells
 * child fragments when they become active or inactive. Child fragments call back through the
 * shared ToolbarHandler to show or hide the toolbar and to share.
 */
package tv.caldeto.android.fragment;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.animation.TopViewHideShowAnimation;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.HomeActivity;
import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.DownloadStatus;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.StatisticsFeedItem;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.react.js.DownloadsModule;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.SysUtils;
import tv.caldeto.android.utils.ViewUtils;

public class FullPagerFragment extends BasicToolbarFragment {
    /**
     * Argument keys read in onCreate. FullVideoFragment also uses KEY_SHARE_URL and KEY_POST_NAME
     * for its own arguments.
     */
    public static final String KEY_POSITION = "position";
    public static final String KEY_DATA = "data";
    public static final String KEY_SHARE_URL = "url";
    public static final String KEY_POST_NAME = "name";
    /**
     * Passed to SysUtils.requestWriteExternalPermission from the notice dialog and matched in the
     * HomeActivity listener registered in onViewCreated, so a grant resumes the download for the
     * current page.
     */
    private static final int REQUEST_CODE_PERMISSION_FULL_DOWNLOAD = 0x21;
    private String mShareUrl;
    private String mPostName;
    /**
     * Items shown by the pager; an item's index is its page index, which mFragments, the nav cells
     * and mViewPager.getCurrentItem() all use.
     */
    private ArrayList<FeedItem> mDataLists;
    /**
     * Page shown first; it sets the counter text, the preselected nav cell, the setCurrentItem
     * target, the initial value of the listener's last position and the delayed onActive call.
     */
    private int mInitPosition;
    private ViewPager mViewPager;
    private PagerAdapter mViewPageAdapter;
    /**
     * One FullFragment per item, all created up front in initViewPager and returned by the
     * adapter's getItem.
     */
    private ArrayList<FullFragment> mFragments;
    /**
     * Created in onCreate on the UI thread, so the delayed activation posted in initViewPager runs
     * on that thread.
     */
    private Handler mHandler;
    private View mNavView;
    private TextView mNavTextView;
    private View mArrowView;
    private LinearLayout mNavChildViewGroup;
    /**
     * Registered in onCreate with the JSON creator for the GIF, video and download types, and
     * handed to each JSModelCallback used for downloads.
     */
    protected FeedItemFactory mItemFactory = new FeedItemFactory();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments = new ArrayList<>();
        mHandler = new Handler();
        // getArguments() is dereferenced directly, so arguments are required, and KEY_DATA must
        // hold an ArrayList because onViewCreated calls size() on it.
        mInitPosition = getArguments().getInt(KEY_POSITION);
        mShareUrl = getArguments().getString(KEY_SHARE_URL);
        mPostName= getArguments().getString(KEY_POST_NAME);
        mDataLists = (ArrayList<FeedItem>) getArguments().getSerializable(KEY_DATA);

        mItemFactory.registerModel(FeedItem.Type.POST_GIF, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.POST_VIDEO, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_DOWNLOAD, FeedItemFactory.JsonFeedItemCreator.getInstance());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.fragment_full_video_pager, null);
    }

    @Override
    public void onDestroyView() {
        // Reverses onViewCreated: permission results stop reaching this fragment, the window
        // leaves full screen, and orientation is set to portrait rather than to whatever it was
        // before.
        super.onDestroyView();
        ((HomeActivity)getActivity()).setRequestPermissionsResultListener(null);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the screen rotate while the pager is shown; onDestroyView forces portrait again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        mToolbar = (Toolbar)view.findViewById(R.id.toolbar);
        setToolBar(mToolbar);
        setTitle(null);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mNavTextView = (TextView)view.findViewById(R.id.nav_text);
        mArrowView = view.findViewById(R.id.board_arrow);
        mNavView = view.findViewById(R.id.nav);
        mNavChildViewGroup = (LinearLayout)view.findViewById(R.id.nav_layout);
        mViewPager = (ViewPager)view.findViewById(R.id.videos_viewpager);
        // The counter bar only appears with two or more items, but initNavLayout still builds
        // cells for a single item.
        mNavView.setVisibility(mDataLists.size() > 1 ? View.VISIBLE : View.GONE);
        mNavView.setOnClickListener(mViewClicker);
        // The nav strip must exist before initViewPager, because setCurrentItem there can fire
        // onPageSelected, which reads mNavTextView and the nav cells.
        initNavLayout();
        initViewPager();
        ((HomeActivity)getActivity()).setRequestPermissionsResultListener(new HomeActivity.RequestPermissionsResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                // Only the download request's result is handled; other request codes are ignored.
                if(requestCode == REQUEST_CODE_PERMISSION_FULL_DOWNLOAD){
                    for(int i = 0;i < grantResults.length;i++){
                        // permissions and grantResults are parallel arrays; a download starts for
                        // each entry that is the write-storage permission and was granted.
                        if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            // Takes the page showing when the result arrives, which may differ
                            // from the page that was showing when permission was requested.
                            final FeedItem item =  mDataLists.get(mViewPager.getCurrentItem());
                            FeedItemData<FeedItem> itemData = new FeedItemData<FeedItem>(item.getType(), item.getId(), item);
                            // Builds the request map from the item with the JSON creator and sends
                            // it to the React DownloadsModule, the same way as the menu download
                            // action.
                            WritableMap map = FeedItemFactory.JsonFeedItemCreator.getInstance().obtainRequestModel(itemData);
                            AppContext.getInstance().getJSModule(DownloadsModule.class).download(null, map, ReactCallback.obtain(new JSModelCallback<DownloadStatus>(mItemFactory) {

                                @Override
                                void success(DownloadStatus model) {
                                    // No dialog appears when the reply has no content; otherwise
                                    // the dialog's message is the content URL.
                                    if(model != null && model.getContent() != null){
                                        SCDialogFragment.showDialog(getContext(),
                                                R.drawable.ic_dialog_downloading,
                                                getResources().getString(R.string.dialog_title_downloading),
                                                model.getContent().getUrl(),
                                                getResources().getString(R.string.dialog_save_downloading),
                                                getResources().getString(R.string.dialog_cancel_downloading),
                                                new SCDialogFragment.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogFragment dialog, View view) {
                                                        // Both buttons dismiss the dialog. Confirm also
                                                        // opens ProfilePostFragment on its PAGE_DOWNLOAD
                                                        // tab.
                                                        if(view.getId() == R.id.confirm){
                                                            Bundle bundle = new Bundle();
                                                            bundle.putInt(ProfilePostFragment.KEY_FIRST_PAGE, ProfilePostFragment.PAGE_DOWNLOAD);
                                                            JumpHelper.replaceFragment(getContext(), ProfilePostFragment.class, bundle  );
                                                            dialog.dismiss();
                                                        }else{
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                });
                                    }
                                }

                                @Override
                                boolean error(ReactCallback.ErrorInfo errorInfo) {
                                    // Failures show nothing here; the method just returns true.
                                    return true;
                                }
                            }));
                        }
                    }
                }
            }
        });

    }

    /**
     * Sets the counter text and adds one numbered square cell per item. For example, mInitPosition
     * 2 with 5 items gives "3/5" and selects the third cell. Each cell is 22dp wide and tall with
     * 4dp side margins, and tapping it moves the pager to that index.
     */
    private void initNavLayout(){
        mNavTextView.setText(String.valueOf(mInitPosition + 1) + "/" + mDataLists.size());
        int width = ViewUtils.dp2px(getContext(), 22);
        int margin = ViewUtils.dp2px(getContext(), 4);
        for(int i = 0;i<mDataLists.size();i++){
            TextView textView = new TextView(getContext());
            textView.setText(String.valueOf(i + 1));
            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.full_nav_text_color, null));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(14);
            textView.setClickable(true);
            textView.setWidth(width);
            textView.setHeight(width);
            // The selector background draws the selected state, which onPageSelected later moves
            // from cell to cell.
            textView.setBackgroundResource(R.drawable.full_nav_text_bg_selector);

            if(i == mInitPosition){
                textView.setSelected(true);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
            lp.setMargins(margin, 0, margin, 0);
            mNavChildViewGroup.addView(textView, lp);
            // Copied into a final local so each click listener captures its own index rather than
            // the loop variable.
            final int position = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }
    }

    /**
     * Creates every child fragment first, then the adapter, the page listener, the initial page
     * and a delayed activation, in that order.
     */
    private void initViewPager(){
        for(int i = 0;i<mDataLists.size();i++){
            FullFragment fragment;
            FeedItem data = mDataLists.get(i);
            // GIF items get FullGifFragment; video items and every other type get
            // FullVideoFragment with releaseWhenLeave false and the same share URL and post name.
            switch (data.getType()){
                case FeedItem.Type.POST_GIF:
                    fragment = FullGifFragment.newInstance(mToolHandler);
                    break;
                case FeedItem.Type.POST_VIDEO:
                    fragment = FullVideoFragment.newInstance(mToolHandler, false, mShareUrl, mPostName);
                    break;
                default:
                    fragment = FullVideoFragment.newInstance(mToolHandler,  false, mShareUrl, mPostName);
            }
            fragment.setFeedItemData(mDataLists.get(i));
            mFragments.add(fragment);
        }
        // getItem returns the instances already in mFragments by position instead of creating new
        // ones; the count comes from mDataLists, which has the same size as mFragments.
        mViewPageAdapter =  new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mDataLists.size();
            }
        };
        mViewPager.setAdapter(mViewPageAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Page selected before the current change. It starts at mInitPosition, so the first
            // swipe deactivates the page shown first.
            int mLastPosition = mInitPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Deactivates the page being left, within the bounds of mFragments; reselecting
                // the same page deactivates nothing.
                if(position != mLastPosition && mLastPosition < mFragments.size()){
                    mFragments.get(mLastPosition).onInactive();
                }
                mLastPosition = position;
                mNavTextView.setText(String.valueOf(position + 1) + "/" + mDataLists.size());
                // Leaves exactly one cell selected: the one at the new position.
                for(int i = 0;i<mNavChildViewGroup.getChildCount();i++){
                    if(i == position){
                        mNavChildViewGroup.getChildAt(i).setSelected(true);
                    }else{
                        mNavChildViewGroup.getChildAt(i).setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling settles, the current page is activated; when a drag starts, it is
                // deactivated. A video therefore pauses during a swipe and plays again if the user
                // lands back on the same page.
                if(state == ViewPager.SCROLL_STATE_IDLE){
                    getCurrentFragment().onActive();
                }else if(state == ViewPager.SCROLL_STATE_DRAGGING){
                    getCurrentFragment().onInactive();
                }
            }
        });
        // With a nonzero mInitPosition this fires onPageSelected, which updates the nav but
        // deactivates nothing, because mLastPosition already equals the position.
        mViewPager.setCurrentItem(mInitPosition);
        // Activation is posted 50 ms later so the pager can create the page's view first;
        // FullVideoFragment.onActive does nothing while its video view is null.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips activation when the start position is past the last item.
                if(mFragments.size() > mInitPosition)
                    mFragments.get(mInitPosition).onActive();
            }
        }, 50);
        
    }

    protected FullFragment getCurrentFragment(){
        int index = mViewPager.getCurrentItem();
        // instantiateItem returns the fragment the pager already holds at that index, or one from
        // getItem, so it reflects the page actually on screen.
        return (FullFragment)mViewPageAdapter.instantiateItem(mViewPager, index);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the download and share actions handled in onOptionsItemSelected.
        getActivity().getMenuInflater().inflate(R.menu.menu_full_video, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Looks up the current page's item before the switch, so both actions work on the page
        // shown.
        final FeedItem data =  mDataLists.get(mViewPager.getCurrentItem());
        final FeedItemData<FeedItem> itemData = new FeedItemData<FeedItem>(data.getType(), data.getId(), data);
        switch (item.getItemId()){
            case R.id.action_download:
                // With write permission the download starts at once. Without it, a notice dialog
                // offers to request the permission, and on a grant the listener from onViewCreated
                // repeats this download for the page then showing.
                if(SysUtils.hasWriteExternalPermission(getContext())){
                    WritableMap map = FeedItemFactory.JsonFeedItemCreator.getInstance().obtainRequestModel(itemData);
                    AppContext.getInstance().getJSModule(DownloadsModule.class).download(null, map, ReactCallback.obtain(new JSModelCallback<DownloadStatus>(mItemFactory) {

                        @Override
                        void success(DownloadStatus model) {
                            if(model != null && model.getContent() != null){
                                Bundle eventBundle = null;
                                // Only a StatisticsFeedItem supplies an event bundle; for any
                                // other item the "download" event is logged with a null bundle.
                                if (data instanceof StatisticsFeedItem) {
                                    eventBundle = ((StatisticsFeedItem) data).getEventBundle();
                                }
                                StatisticsManager.getInstance().onEvent("download",eventBundle);
                                SCDialogFragment.showDialog(getContext(),
                                        R.drawable.ic_dialog_downloading,
                                        getResources().getString(R.string.dialog_title_downloading),
                                        model.getContent().getUrl(),
                                        getResources().getString(R.string.dialog_save_downloading),
                                        getResources().getString(R.string.dialog_cancel_downloading),
                                        new SCDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialog, View view) {
                                        if(view.getId() == R.id.confirm){
                                            Bundle bundle = new Bundle();
                                            bundle.putInt(ProfilePostFragment.KEY_FIRST_PAGE, ProfilePostFragment.PAGE_DOWNLOAD);
                                            JumpHelper.replaceFragment(getContext(), ProfilePostFragment.class, bundle  );
                                            dialog.dismiss();
                                        }else{
                                            dialog.dismiss();
                                        }
                                    }
                                });

                            }
                        }

                        @Override
                        boolean error(ReactCallback.ErrorInfo errorInfo) {
                            return true;
                        }
                    }));
                }
                else {
                    SCDialogFragment.showDialog(getContext(),
                            R.drawable.ic_dialog_error,
                            getString(R.string.dialog_notice),
                            getString(R.string.dialog_content_permission_download),
                            getString(R.string.dialog_button_text_ok),
                            getString(R.string.cancel),
                            new SCDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog, View view) {
                                    switch (view.getId()) {
                                        case R.id.cancel:
                                            dialog.dismiss();
                                            break;
                                        case R.id.confirm:
                                            dialog.dismiss();
                                            // The dialog is dismissed before the system permission
                                            // prompt is requested.
                                            SysUtils.requestWriteExternalPermission(getActivity(), REQUEST_CODE_PERMISSION_FULL_DOWNLOAD);
                                            break;
                                    }
                                }
                            });
                }
                break;
            case R.id.action_share:
                Bundle eventBundle = null;
                if (data instanceof StatisticsFeedItem) {
                    eventBundle = ((StatisticsFeedItem) data).getEventBundle();
                }
                // Share text is the post name and URL joined by a space, e.g. name "Cats" and URL
                // "u" give "Cats u".
                JumpHelper.startShare(getContext(), mPostName + " " + mShareUrl, eventBundle);
                break;
        }


        // Returns the superclass result even when an item was handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each tap on the nav bar flips the cell strip between visible and gone, and marks the arrow
     * selected while the strip is open.
     */
    private View.OnClickListener mViewClicker = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.nav:
                    mNavChildViewGroup.setVisibility(mNavChildViewGroup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    mArrowView.setSelected(mNavChildViewGroup.getVisibility() == View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * Shared by every child fragment. isShown tracks the toolbar's state: the boolean overload
     * ignores calls that match it, so repeated show or hide events don't restart the animation,
     * while the no-argument overload always flips it.
     */
    ToolbarHandler mToolHandler = new ToolbarHandler() {
        boolean isShown = true;

        @Override
        public void toggleToolbar(boolean isShown) {
            if(this.isShown == isShown){
                return;
            }
            // State changes only once the toolbar exists, and hiding the toolbar also collapses an
            // open nav strip.
            if(mToolbar != null){
                this.isShown = isShown;
                mToolbar.startAnimation(new TopViewHideShowAnimation(mToolbar, this.isShown, 100));
                if(mNavChildViewGroup.getVisibility() == View.VISIBLE && !isShown){
                    mNavChildViewGroup.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void share() {
            // Shares for the page currently shown, like the share menu action.
            FeedItem data =  mDataLists.get(mViewPager.getCurrentItem());
            Bundle eventBundle = null;
            if (data instanceof StatisticsFeedItem) {
                eventBundle = ((StatisticsFeedItem) data).getEventBundle();
            }
            JumpHelper.startShare(getContext(), mPostName + " " + mShareUrl, eventBundle);
        }

        @Override
        public void toggleToolbar() {
            if(mToolbar != null){
                isShown = !isShown;
                mToolbar.startAnimation(new TopViewHideShowAnimation(mToolbar, isShown, 100));
                if(mNavChildViewGroup.getVisibility() == View.VISIBLE && !isShown){
                    mNavChildViewGroup.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * Callback through which child pages drive the pager's toolbar and start a share.
     */
    public interface ToolbarHandler{
        /**
         * 改变actionBar的状态
         * @param isShown true显示，false隐藏
         */
        void toggleToolbar(boolean isShown);

        /**
         * 切换actionBar状态
         */
        void toggleToolbar();
        /**
         * Shares the post of the page currently shown.
         */
        void share();
    }
}
