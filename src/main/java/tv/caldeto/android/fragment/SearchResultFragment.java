/*
 * Shows search results for the query passed in the "extra_text" argument, with a toolbar, a search
 * view filled with that query, and four tabbed pages for posts, boards, tags and people.
 * onCreateView binds the views, then onViewCreated sets up the tabs, the search view and the
 * toolbar, in that order, all from the same query text. Each tab shows a custom TextView that is
 * made bold with the selected color when its tab is chosen. Focusing the search field or pressing
 * its close button pops this fragment off the back stack, and the close button first posts a
 * ClearQueryEvent. The toolbar's back arrow posts a BackToHomeEvent and then runs the activity's
 * back handling.
 */
package tv.caldeto.android.fragment;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.util.ResourceUtil;

import java.lang.reflect.Field;

import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.event.BackToHomeEvent;
import tv.caldeto.android.event.ClearQueryEvent;

public class SearchResultFragment extends BasicToolbarFragment {

    private SearchView mSearchView;

    /**
     * One instance of each page is built in initTabLayout, and the pager adapter hands back these
     * same objects. The board and people pages share SearchTabFragment and differ only by their
     * type string.
     */
    private SearchPostFragment mSearchPostFragment;
    private SearchTabFragment mSearchBoardFragment;
    private SearchTagFragment mSearchTagFragment;
    private SearchTabFragment mSearchPeopleFragment;

    protected int getLayoutId() {
        return R.layout.search_result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view field is bound here, before onViewCreated runs the init methods that use
        // them.
        View contentView = inflater.inflate(getLayoutId(), container, false);
        mTabLayout = (TabLayout) findViewById(contentView,R.id.tab_layout);
        mViewpager = (ViewPager) findViewById(contentView,R.id.viewpager);
        mSearchView = (SearchView) findViewById(contentView,R.id.search_view);
        mToolbar = (Toolbar) findViewById(contentView,R.id.toolbar);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment needs arguments to be set; a missing "extra_text" gives a null query, which
        // is passed on to every page and to the search view.
        String queryText = getArguments().getString("extra_text");
        initTabLayout(queryText);
        initSearchView(queryText);
        initToolbar();
    }

    private void initToolbar() {
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the up arrow before leaving. clearFocus drops the field's focus, and the
                // focus listener pops the back stack only when focus is gained, so this does not
                // pop.
                actionBar.setDisplayHomeAsUpEnabled(false);
                mSearchView.clearFocus();
                EventDispatcher.post(new BackToHomeEvent());
                getActivity().onBackPressed();
            }
        });
    }

    private TabLayout mTabLayout;
    private ViewPager mViewpager;

    private void initTabLayout(String queryText) {
        mSearchPostFragment = SearchPostFragment.newInstance(queryText);
        mSearchBoardFragment = SearchTabFragment.newInstance("search_board",queryText);
        mSearchTagFragment = SearchTagFragment.newInstance(queryText);
        mSearchPeopleFragment = SearchTabFragment.newInstance("search_user",queryText);

        // A limit of 4 with four pages keeps every page alive, so switching tabs does not destroy
        // a page or lose the results it has loaded.
        mViewpager.setOffscreenPageLimit(4);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // Must match the cases 0 to 3 handled in getItem and getPageTitle.
                return 4;
            }

            @Override
            public Fragment getItem(int position) {
                RefreshFeedsFragment fragment;
                switch (position) {
                    case 0 :
                        fragment = mSearchPostFragment;
                        break;

                    case 1 :
                        fragment = mSearchBoardFragment;
                        break;

                    case 2 :
                        fragment = mSearchTagFragment;
                        break;

                    case 3 :
                        fragment = mSearchPeopleFragment;
                        break;

                    // Not reached while getCount returns 4.
                    default:
                        fragment = new SearchPostFragment();
                        break;
                }
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title;
                switch (position) {
                    case 0 :
                        title = getResources().getString(R.string.fragment_title_posts);
                        break;

                    case 1 :
                        title = getResources().getString(R.string.fragment_title_board);
                        break;

                    case 2 :
                        title = getResources().getString(R.string.fragment_title_tags);
                        break;

                    case 3 :
                        title = getResources().getString(R.string.fragment_title_people);
                        break;

                    default:
                        title = getResources().getString(R.string.fragment_title_posts);
                        break;
                }
                return title;
            }
        };

        mViewpager.setAdapter(adapter);

        // Creates one tab per page, with the page title as its text.
        mTabLayout.setupWithViewPager(mViewpager);

        /* init tab custom view */
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            // The tab view gives the custom view its layout params when setCustomView attaches it,
            // which is why getLayoutParams is read only after that call.
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                TextView textView = new TextView(getContext());
                tab.setCustomView(textView);
                textView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                textView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                textView.setText(tab.getText());

                // Tab 0 starts out styled as selected because the pager opens on page 0.
                if (i == 0) {
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextColor(
                            ContextCompat.getColor(getActivity(), R.color.tab_selected));
                } else {
                    textView.setTypeface(null, Typeface.NORMAL);
                    textView.setTextColor(
                            ContextCompat.getColor(getActivity(), R.color.tab_unselected));
                }
            }
        }

        // Added alongside the listener that setupWithViewPager installs. The casts below rely on
        // the loop above having given every tab a TextView as its custom view.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewpager.setCurrentItem(tab.getPosition());
                TextView textView = (TextView) tab.getCustomView();
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_selected));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                textView.setTypeface(null, Typeface.NORMAL);
                textView.setTextColor(
                        ContextCompat.getColor(getActivity(), R.color.tab_unselected));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void initSearchView(String queryText) {
        // search_close_btn is the support SearchView's own clear button. The tinted drawable set
        // below replaces the one set first.
        ImageView closeViewIcon = (ImageView)mSearchView.findViewById(R.id.search_close_btn);
        closeViewIcon.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.ic_clear_12dp));
        Drawable closeIconDrawable =
                ResourceUtil.tint(getContext(), R.drawable.ic_clear_12dp, R.color.white);
        closeViewIcon.setImageDrawable(closeIconDrawable);
        closeViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.post(new ClearQueryEvent());
                // Pops this fragment synchronously, straight after the clear event is posted.
                SearchResultFragment.this.getFragmentManager().popBackStackImmediate();
            }
        });

        EditText editText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.np_search_text_size));

        // Reflection is used to tint the text cursor white. Any missing field or access failure
        // lands in the catch, which leaves the default cursor and lets setup carry on.
        try {
            // Resource id of the current cursor drawable
            Field cursorResField =
                    android.widget.TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorResField.setAccessible(true);
            int cursorResId = cursorResField.getInt(editText);

            // Internal editor instance of the text view
            Field editorField = android.widget.TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);

            // Cursor drawable field of the internal editor
            Field cursorDrawableField =
                    editor.getClass().getDeclaredField("mCursorDrawable");
            cursorDrawableField.setAccessible(true);

            // Set new color
            Drawable drawable = cursorResId <= 0 ? null
                    : ContextCompat.getDrawable(mSearchView.getContext(), cursorResId);
            if (drawable != null) {
                final Drawable tintDrawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTintList(tintDrawable, ColorStateList.valueOf(
                        ContextCompat.getColor(getContext(), R.color.white)));
                // The editor's cursor field holds an array of two drawables, and both slots get
                // the same tinted drawable.
                final Drawable[] drawables = { tintDrawable, tintDrawable };
                cursorDrawableField.set(editor, drawables);
            }
        } catch (Throwable e) {
            // ignored
        }
        // Expands the view so the text field shows, sets the query without submitting it, then
        // clears focus so the keyboard does not open and the focus listener does not fire during
        // setup.
        mSearchView.setIconifiedByDefault(true);
        mSearchView.onActionViewExpanded();
        mSearchView.setFocusable(false);
        mSearchView.setQuery(queryText, false);
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the user later focuses the field, this fragment is popped so the previous
                // screen can take a new query. The null check covers a fragment that is no longer
                // attached.
                if (null != SearchResultFragment.this.getFragmentManager() && hasFocus) {
                    SearchResultFragment.this.getFragmentManager().popBackStackImmediate();
                }
            }
        });
    }
}
