/*
 * Adds follow and unfollow requests to a FeedCollection backed by a BoardInfoModule. Each one
 * builds a request map from the item with the inherited factory and calls the module with the
 * collection's id. On success the result goes through handlerCallbackContent, and then its feeds
 * and validCount go to the caller's callback. Errors go to that callback, and false is returned
 * when no callback was given.
 */
package tv.caldeto.android.feed;

import com.facebook.react.bridge.WritableMap;

import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.BoardInfoModule;

public class BoardInfoCollection extends FeedCollection {

    /**
     * This is the same object passed to super, kept with its concrete type so that follow and
     * unFollow can be called on it.
     */
    private BoardInfoModule mModule;

    public BoardInfoCollection(BoardInfoModule module, WritableMap param, FeedItemFactory factory) {
        super(module, param, factory);
        mModule = module;
    }

    public void follow(final FeedItemData item, final RequestCallback callback) {
        WritableMap requestMap = mFeedItemFactory.createRequestModel(item);
        mModule.follow(mId, requestMap, ReactCallback.obtain(new CollectionCallback() {
            @Override
            public void onSuccess(CollectionResult model) {
                // handlerCallbackContent runs before the caller is notified, and callback may be
                // null.
                handlerCallbackContent(model);
                if (callback != null) {
                    callback.onSuccess(model.feeds, model.validCount);
                }
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                if (callback != null) {
                    return callback.onError(errorInfo);
                }
                return false;
            }
        }));
    }

    public void unFollow(final FeedItemData item, final RequestCallback callback) {
        WritableMap requestMap = mFeedItemFactory.createRequestModel(item);
        mModule.unFollow(mId, requestMap, ReactCallback.obtain(new CollectionCallback() {
            @Override
            public void onSuccess(CollectionResult model) {
                handlerCallbackContent(model);
                if (callback != null) {
                    callback.onSuccess(model.feeds, model.validCount);
                }
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                if (callback != null) {
                    return callback.onError(errorInfo);
                }
                return false;
            }
        }));
    }
}
