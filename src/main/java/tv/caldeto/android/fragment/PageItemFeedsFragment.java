/*
 * Tracks whether this feed page is active. Only a real change of mActive asks the recycler view,
 * if one exists, to sync its children's visibility, so repeated onActive or onInactive calls do
 * nothing.
 */
package tv.caldeto.android.fragment;

public abstract class PageItemFeedsFragment extends RefreshFeedsFragment {

    public boolean mActive;

    public void onActive() {
        if (!mActive) {
            mActive = true;
            if (getRecyclerView() != null) {
                getRecyclerView().syncChildVisibilityChange();
            }
        }
    }

    public void onInactive() {
        if (mActive) {
            mActive = false;
            if (getRecyclerView() != null) {
                getRecyclerView().syncChildVisibilityChange();
            }
        }
    }
}
