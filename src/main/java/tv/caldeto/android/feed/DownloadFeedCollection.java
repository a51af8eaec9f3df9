/*
 * Extends FeedCollection with a delete operation sent through a DownloadsModule. The shared
 * factory turns the item into request parameters, which are sent under this collection's id as a
 * delete request. On success the result is passed to handlerCallbackContent before the optional
 * caller callback receives the feeds and valid count.
 */
package tv.caldeto.android.feed;

import com.facebook.react.bridge.WritableMap;

import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.DownloadsModule;

public class DownloadFeedCollection extends FeedCollection {

    public DownloadFeedCollection(DownloadsModule module, WritableMap extras, FeedItemFactory factory) {
        super(module, extras , factory);
        mModule = module;
    }

    /**
     * Kept with its concrete type because delete calls request on it. The superclass is given the
     * same module.
     */
    private DownloadsModule mModule;

    public void delete(final FeedItemData feedItemData, final RequestCallback callback) {
        WritableMap params = mFeedItemFactory.createRequestModel(feedItemData);
        mModule.request(mId, "delete", params,
                ReactCallback.obtain(new CollectionCallback(){

                    @Override
                    public void onSuccess(CollectionResult result) {
                        handlerCallbackContent(result);
                        if (callback != null) {
                            callback.onSuccess(result.feeds, result.validCount);
                        }
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo error) {
                        // Without a callback, the error is reported as not handled by returning
                        // false.
                        return (callback != null) ? callback.onError(error) : false;
                    }
                }));
    }
}
