/*
 * Collection that sends a "selected" request for an item through the shared feeds module.
 */
package tv.caldeto.android.feed;

import com.facebook.react.bridge.WritableMap;

import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.FeedsModule;

public class SettingCountryFeedCollection extends FeedCollection {

    public SettingCountryFeedCollection(final FeedsModule module, WritableMap extras, FeedItemFactory itemFactory) {
        super(module, extras, itemFactory);
    }

    /**
     * Converts the item with the item factory and sends it under this collection's id, merges the
     * result into the collection, then passes feeds and valid count to the optional callback;
     * errors go to the callback, or return false without one.
     */
    public void selected(FeedItemData requestModel, final RequestCallback callback) {
        WritableMap writableMap = this.mFeedItemFactory.createRequestModel(requestModel);
        mFeedModule.request(this.mId, "selected", writableMap, ReactCallback.obtain(new CollectionCallback() {
            @Override
            public void onSuccess(CollectionResult result) {
                handlerCallbackContent(result);
                if (callback != null) {
                    callback.onSuccess(result.feeds, result.validCount);
                }
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                return callback != null ? callback.onError(errorInfo) : false;
            }
        }));
    }

}
