/*
 * Keeps a local list of feed items in step with a feed instance held by FeedsModule. The
 * constructor calls init, which asks the module for an instance id. Until that id arrives,
 * preload, refresh, peekRefresh and delete queue themselves in mInitRunnableList and run again
 * once init succeeds. Each request sends the id and an action name to the module.
 * CollectionCallback.process parses the reply into a CollectionResult, and handlerCallbackContent
 * applies it to the list before the caller's RequestCallback gets the new items. mStatus holds two
 * bit flags, initialised and loading, which the request methods set and clear.
 */
package tv.caldeto.android.feed;

import android.text.TextUtils;

import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;

import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.model.PostCountInfo;
import tv.caldeto.android.react.ReactArray;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.ReactObject;
import tv.caldeto.android.react.js.FeedsModule;

public class FeedCollection
        extends FeedViewDataCollection {

    /**
     * Bit flags within mStatus: MASK_INIT is 1 and MASK_LOADING is 2, so both can be set at once
     * and tested on their own.
     */
    protected static final int MASK_INIT = 0x01;
    protected static final int MASK_LOADING = MASK_INIT << 1;

    /**
     * Keys read from the content object of each module reply in CollectionCallback.process.
     */
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_ACTION = "action";
    public static final String FIELD_POSITION = "position";
    public static final String FIELD_DATA = "data";

    /**
     * Values of a reply's type field that choose how handlerCallbackContent edits the list; any
     * other value leaves the list as it is.
     */
    private static final String TYPE_DELETE = "delete";
    private static final String TYPE_REPLACE = "replace";
    private static final String TYPE_REPLACE_BELOW = "replace_below";
    private static final String TYPE_INSERT = "insert";
    private static final String TYPE_DELETE_DATA = "delete_data";
    private static final String TYPE_CLEAR = "clear";
    private static final String TYPE_RESET = "reset";
    private static final String TYPE_DO_NOTHING = "do_nothing";
    private static final String TYPE_DESTROY = "destroy";

    /**
     * Requests made before init succeeds wait here; init's success handler runs them in order and
     * then empties the list.
     */
    List<Runnable> mInitRunnableList = new ArrayList<>();
    protected String mId;
    protected int mStatus;
    protected FeedsModule mFeedModule;
    protected FeedItemFactory mFeedItemFactory;
    /**
     * Parameters passed to createInstance, kept so that init uses the same values whenever it is
     * called.
     */
    private WritableMap mParam;
    /**
     * The load-more item whose request is in flight, or null; allowLoading compares its model to
     * refuse a second request for the same item.
     */
    private FeedItemData mLoadMore;
    NewPostsCountListener mNewPostCountListener;
    RefreshCountListener mRefreshCountListener;
    /**
     * Receives the items parsed from a reply and how many of them counted as new valid entries;
     * the value onError returns is passed back as the request's error result.
     */
    public interface RequestCallback {
        void onSuccess(List<FeedItemData> list, int validCount);

        boolean onError(ReactCallback.ErrorInfo errorInfo);
    }

    /**
     * Leaves mFeedModule, mParam and mFeedItemFactory null and does not call init.
     */
    public FeedCollection() {
        super();
    }

    public FeedCollection(FeedsModule feedModule, WritableMap param, FeedItemFactory feedFactory) {
        super();
        mFeedModule = feedModule;
        mParam = param;
        mFeedItemFactory = feedFactory;
        // Starts instance creation at once with no callback; requests issued before the reply are
        // queued.
        init(null);
    }

    public void setRefreshCountListener(RefreshCountListener listener) {
        mRefreshCountListener = listener;
    }

    public void setNewPostCountListener(NewPostsCountListener listener) {
        mNewPostCountListener = listener;
    }

    /**
     * Asks the module to create an instance from mParam. On success it sets MASK_INIT and stores
     * the id before it notifies the caller and replays queued requests, so the replayed calls pass
     * the init check and use the new id. On error the queue is left as it is, and the callback's
     * result, or false without a callback, is returned.
     */
    public void init(final ReactCallback.Callback.StringCallback callback) {
        mFeedModule.createInstance(mParam,
                ReactCallback.obtain(new ReactCallback.Callback.StringCallback() {
                    @Override
                    public void onSuccess(String id) {
                        mStatus |= MASK_INIT;
                        mId = id;
                        if (callback != null) {
                            callback.onSuccess(mId);
                        }
                        for (Runnable runnable : mInitRunnableList) {
                            runnable.run();
                        }
                        mInitRunnableList.clear();
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                        return callback != null ? callback.onError(errorInfo) : false;
                    }
                }));
    }

    /**
     * Sends a reload request. If the instance id is not known yet, it wraps the same call in a
     * Runnable and returns; the replay enters this method again after MASK_INIT is set and goes
     * straight to the request.
     */
    public void preload(final WritableMap map, final RequestCallback callback) {
        if ((mStatus & MASK_INIT) != MASK_INIT) {
            mInitRunnableList.add(new Runnable() {
                @Override
                public void run() {
                    preload(map, callback);
                }

            });
            return;
        }
        mFeedModule.request(mId, "reload", map,
                ReactCallback.obtain(new CollectionCallback() {
                    @Override
                    public void onSuccess(CollectionResult model) {
                        mStatus &= ~MASK_LOADING;
                        handlerCallbackContent(model);
                        if (callback != null) {
                            callback.onSuccess(model.feeds, model.validCount);
                        }
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                        mStatus &= ~MASK_LOADING;
                        return callback != null ? callback.onError(errorInfo) : false;
                    }
                }));
        // The loading flag is set after the request is handed off; the reply handlers and
        // CollectionCallback.process clear it.
        mStatus |= MASK_LOADING;
    }

    /**
     * Same flow as preload with the refresh action; handlerCallbackContent passes the reply's
     * valid count to mRefreshCountListener.
     */
    public void refresh(final WritableMap map, final RequestCallback callback) {
        if ((mStatus & MASK_INIT) != MASK_INIT) {
            mInitRunnableList.add(new Runnable() {
                @Override
                public void run() {
                    refresh(map, callback);
                }

            });
            return;
        }
        mFeedModule.request(mId, "refresh", map,
                ReactCallback.obtain(new CollectionCallback() {
                    @Override
                    public void onSuccess(CollectionResult model) {
                        mStatus &= ~MASK_LOADING;
                        handlerCallbackContent(model);
                        if (callback != null) {
                            callback.onSuccess(model.feeds, model.validCount);
                        }
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                        mStatus &= ~MASK_LOADING;
                        return callback != null ? callback.onError(errorInfo) : false;
                    }
                }));
        mStatus |= MASK_LOADING;
    }

    /**
     * Same flow with the count_refresh action; handlerCallbackContent passes the valid count to
     * mNewPostCountListener.
     */
    public void peekRefresh(final WritableMap map, final RequestCallback callback) {
        if ((mStatus & MASK_INIT) != MASK_INIT) {
            mInitRunnableList.add(new Runnable() {
                @Override
                public void run() {
                    peekRefresh(map, callback);
                }

            });
            return;
        }
        mFeedModule.request(mId, "count_refresh", map,
                ReactCallback.obtain(new CollectionCallback() {
                    @Override
                    public void onSuccess(CollectionResult model) {
                        mStatus &= ~MASK_LOADING;
                        handlerCallbackContent(model);
                        if (callback != null) {
                            callback.onSuccess(model.feeds, model.validCount);
                        }
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                        mStatus &= ~MASK_LOADING;
                        return callback != null ? callback.onError(errorInfo) : false;
                    }
                }));
        mStatus |= MASK_LOADING;
    }

    /**
     * Requests the page behind a load-more item. The request body is built from the item by the
     * factory. Items of any other type return without a request.
     */
    public void loadMore(final FeedItemData loadMoreItem, final RequestCallback callback) {
        // only load-more (1) and smooth-refresh (65552) items can trigger a request
        if (loadMoreItem.getType() != FeedItem.Type.SYS_LOAD_MORE
                && loadMoreItem.getType() != 65552) {
            return;
        }
        WritableMap writableMap = mFeedItemFactory
                .createRequestModel(loadMoreItem);
        // Set before the request so allowLoading can see which item is pending; it is cleared on
        // both success and error.
        mLoadMore = loadMoreItem;
        mFeedModule.request(mId, "load_more", writableMap,
                ReactCallback.obtain(new CollectionCallback() {
                    @Override
                    public void onSuccess(CollectionResult result) {
                        mLoadMore = null;
                        mStatus &= ~MASK_LOADING;
                        handlerCallbackContent(result);
                        if (callback != null) {
                            callback.onSuccess(result.feeds, result.validCount);
                        }
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                        mLoadMore = null;
                        mStatus &= ~MASK_LOADING;

                        return callback != null ? callback.onError(errorInfo) : false;
                    }
                }));
        mStatus |= MASK_LOADING;
    }

    /**
     * Same queued flow with the delete action; the reply's type field decides how the list
     * changes.
     */
    public void delete(final WritableMap map, final RequestCallback callback) {
        if ((mStatus & MASK_INIT) != MASK_INIT) {
            mInitRunnableList.add(new Runnable() {
                @Override
                public void run() {
                    delete(map, callback);
                }

            });
            return;
        }
        mFeedModule.request(mId, "delete", map,
                ReactCallback.obtain(new CollectionCallback() {
                    @Override
                    public void onSuccess(CollectionResult model) {
                        mStatus &= ~MASK_LOADING;
                        handlerCallbackContent(model);
                        if (callback != null) {
                            callback.onSuccess(model.feeds, model.validCount);
                        }
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                        mStatus &= ~MASK_LOADING;
                        return callback != null ? callback.onError(errorInfo) : false;
                    }
                }));
        mStatus |= MASK_LOADING;
    }

    /**
     * Empties the local list first, then releases the module instance for mId.
     */
    public void onDestroy() {
        clear();
        mFeedModule.destroy(mId);
    }

    /**
     * Collects the matches first and removes them afterwards, so mItems is not changed while it is
     * being iterated.
     */
    protected void removeByType(int type) {
        List<FeedItemData> removeList = new ArrayList<>();
        for (FeedItemData itemData : mItems) {
            if (itemData.getType() == type) {
                removeList.add(itemData);
            }
        }
        removeAll(removeList);
    }

    /**
     * Matches by id, not by object identity: an item is contained when any non-null element has an
     * equal id. Arguments that are not FeedItemData return false.
     */
    @Override
    public boolean contains(Object object) {
        if (!(object instanceof FeedItemData)) {
            return false;
        }
        FeedItemData data = (FeedItemData) object;
        String id = data.getId();
        for (FeedItemData itemData : mItems) {
            if (itemData != null && id.equals(itemData.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the whole list on every call; an empty list gives 0.
     */
    public int getValidCount() {
        int validCount = 0;
        for (FeedItemData data : mItems) {
            // types carrying the COUNTER_MASK bit count as valid feed entries
            if ((data.getType() & FeedItem.Type.COUNTER_MASK) != 0) {
                validCount++;
            }
        }
        return validCount;
    }

    /**
     * Turns the data array of a reply into items; a null reply gives null rather than an empty
     * list.
     */
    protected List<FeedItemData> handlerReactResult(ReactObject result) {
        return result == null ? null : getFeedViewDataList(result.getArray(FIELD_DATA));
    }

    /**
     * Returns the model of the first item with exactly this type, or null when none matches.
     */
    public Object getTypeData(int type) {
        for (FeedItemData data : mItems) {
            if (data.getType() == type) {
                return data.getModel();
            }
        }
        return null;
    }

    /**
     * Applies a parsed reply to the list. A reply that lacks either action or type is ignored
     * entirely, and no listener is called for it. The action only chooses which listener hears
     * validCount; the type then chooses the edit.
     */
    protected void handlerCallbackContent(CollectionResult result) {
        if (result == null || TextUtils.isEmpty(result.action) || TextUtils.isEmpty(result.type)) {
            return;
        }

        if (result.action.equals("refresh")) {
            if (mRefreshCountListener != null) {
                mRefreshCountListener.onRefresh(result.validCount);
            }
        } else if (result.action.equals("count_refresh")) {
            if (mNewPostCountListener != null) {
                mNewPostCountListener.onNewPosts(result.validCount);
            }
        }

        switch (result.type) {
            case TYPE_DO_NOTHING:
                break;
            case TYPE_DELETE:
                remove(result.index);
                break;
            case TYPE_REPLACE:
                // An empty replacement removes the item at index. Example: with index 2 and one
                // feed, item 2 is replaced in place; with index 2 and three feeds, replaceAll gets
                // index 2 and the whole list; with index -1 and some feeds, nothing changes.
                if (result.feeds.size() == 0) {
                    remove(result.index);
                } else {
                    if (result.index >= 0) {
                        if (1 == result.feeds.size()) {
                            replaceItem(result.index, result.feeds.get(0));
                        } else if (result.feeds.size() > 1) {
                            replaceAll(result.index, result.feeds);
                        }
                    }
                }
                break;
            case TYPE_INSERT:
                // New items go right after the anchor item, so an anchor at index 3 inserts from
                // index 4 on; with no known position they are appended.
                if (result.index >= 0) {
                    addAll(result.index + 1, result.feeds);
                } else {
                    addAll(result.feeds);
                }
                break;
            case TYPE_DELETE_DATA:
                // Each returned item is looked up by id in the current list and removed from where
                // it is now.
                for (FeedItemData itemData : result.feeds) {
                    remove(indexOf(itemData.getId()));
                }
                break;
            case TYPE_CLEAR:
                this.clear();
                break;
            // A destroy reply only empties the list here; the module instance is released by
            // onDestroy.
            case TYPE_DESTROY:
                this.clear();
                break;
            case TYPE_RESET:
                // Replaces the whole list with the reply's items.
                replaceAll(result.feeds);
                break;
            case TYPE_REPLACE_BELOW:
                replaceBelowIndex(result.index, result.feeds);
                break;
            default:
                break;
        }
    }

    /**
     * The factory may return null for data it cannot turn into an item; getFeedViewDataList drops
     * those.
     */
    private FeedItemData getFeedViewData(ReactObject data) {
        return mFeedItemFactory.createFeedItemModel(data);
    }

    /**
     * Builds a new list in the array's order and skips null results, so the list can be shorter
     * than the array.
     */
    public List<FeedItemData> getFeedViewDataList(ReactArray feedsData) {
        int size = feedsData.size();
        List<FeedItemData> feedsDataList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            FeedItemData feedItemData = getFeedViewData(feedsData.getMap(i));
            if (feedItemData != null) {
                feedsDataList.add(feedItemData);
            }
        }
        return feedsDataList;
    }

    public boolean isInit() {
        return (mStatus & MASK_INIT) == MASK_INIT;
    }

    public boolean isLoading() {
        return (mStatus & MASK_LOADING) == MASK_LOADING;
    }

    /**
     * Allows a request unless one is loading and the given item's model is the same object as the
     * pending load-more item's model. A null item, or no pending load-more, always allows it.
     */
    public boolean allowLoading(FeedItemData itemData) {
        return !isLoading() || itemData == null || mLoadMore == null
                || itemData.getModel() != mLoadMore.getModel();
    }

    /**
     * Removes only the first matching item and stops there.
     */
    public void removeEmptyItem() {
        for (int i = 0; i < mItems.size(); i++) {
            // type 4 marks the empty placeholder item
            if (mItems.get(i).getType()
                    == 4) {
                remove(i);
                break;
            }
        }
    }

    /**
     * Copies like status, like count and point from the post into the model of the first
     * count-info item, then writes the item back through set at the same index.
     */
    public void updateCountInfo(Post post) {
        for (int i = 0; i < mItems.size(); i++) {
            // type 135185 holds the post's PostCountInfo
            if (mItems.get(i).getType() == FeedItem.Type.POST_POST_INFO) {
                PostCountInfo con = (PostCountInfo) mItems.get(i).getModel();
                con.setLikeStatus(post.getLikeStatus());
                con.setLikeCount(post.getLikeCount());
                con.setPoint(post.getPoint());
                mItems.get(i).setModel(con);
                set(i, mItems.get(i));
                break;
            }
        }
    }

    /**
     * Parsed form of one reply. index is the list position of the item whose id came as position,
     * or -1 when position is absent. validCount counts only items that are new and valid.
     */
    public class CollectionResult {
        protected int validCount;
        protected String type;
        protected String action;
        protected int index;
        protected List<FeedItemData> feeds;

        public String getType() {
            return type;
        }

        public String getAction() {
            return action;
        }

        public int getIndex() {
            return index;
        }

        public int getValidCount() {
            return validCount;
        }

        public List<FeedItemData> getFeeds() {
            return feeds;
        }

        /**
         * True for a null or empty feed list.
         */
        protected boolean isEmpty() {
            return feeds == null || feeds.isEmpty();
        }
    }

    /**
     * Parses the raw reply for the request methods that use it; the anonymous subclasses add
     * onSuccess and onError.
     */
    public abstract class CollectionCallback
            extends ReactCallback.Callback<CollectionResult> {

        protected CollectionCallback() {
        }

        @Override
        public CollectionResult process(ReactObject reactObject) {
            // Every field is read from the nested content object of the reply.
            ReactObject result = reactObject.getObject("content");

            // Clears the loading flag as soon as a reply is parsed.
            mStatus &= ~MASK_LOADING;
            CollectionResult collectionResult = new CollectionResult();
            if (result.hasKey(FIELD_TYPE)) {
                collectionResult.type = result.getString(FIELD_TYPE);
            }
            if (result.hasKey(FIELD_ACTION)) {
                collectionResult.action = result.getString(FIELD_ACTION);
            }
            if (result.hasKey(FIELD_DATA)) {
                collectionResult.feeds = getFeedViewDataList(result.getArray(FIELD_DATA));
            } else {
                // Without a data field, feeds is an empty list and not null, so
                // handlerCallbackContent can call size on it.
                collectionResult.feeds = new ArrayList<>();
            }
            if (result.hasKey(FIELD_POSITION)) {
                String position = result.getString(FIELD_POSITION);
                // The position is an item id; indexOf turns it into a list index, which is -1 when
                // that id is not in the list.
                collectionResult.index = indexOf(position);
            } else {
                collectionResult.index = -1;
            }

            // valid items already in the collection are duplicates and are not counted
            List<FeedItemData> tempList = new ArrayList<>();
            // Example: a reply with four counted items, one of which has an id already in the
            // list, gives validCount 3 and puts that one item in tempList.
            for (FeedItemData feedItemData : collectionResult.feeds) {
                if ((feedItemData.getType() & FeedItem.Type.COUNTER_MASK) != 0) {
                    if (contains(feedItemData)) {
                        tempList.add(feedItemData);
                    } else {
                        collectionResult.validCount++;
                    }
                }
            }
            // Only load_more replies drop those duplicates from feeds. Other actions keep them,
            // but they still do not add to validCount.
            if (!TextUtils.isEmpty(collectionResult.action)
                    && collectionResult.action.equals("load_more")) {
                collectionResult.feeds.removeAll(tempList);
            }
            return collectionResult;
        }
    }

    public interface RefreshCountListener {
        void onRefresh(int validCount);
    }

    public interface NewPostsCountListener {
        void onNewPosts(int count);
    }
}
