/*
 * Wraps one content fragment, named by class name in the arguments under EXTRA_FRAGMENT, in its
 * own child back stack so each tab keeps its own navigation history. onCreate creates the root
 * fragment, or reuses one restored with the state, as the first back-stack entry named
 * INIT_FRAGMENT_STACK_NAME. Screens pushed later through getStackFragmentManager into
 * getStackContainerId stack above it. Back presses and activity results go to whatever fragment
 * fills the container, and backToFirst pops everything above the root.
 */
package tv.caldeto.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;

public class NestedFragment extends BaseFragment {
    public static final String EXTRA_FRAGMENT = "fragment";

    public static final String INIT_FRAGMENT_STACK_NAME = "init_fragment";

    /**
     * The root content fragment, which is not necessarily the one on screen.
     */
    private BaseFragment mFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments that name the content class.
        String fragmentName = getArguments().getString(EXTRA_FRAGMENT);

        if (savedInstanceState != null) {
            // The child stack was restored with its root; reuse that root instead of adding another.
            mFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(fragmentName);
            if (mFragment != null) {
                return;
            }
        }
        // The whole argument bundle is passed on to the content fragment.
        mFragment = (BaseFragment) Fragment.instantiate(getContext(), fragmentName, getArguments());
        // Tagged with the class name so a later restore can find it. Adding it to the back stack
        // makes the root entry 0, which backToFirst relies on.
        getChildFragmentManager().beginTransaction().replace(R.id.tab_fragment_container, mFragment, fragmentName)
                .addToBackStack(INIT_FRAGMENT_STACK_NAME)
                .commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_container, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActiveFragment() != null) {
            getActiveFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the root fragment; getActiveFragment returns the top of the stack.
     */
    public Fragment getCurrentFragment() {
        return mFragment;
    }

    public Fragment getActiveFragment() {
        // Null while the fragment is not attached to a host.
        return getHost() == null ? null : getChildFragmentManager().findFragmentById(R.id.tab_fragment_container);
    }

    @Override public int getStackContainerId() {
        return R.id.tab_fragment_container;
    }

    @Override public FragmentManager getStackFragmentManager() {
        return getChildFragmentManager();
    }

    public void backToFirst() {
        // when only init fragment in stack, we should not pop.
        if (getHost() != null && getStackFragmentManager().getBackStackEntryCount() >= 2) {
            // Entry 0 is the root, so popping entry 1 inclusively removes every later entry; e.g.
            // [init, A, B] pops A and B and leaves the root showing.
            FragmentManager.BackStackEntry backStackEntry = getStackFragmentManager().getBackStackEntryAt(1);
            getStackFragmentManager()
                    .popBackStackImmediate(backStackEntry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public boolean onBackPress() {
        // Falls back to the base handling when the container is empty.
        return getActiveFragment() == null ? super.onBackPress() :
                ((BaseFragment) getActiveFragment()).onBackPress();
    }
}
