/*
 * Base for fragments that show a toolbar. onCreateView inflates fragment_base, optionally inflates
 * a subclass's content layout into its container, and installs the toolbar as the support action
 * bar with an up arrow. The up item and the back action both go through the activity's
 * onBackPressed. For classes on a shared list, the home bottom bar is hidden through an event in
 * onViewCreated and shown again in onDestroyView. mIsAlive is true only between those two calls,
 * and isAlive also needs a context and unsaved state. The two nested callback classes use isAlive
 * to drop results from the JavaScript bridge that arrive after the view is gone.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.event.ChangeHomeBottomBarVisibilityEvent;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.ReactObject;
import tv.caldeto.android.utils.ViewUtils;

public class BasicToolbarFragment extends BaseFragment {
    protected Toolbar mToolbar;
    protected ViewGroup mContentView;
    protected View mView;
    protected TextView mTitleView;
    // Fragments that hide the home bottom bar while shown
    private static List<String> mNoBottomBarFragmentClass = new ArrayList<String>();
    /**
     * Set true in onViewCreated and false at the start of onDestroyView.
     */
    boolean mIsAlive;

    /**
     * Each construction appends these class names to the shared static list again. Lookups use
     * contains, so repeated entries give the same answer.
     */
    public BasicToolbarFragment() {
        mNoBottomBarFragmentClass.add(PostFragment.class.getName());
        mNoBottomBarFragmentClass.add(PostReportFragment.class.getName());
        mNoBottomBarFragmentClass.add(EmotionMetaFragment.class.getName());
        mNoBottomBarFragmentClass.add(EmotionsFragment.class.getName());
        mNoBottomBarFragmentClass.add(ReplyFragment.class.getName());
        mNoBottomBarFragmentClass.add(FullPagerFragment.class.getName());
        mNoBottomBarFragmentClass.add(SuggestedTagsFragment.class.getName());
        mNoBottomBarFragmentClass.add(DownloadPreviewFragment.class.getName());
        mNoBottomBarFragmentClass.add(ContentPublishingFragment.class.getName());
        mNoBottomBarFragmentClass.add(SearchDetailFragment.class.getName());
        mNoBottomBarFragmentClass.add(CreateBoardFragment.class.getName());
        mNoBottomBarFragmentClass.add(BeModerateFragment.class.getName());
        mNoBottomBarFragmentClass.add(ShowEmotionFragment.class.getName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive onOptionsItemSelected, and the up arrow
        // handled below would do nothing.
        setHasOptionsMenu(true);
    }

    protected int getLayoutResId() {
        return R.layout.fragment_base;
    }

    /**
     * -1 means no extra content; onCreateView inflates into the container only when a subclass
     * returns a real layout id.
     */
    protected int getContentResId() {
        return -1;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The class name must match exactly, so a subclass of a listed fragment keeps the bottom
        // bar unless it is listed itself.
        if(mNoBottomBarFragmentClass.contains(this.getClass().getName()))
            EventDispatcher.post(new ChangeHomeBottomBarVisibilityEvent(false));
        // Only a root still at View.NO_ID gets this id; an id given in the layout is kept.
        if (view.getId() == View.NO_ID)
            view.setId(R.id.fragment_content);
        mIsAlive = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutResId(), container, false);
        mContentView = (ViewGroup) mView.findViewById(R.id.container);
        mToolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        mTitleView = (TextView) mView.findViewById(R.id.toolbar_title);
        if (mContentView != null && getContentResId() != -1) {
            // Passing the container as root attaches the content to it and returns the container,
            // so the return value is not needed.
            inflater.inflate(getContentResId(), mContentView);
        }
        if (mToolbar != null)
            setToolBar(mToolbar);
        return mView;
    }

    @Override
    public void onDestroyView() {
        mIsAlive = false;
        // The same list check as in onViewCreated, so the bar is shown again by the same fragments
        // that hid it.
        if(mNoBottomBarFragmentClass.contains(this.getClass().getName()))
            EventDispatcher.post(new ChangeHomeBottomBarVisibilityEvent(true));
        mView =null;
        mContentView=null;
        // The keyboard is hidden only for a fragment still added and resumed, and only when the
        // window's whole softInputMode value equals SOFT_INPUT_STATE_VISIBLE.
        if (isAdded() && isResumed() && getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            ViewUtils.hideIme(getActivity().getWindow());
        }
        mToolbar=null;
        mTitleView=null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the up item was handled here; every other item is answered by the
        // superclass.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    public void setTitle(String title) {
        if (mTitleView != null)
            mTitleView.setText(title);
    }

    public void setToolBar(Toolbar toolBar) {
        setToolBar(toolBar, true);
    }

    /**
     * Requires an AppCompatActivity host. The support action bar is non-null right after
     * setSupportActionBar. Its title is cleared so the toolbar_title view shows the page name
     * instead.
     */
    public void setToolBar(Toolbar toolBar, boolean displayHomeAsUp) {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolBar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(null);
        if (displayHomeAsUp)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Final onSuccess and onError wrap the subclass's success and error. Those run only while
     * isAlive is true.
     */
    public abstract class JSModelCallback<T extends FeedItem> extends ReactCallback.Callback.FeedModelCallback<T> {
        public JSModelCallback(FeedItemFactory factory) {
            super(factory);
        }

        @Override
        public final void onSuccess(T model) {
            if (BasicToolbarFragment.this.isAlive()) {
                success(model);
            }
        }

        @Override
        public final boolean onError(ReactCallback.ErrorInfo errorInfo) {
            if (BasicToolbarFragment.this.isAlive()) {
                return error(errorInfo);
            } else {
                // When the fragment is no longer alive, error is skipped and false is returned.
                return false;
            }
        }

        abstract boolean error(ReactCallback.ErrorInfo errorInfo);

        abstract void success(T model);
    }

    /**
     * The same guard as JSModelCallback, for results that come as a plain ReactObject.
     */
    protected abstract class JSCallback extends ReactCallback.Callback.ObjectCallback {
        @Override
        public final void onSuccess(ReactObject model) {
            if (BasicToolbarFragment.this.isAlive()) {
                success(model);
            }
        }

        @Override
        public final boolean onError(ReactCallback.ErrorInfo errorInfo) {
            if (BasicToolbarFragment.this.isAlive()) {
                return error(errorInfo);
            } else {
                return false;
            }
        }

        abstract void success(ReactObject model);

        abstract boolean error(ReactCallback.ErrorInfo errorInfo);
    }

    /**
     * False once the fragment has no context or has saved its state; otherwise it follows
     * mIsAlive, which is true only while the view exists.
     */
    public boolean isAlive() {
        if (getContext() == null || isStateSaved())
            return false;
        return mIsAlive;
    }

    @Override
    public String getPageName() {
        return this.getClass().getSimpleName();
    }
}
