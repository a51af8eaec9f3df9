/*
 * Shows the user-submitted post list with a sort menu that opens a child navigation fragment as an
 * overlay. onCreateView binds the views and registers an event handler with EventDispatcher.
 * onViewCreated then adds the navigation fragment, hidden, into navigation_container. Tapping the
 * sort menu calls toggleNavigation to show or hide that overlay. When the overlay posts a
 * NavigationEvent, the handler toggles it without animation, records the chosen sort id and icon,
 * and reloads the collection. onDestroyView removes the child fragment and unregisters the
 * handler.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.squareup.otto.Subscribe;

import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.setting.UserSettings;

public class UserSubmittedFragment extends CustomPostFragment {

    protected AppCompatImageView mSortSelectorView;
    /**
     * Starts as the "newest" icon to match mSelectedSortId. Because it is kept in a field, a
     * recreated view shows the last chosen sort.
     */
    private int mSelectedSortIcon = R.drawable.ic_newest_orange_12px;
    /**
     * Passed to the overlay on each opening so it can check the matching row. Only a non-empty
     * NavigationEvent replaces it.
     */
    protected String mSelectedSortId = "newest";
    protected EventHandler mEventHandler;
    private FragmentManager mChildFragmentManager;
    private static final String ARG_TITLE = "title";
    /**
     * Created in onViewCreated. toggleNavigation dereferences it, so the menu must not be toggled
     * before that runs.
     */
    protected UserSubmittedNavigationOptionFragment mNavigationOptionFragment;
    protected View         mFragmentContainer;
    protected AppCompatImageView mSortIconView;
    private ViewGroup mSortMenuView;
    private ViewGroup            mContentLayout;
    private String      mLastAction;

    /**
     * Tapping the sort menu always uses the animated path.
     */
    private View.OnClickListener mNaviClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleNavigation(true);
        }
    };

    public UserSubmittedFragment() {
        // Hands mClickListener to setOnItemClickListener at construction, before any view exists.
        setOnItemClickListener(mClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.all_social;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A new handler is made for each created view and registered below. onDestroyView
        // unregisters it, so creation and destruction must stay paired.
        mEventHandler            = new EventHandler();
        mContentLayout = (ViewGroup) findViewById(view, R.id.nav_content);
        mFragmentContainer       = findViewById(mContentLayout, R.id.navigation_container);
        mSortMenuView = (ViewGroup)findViewById(view, R.id.menu_right_layout);
        mSortSelectorView = (AppCompatImageView) findViewById(view, R.id.sort_selector);
        mSortIconView = (AppCompatImageView) findViewById(view, R.id.sort_info);
        mSortMenuView.setVisibility(View.VISIBLE);
        mSortMenuView.setOnClickListener(mNaviClickListener);
        mChildFragmentManager = getChildFragmentManager();
        // Restores the icon of the last chosen sort when the view is recreated.
        mSortIconView.setImageResource(mSelectedSortIcon);
        EventDispatcher.register(mEventHandler);

        // The setting is updated right after the dialog is requested, not when the user taps OK.
        if (UserSettings.isShowUserSubmittedNotice()) {
            SCDialogFragment.showDialog(getContext(), R.drawable.ic_dialog_error,
                    getString(R.string.first_enter_notice_dialog_title),
                    getString(R.string.first_enter_usersubmmit_notice_dialog_title),
                    getResources().getString(R.string.dialog_button_text_ok), null, new SCDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog, View view) {
                            dialog.dismiss();
                        }
                    });
            UserSettings.setShowUserSubmittedNotice();
        }

        return view;
    }

    /**
     * When the overlay is hidden, it fades the child in, passes the current sort, and makes the
     * container visible. Otherwise the container fades out, and the child is hidden in the
     * animation's end callback. With hasAnimation false, that callback runs at once instead, so
     * the container is GONE and the child is hidden before the animation starts.
     */
    protected void toggleNavigation(boolean hasAnimation) {
        FragmentTransaction transaction = mChildFragmentManager.beginTransaction();

        if(mNavigationOptionFragment.isHidden()){
            transaction.setCustomAnimations(R.anim.catalyst_fade_in, 0);
            transaction.show(mNavigationOptionFragment);
            mNavigationOptionFragment.setUserVisibleHint(true);
            // Gives the overlay the current sort so updateSelectView checks the row matching
            // mSelectedSortId.
            mNavigationOptionFragment.setCategorySort("user_submitted", mSelectedSortId);
            // commitAllowingStateLoss lets the transaction commit even after the host's state has
            // been saved.
            transaction.commitAllowingStateLoss();
            mFragmentContainer.setVisibility(View.VISIBLE);
        }else{
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.catalyst_fade_out);
            // Replaces the animation resource's duration with the platform short animation time.
            fadeOutAnimation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            Animation.AnimationListener offAnimationListener = new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {

                }
                @Override public void onAnimationEnd(Animation animation) {
                    // Any exception here is printed and swallowed, so it does not escape the
                    // animation callback.
                    try {
                        mFragmentContainer.setVisibility(View.GONE);
                        FragmentTransaction ft = mChildFragmentManager.beginTransaction();
                        ft.hide(mNavigationOptionFragment);
                        ft.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            };
            if(hasAnimation){
                fadeOutAnimation.setAnimationListener(offAnimationListener);
            }else{
                // No listener is attached in this case, so the end logic runs synchronously right
                // here.
                offAnimationListener.onAnimationEnd(fadeOutAnimation);
            }
            mFragmentContainer.startAnimation(fadeOutAnimation);
        }
    }


    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh instance is created for each view. Adding it hidden means the first menu tap
        // takes the show branch.
        mNavigationOptionFragment = new UserSubmittedNavigationOptionFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.navigation_container, mNavigationOptionFragment);
        transaction.hide(mNavigationOptionFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the child keeps the instance added by the next onViewCreated from sitting
        // beside this one.
        if (mNavigationOptionFragment != null) {
            mChildFragmentManager.beginTransaction().remove(mNavigationOptionFragment).commitAllowingStateLoss();
        }
        EventDispatcher.unregister(mEventHandler);
    }

    private class EventHandler {
        @Subscribe
        public void onCategoryChanged(UserSubmittedNavigationOptionFragment.NavigationEvent event) {


            // Runs for every event, including the empty one posted when the overlay's background
            // is tapped. That event has a null categoryId, so it only toggles. Example: tapping
            // the rising row sets the sort id to "rising" and calls
            // updateCollection("user_submitted", "user_submitted", "rising", "all", "").
            toggleNavigation(false);
            if (!TextUtils.isEmpty(event.categoryId)){
                mSelectedSortId = event.querySortId;
                mSelectedSortIcon = event.querySortIcon;
                updateCollection("user_submitted", event.categoryId, event.querySortId, "all", "");
                mSortIconView.setImageResource(event.querySortIcon);
            }
        }
    }
}
