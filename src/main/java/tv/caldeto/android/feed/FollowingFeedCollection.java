/*
 * Collection that adds follow and unfollow requests through a FollowingModule. Each call turns the
 * item into a request map with the item factory and sends it under this collection's id. On
 * success it merges the result into the collection with handlerCallbackContent, then hands the
 * result's feeds and valid count to the optional callback. Errors go straight to the callback;
 * without one, onError returns false.
 */
package tv.caldeto.android.feed;

import com.facebook.react.bridge.WritableMap;

import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.FollowingModule;

public class FollowingFeedCollection extends FeedCollection {

    /**
     * Typed reference to the same module passed to the base constructor, so the follow and
     * unFollow calls are available on it.
     */
    private FollowingModule mModule;

    public FollowingFeedCollection(final FollowingModule module, WritableMap extras, FeedItemFactory itemFactory) {
        super(module, extras, itemFactory);
        this.mModule = module;
    }

    public void follow(FeedItemData requestModel, final RequestCallback callback) {
        WritableMap writableMap = this.mFeedItemFactory.createRequestModel(requestModel);
        mModule.follow(this.mId, writableMap, ReactCallback.obtain(new CollectionCallback() {
            @Override
            public void onSuccess(CollectionResult result) {
                // The result is merged before the caller's callback runs, so the callback sees the
                // updated collection.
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

    /**
     * Same flow as follow, through the module's unFollow call.
     */
    public void unFollow(FeedItemData requestModel, final RequestCallback callback) {
        WritableMap writableMap = this.mFeedItemFactory.createRequestModel(requestModel);
        mModule.unFollow(this.mId, writableMap, ReactCallback.obtain(new CollectionCallback() {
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
