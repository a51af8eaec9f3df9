/*
 * Shows the sort options for the user-submitted feed as an overlay. Each option row and the root
 * view share one click listener that posts a NavigationEvent on the main thread. Rows post
 * category, title resource, sort id and icon; a tap on the root posts an empty event.
 * setCategorySort and updateSelectView mark the current sort. They check the row's CheckBox and
 * bold its label, and unmark the previously marked row.
 */
package tv.caldeto.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;

/**
 * Show the different option navigation for choosing different content.
 */
public class UserSubmittedNavigationOptionFragment extends BasicToolbarFragment {

    private ViewGroup mContentViewLayout;
    private String    mCategoryId;
    private String    mQuerySortId;
    /**
     * Together with mLastSelectedTextView, remembers the marked row so only one row appears
     * selected at a time.
     */
    private CheckBox  mLastSelectedView;
    private TextView  mLastSelectedTextView;

    /**
     * Stores the selection and applies it if the view exists. onCreateView applies it again once the rows exist.
     */
    public void setCategorySort(String categoryId, String querySortId) {
        mCategoryId = categoryId;
        mQuerySortId = querySortId;
        if (mContentViewLayout != null) {
            updateSelectView();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_navigation_option_4_user_submitted, null);

        mContentViewLayout = (ViewGroup) view.findViewById(R.id.content_layout);
        // The root view's id matches no case below, so tapping outside the rows posts an empty
        // event.
        view.setOnClickListener(mViewClicker);
        // Only direct children of content_layout get the listener, so each option must be a direct
        // child.
        for (int i = 0; i < mContentViewLayout.getChildCount(); i++) {
            mContentViewLayout.getChildAt(i).setOnClickListener(mViewClicker);
        }
        updateSelectView();
        return view;
    }

    /**
     * Maps the category and sort pair to a row id. Zero means no match, and then the current marks
     * stay as they are. Example: ("user_submitted", "popularity") selects user_submitted_popular.
     * Each row's child 0 is cast to CheckBox and child 1 to TextView, so the layout must keep that
     * order.
     */
    private void updateSelectView() {
        int selectedViewLayoutId = 0;
        if ("user_submitted".equals(mCategoryId)){
            if ("newest".equals(mQuerySortId)){
                selectedViewLayoutId = R.id.user_submitted_newest;
            }else if("popularity".equals(mQuerySortId)){
                selectedViewLayoutId = R.id.user_submitted_popular;
            }else if("rising".equals(mQuerySortId)){
                selectedViewLayoutId = R.id.user_submitted_rising;
            }
        }
        if (selectedViewLayoutId != 0) {
            if(mLastSelectedView != null){
                mLastSelectedView.setChecked(false);
            }
            if(mLastSelectedTextView != null){
                mLastSelectedTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            mLastSelectedView = (CheckBox)((ViewGroup)findViewById(mContentViewLayout, selectedViewLayoutId)).getChildAt(0);
            mLastSelectedTextView = (TextView) ((ViewGroup)findViewById(mContentViewLayout, selectedViewLayoutId)).getChildAt(1);
            mLastSelectedView.setChecked(true);
            mLastSelectedTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    private View.OnClickListener mViewClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sort ids posted here must match those tested in updateSelectView, or the row is
            // not re-checked when the overlay reopens.
            switch (v.getId()) {
                case R.id.user_submitted_newest:
                    EventDispatcher.postOnMainThread(new NavigationEvent("user_submitted", R.string.feed_user_submitted, "newest", R.drawable.ic_newest_orange_12px));
                    break;
                case R.id.user_submitted_popular:
                    EventDispatcher.postOnMainThread(new NavigationEvent("user_submitted", R.string.feed_user_submitted, "popularity", R.drawable.ic_popular_orange_12px));
                    break;
                case R.id.user_submitted_rising:
                    EventDispatcher.postOnMainThread(new NavigationEvent("user_submitted", R.string.feed_user_submitted, "rising", R.drawable.ic_rising_orange_12px));
                    break;
                default:
                    EventDispatcher.postOnMainThread(new NavigationEvent());
                    break;
            }


        }
    };

    /**
     * Event payload read by subscribers. The no-argument constructor leaves the strings null and
     * the ints 0. The subscriber in UserSubmittedFragment treats an empty categoryId as close
     * only.
     */
    public static class NavigationEvent {
        public String categoryId;
        /**
         * A string resource id, not text.
         */
        public int categoryName;
        public String querySortId;
        public int querySortIcon;

        NavigationEvent(){

        }

        NavigationEvent(String categoryId, int categoryName, String querySortId, int querySortIcon) {
            this.categoryId = categoryId;
            this.categoryName = categoryName;
            this.querySortId = querySortId;
            this.querySortIcon = querySortIcon;
        }
    }
}
