/*
 * Collection that sends item actions through a PostModule and remembers the last action sent. Both
 * item-based actionPostItem overloads build a request map and end in the map version. That version
 * shows a toast and returns when there is no network, and returns silently while a request is
 * loading. Otherwise it sends the request with two callbacks, one for the local result and one for
 * the server result. Each clears the loading bit, merges any CollectionResult and forwards to its
 * caller callback. A recommendation request returns feeds without merging them.
 */
package tv.caldeto.android.feed;

import android.text.TextUtils;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.PostModule;
import tv.caldeto.android.utils.SysUtils;

public class PostFeedCollection extends FeedCollection {

    private String mAction;

    private PostModule mPostModule;

    public PostFeedCollection(PostModule module, WritableMap extras, FeedItemFactory itemFactory) {
        super(module, extras, itemFactory);
        this.mPostModule = module;
    }

    public void actionPostItem(String action, FeedItemData requestModel, RequestCallback localCallback, RequestCallback serverCallback) {
        WritableMap writableMap = this.mFeedItemFactory.createRequestModel(requestModel);
        actionPostItem(action, writableMap, localCallback, serverCallback);
    }

    public void actionPostItem(String action, FeedItemData feedItemData, FeedItemData content, RequestCallback localCallback, RequestCallback serverCallback) {
        WritableMap writableMap = this.mFeedItemFactory.createRequestModel(feedItemData);
        // The content item's request map is nested under the "content" key of the main item's map.
        writableMap.putMap("content", this.mFeedItemFactory.createRequestModel(content));
        actionPostItem(action, writableMap, localCallback, serverCallback);
    }

    /**
     * localCallback receives the module's first callback, serverItemCollectionCallback the second;
     * either may be null.
     */
    public void actionPostItem(String action, WritableMap params, RequestCallback localCallback, RequestCallback serverItemCollectionCallback) {
        if (!SysUtils.hasNetwork()) {
            SCToastUtils.showToast(AppContext.getInstance().getResources().getString(R.string.toast_no_network));
            return;
        }

        if (isLoading()) {
            return;
        }

        // Recorded when the request is accepted, before any result, so getAction reports the last
        // accepted action even if it later fails.
        mAction = action;
        mPostModule.actionPostItem(this.mId, action, params, ReactCallback.obtain(new CollectionCallback() {
            @Override
            public void onSuccess(CollectionResult result) {
                mStatus = mStatus & ~MASK_LOADING;
                handlerCallbackContent(result);
                if (localCallback != null) {
                    localCallback.onSuccess(result.feeds, result.validCount);
                }
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                mStatus = mStatus & ~MASK_LOADING;
                // When the error carries a CollectionResult, it is merged into the collection just
                // as on success.
                if (errorInfo.getModel() != null
                        && errorInfo.getModel() instanceof CollectionResult) {
                    handlerCallbackContent((CollectionResult) errorInfo.getModel());
                }
                return localCallback != null ? localCallback.onError(errorInfo) : false;
            }
        }), ReactCallback.obtain(new CollectionCallback() {
            @Override
            public void onSuccess(CollectionResult result) {
                mStatus = mStatus & ~MASK_LOADING;
                handlerCallbackContent(result);
                if (serverItemCollectionCallback != null) {
                    serverItemCollectionCallback.onSuccess(result.feeds, result.validCount);
                }
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                mStatus = mStatus & ~MASK_LOADING;
                if (errorInfo.getModel() != null
                        && errorInfo.getModel() instanceof CollectionResult) {
                    handlerCallbackContent((CollectionResult) errorInfo.getModel());
                }
                return serverItemCollectionCallback != null ? serverItemCollectionCallback.onError(errorInfo) : false;
            }
        }));
        // mark as requesting
        mStatus = mStatus | MASK_LOADING;
    }

    /**
     * Same request as HomePostsCollection.recommendRequest: related_id only for a non-empty
     * relateId, feeds handed to the callback unmerged, and the loading bit cleared only on
     * success.
     */
    public void recommendRequest(String action, String relateId, final HomePostsCollection.RecommendRequestCallback callback) {
        WritableMap map = null;
        if (!TextUtils.isEmpty(relateId)) {
            map = new WritableNativeMap();
            map.putString("related_id", relateId);
        }

        mFeedModule.request(mId, action, map, ReactCallback.obtain(new CollectionCallback() {
            @Override
            public void onSuccess(CollectionResult result) {
                mStatus = mStatus & ~MASK_LOADING;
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
     * Null until actionPostItem first gets past its network and loading checks.
     */
    public String getAction() {
        return mAction;
    }
}
