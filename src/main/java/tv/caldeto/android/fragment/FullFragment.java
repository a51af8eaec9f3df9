/*
 * Base for full-screen pages: holds the feed item shown and an active flag that onActive and
 * onInactive switch on and off.
 */
package tv.caldeto.android.fragment;

import tv.caldeto.android.model.FeedItem;

public class FullFragment extends BaseFragment {

    protected FeedItem mFeedItem;

    public boolean mActive;

    public void onActive() {
        if (!mActive) {
            mActive = true;
        }
    }

    public void onInactive() {
        if (mActive) {
            mActive = false;
        }
    }

    public void setFeedItemData(FeedItem feedItemData) {
        mFeedItem = feedItemData;
    }

}
