/*
 * Common base for fragments: a findViewById that casts to whatever view type the caller assigns,
 * stack defaults of its own fragment manager and container id, a page name from the simple class
 * name, and a back hook that by default does not consume the press.
 */
package tv.caldeto.android.fragment;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class BaseFragment extends Fragment {
    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the result
     * is used.
     */
    public <T extends View> T findViewById(View view, @IdRes int resId) {
        return (T) view.findViewById(resId);
    }

    public FragmentManager getStackFragmentManager() {
        return getFragmentManager();
    }

    public int getStackContainerId() {
        return getId();
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    public boolean onBackPress() {
        return false;
    }
}
