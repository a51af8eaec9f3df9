/*
 * Posts collection that adds recommendation requests, returning the received feeds to a caller
 * callback without merging them into the collection.
 */
package tv.caldeto.android.feed;

import android.text.TextUtils;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.PostsModule;

public class HomePostsCollection extends PostsCollection {

    public HomePostsCollection(PostsModule module, WritableMap extras, FeedItemFactory itemFactory) {
        super(module, extras, itemFactory);
    }

    /**
     * Sends a request named by action under this collection's id; related_id is added only for a
     * non-empty relateId, otherwise the parameters are null.
     */
    public void recommendRequest(String action, String relateId, final RecommendRequestCallback callback) {
        WritableMap map = null;
        if (!TextUtils.isEmpty(relateId)) {
            map = new WritableNativeMap();
            map.putString("related_id", relateId);
        }

        mFeedModule.request(mId, action, map, ReactCallback.obtain(new CollectionCallback() {
            @Override
            public void onSuccess(CollectionResult result) {
                // clear the requesting flag
                mStatus = mStatus & ~MASK_LOADING;
                // The loading bit is cleared only on success; the error path leaves mStatus
                // unchanged.
                if (callback != null) {
                    callback.onSuccess(result.feeds);
                }
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                return callback != null ? callback.onError(errorInfo) : false;
            }
        }));
    }

    /**
     * Receives only the feed list, with no valid count; onError's boolean is returned to the
     * request callback.
     */
    public interface RecommendRequestCallback {
        void onSuccess(List<FeedItemData> result);
        boolean onError(ReactCallback.ErrorInfo errorInfo);
    }
}
