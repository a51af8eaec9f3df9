/*
 * Following collection that adds a followAll request through a PeopleModule, merging the result
 * and passing feeds and valid count to an optional callback.
 */
package tv.caldeto.android.feed;

import com.facebook.react.bridge.WritableMap;

import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.PeopleModule;

public class PeopleFeedCollection extends FollowingFeedCollection {

    /**
     * Because the same module goes to the FollowingFeedCollection constructor, PeopleModule must
     * be a FollowingModule type.
     */
    private PeopleModule mModule;

    public PeopleFeedCollection(final PeopleModule module, WritableMap extras, FeedItemFactory itemFactory) {
        super(module, extras, itemFactory);
        this.mModule = module;
    }

    public void followAll(FeedItemData requestModel, final RequestCallback callback) {
        // Sends followAll for this collection id with null parameters, so requestModel does not
        // shape the request.
        mModule.followAll(this.mId, null, ReactCallback.obtain(new CollectionCallback() {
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
