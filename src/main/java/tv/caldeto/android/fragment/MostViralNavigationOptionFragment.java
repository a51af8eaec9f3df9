/*
 * Shows the sort choices "newest", "popularity" and "random" for the "most_viral" category.
 * Tapping one of these choices posts a NavigationEvent on the main thread that carries the
 * category id, its name string, the sort id and its icon. A tap anywhere else posts an empty
 * NavigationEvent, as the existing comment marks for closing. setCategorySort stores the current
 * choice, and updateSelectView checks the matching row's box and bolds its label after unmarking
 * the previous row. onCreateView re-applies the stored choice.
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

public class MostViralNavigationOptionFragment extends BasicToolbarFragment {
    /**
     * Current choice; a row is marked only for "most_viral" with one of the three sort ids.
     */
    private String mCategoryId;
    private String mQuerySortId;

    private ViewGroup mContentViewLayout;

    /**
     * Widgets of the row marked last, kept so the next update can unmark them.
     */
    private CheckBox mLastSelectedView;
    private TextView mLastSelectedTextView;

    /**
     * Stores the choice and refreshes the marked row at once.
     */
    public void setCategorySort(String categoryId, String querySortId) {
        this.mCategoryId = categoryId;
        this.mQuerySortId = querySortId;
        updateSelectView();
    }

    public MostViralNavigationOptionFragment() {
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(
                        R.layout.fragment_navigation_option_4_most_viral, null);
        mContentViewLayout = (ViewGroup) view.findViewById(R.id.content_layout);
        // The root and every row share one listener; the root's id matches no case, so a tap
        // outside the rows falls to default.
        view.setOnClickListener(mViewClicker);

        int i = 0;
        int n = mContentViewLayout.getChildCount();
        View child;
        // Each direct child of the content layout is a clickable row.
        for(i = 0; i < n; i++ ){
            child =  (mContentViewLayout).getChildAt(i);
            child.setOnClickListener(mViewClicker);
        }

        updateSelectView();

        return view;
    }

    private View.OnClickListener mViewClicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()){
                    case R.id.most_viral_newest:
                        // For example, the newest row posts ("most_viral", setting_most_viral,
                        // "newest", the orange newest icon).
                        EventDispatcher.postOnMainThread(new NavigationEvent("most_viral",
                                                               R.string.setting_most_viral,
                                                               "newest",
                                                               R.drawable.ic_newest_orange_12px));
                        break;
                    case R.id.most_viral_popular:
                        EventDispatcher.postOnMainThread(new NavigationEvent("most_viral",
                                                R.string.setting_most_viral,
                                                "popularity",
                                                R.drawable.ic_popular_orange_12px));
                        break;
                    case R.id.most_viral_random:
                        EventDispatcher.postOnMainThread(new NavigationEvent("most_viral",
                                R.string.setting_most_viral,
                                "random",
                                R.drawable.ic_random_orange_12px));
                        break;
                    default:
                        // other, just close me...
                        EventDispatcher.postOnMainThread(new NavigationEvent());
                        break;
                }
            }

    };

    private void updateSelectView() {
        // Zero means no row matched. Any other category or an unknown sort, e.g. ("most_viral",
        // "top"), leaves the previous mark unchanged.
        int clickedViewId = 0;

        if("most_viral".equals(mCategoryId)) {
            if("newest".equals(mQuerySortId)) {
                clickedViewId = R.id.most_viral_newest;
            } else if("popularity".equals(mQuerySortId)) {
                clickedViewId = R.id.most_viral_popular;
            } else if("random".equals(mQuerySortId)) {
                clickedViewId = R.id.most_viral_random;
            }
        }  else if ("user_submitted".equals(mCategoryId)) {
            // Nothing clicked for this kind.
        }

        if(clickedViewId != 0) {
            if(mLastSelectedView != null) {
                mLastSelectedView.setChecked(false);
            }
            if(mLastSelectedTextView != null) {
                mLastSelectedTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            // Each row must be a ViewGroup whose child 0 is the CheckBox and child 1 the TextView
            // label.
            mLastSelectedView = (CheckBox)   ((ViewGroup) findViewById(mContentViewLayout, clickedViewId)).getChildAt(0);
            mLastSelectedTextView = (TextView)   ((ViewGroup) findViewById(mContentViewLayout, clickedViewId)).getChildAt(1);
            mLastSelectedView.setChecked(true);
            mLastSelectedTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    /**
     * The no-argument form leaves both ids null and both resource ids 0. Both constructors are
     * package-private, so only code in this package creates events.
     */
    public static class NavigationEvent {
        NavigationEvent() {
        }

        NavigationEvent(String categoryId, int categoryName, String querySortId, int querySortIcon) {
            this.categoryId = categoryId;
            this.categoryName = categoryName;
            this.querySortId = querySortId;
            this.querySortIcon = querySortIcon;
        }

        public String categoryId;
        public int categoryName;
        public String querySortId;
        public int querySortIcon;
    }

}
