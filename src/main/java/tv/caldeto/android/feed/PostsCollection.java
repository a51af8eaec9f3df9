/*
 * Collection that sends item actions through a PostsModule. The action method shows a toast and
 * returns when there is no network, and returns silently while a request is loading. Otherwise it
 * converts the item with the item factory and sends the action with two callbacks: one for the
 * local result, one for the server result. Each callback clears the loading bit, merges any
 * CollectionResult (from success or from an error) and forwards to its optional caller callback.
 * The loading bit is set after the request is handed to the module.
 */
package tv.caldeto.android.feed;

import com.facebook.react.bridge.WritableMap;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.PostsModule;
import tv.caldeto.android.utils.SysUtils;

public class PostsCollection extends FeedCollection {

    private PostsModule mModule;

    public PostsCollection(PostsModule module, WritableMap extras, FeedItemFactory itemFactory) {
        super(module, extras, itemFactory);
        this.mModule = module;
    }

    public void action(String action, FeedItemData requestModel, RequestCallback localCallback, RequestCallback serverItemCollectionCallback) {
        // The network check comes first, so without a connection the toast shows even while a
        // request is loading.
        if (!SysUtils.hasNetwork()) {
            SCToastUtils.showToast(AppContext.getInstance().getResources().getString(R.string.toast_no_network));
            return;
        }

        // Only one action runs at a time; a second call made while the loading bit is set is
        // dropped without a callback.
        if (isLoading()) {
            return;
        }

        WritableMap writableMap = this.mFeedItemFactory.createRequestModel(requestModel);
        mModule.action(this.mId, action, writableMap, ReactCallback.obtain(new CollectionCallback() {
            @Override
            public void onSuccess(CollectionResult result) {
                // Clearing the bit before calling back lets the callback start a new action at
                // once.
                mStatus = mStatus & ~MASK_LOADING;
                handlerCallbackContent(result);
                if (localCallback != null) {
                    localCallback.onSuccess(result.feeds, result.validCount);
                }
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                mStatus = mStatus & ~MASK_LOADING;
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

}
