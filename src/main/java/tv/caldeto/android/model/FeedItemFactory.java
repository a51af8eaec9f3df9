/*
 * Turns feed items coming from the React side into FeedItemData objects, and turns them back into
 * maps for requests, by choosing a creator from each item's integer "type". Callers register a
 * creator for each type with registerModel before calling the two create methods; a type with no
 * creator produces null in both directions. SimpleCreator keeps the "model" value as a React
 * Dynamic. JsonFeedItemCreator expects "model" as JSON text and parses it with Gson. Its Gson uses
 * a type-to-class table, so each item and each nested item becomes the FeedItem subclass that
 * matches its type code.
 */
package tv.caldeto.android.model;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.userpostpermission.UserPostPermissionCreate;
import tv.caldeto.android.model.userpostpermission.UserPostPermissionItemCount;
import tv.caldeto.android.model.userpostpermission.UserPostPermissionItemDuration;
import tv.caldeto.android.model.userpostpermission.UserPostPermissionItemSize;
import tv.caldeto.android.model.userpostpermission.UserPostPermissionItemTagSize;
import tv.caldeto.android.model.userpostpermission.UserPostPermissionTagCreate;
import tv.caldeto.android.publishing.PublishingTask;
import tv.caldeto.android.react.ReactObject;

public class FeedItemFactory {

    /**
     * Lookup from type code to creator, filled by registerModel and emptied by clearCreators.
     */
    Map<Integer, FeedItemCreator>  creatorMap = new HashMap<>();

    /**
     * Uses HashMap.put, so registering a type a second time replaces the earlier creator instead
     * of adding one.
     */
    public void registerModel(int type, FeedItemCreator creator) {
        creatorMap.put(type, creator);
    }

    /**
     * Returns null when the object has no "type" key or no creator is registered for it. For
     * example, an object with type 7 and no creator for 7 gives null. The type read here is passed
     * on, but a creator may read it again from the same object.
     */
    public FeedItemData createFeedItemModel(ReactObject reactObject) {
        FeedItemData ret = null;
        if (reactObject.hasKey("type")) {
            int type = reactObject.getInt("type");
            if (creatorMap.containsKey(type)) {
                ret = creatorMap.get(type).obtainModel(type, reactObject);
            }
        }
        return ret;
    }

    /**
     * Picks the creator by the item's own getType(). Returns null for a null item or an
     * unregistered type, the same rule createFeedItemModel uses when parsing.
     */
    public WritableMap createRequestModel(FeedItemData feedItem) {
        return feedItem != null && creatorMap.containsKey(feedItem.getType()) ? creatorMap.get(feedItem.getType()).obtainRequestModel(feedItem) : null;
    }

    /**
     * After this, both create methods return null for every type until creators are registered
     * again.
     */
    public void clearCreators() {
        creatorMap.clear();
    }

    /**
     * Each creator handles both directions for its types: obtainModel builds the item from a React
     * object, and obtainRequestModel writes the item back out as a map with type, id and model.
     */
    public static interface FeedItemCreator<T> {
        FeedItemData<T> obtainModel(int type, ReactObject object);

        WritableMap obtainRequestModel(FeedItemData<T> itemData);
    }

    /**
     * Passes the "model" value through as a React Dynamic, without parsing it into a class.
     */
    public static class SimpleCreator implements FeedItemCreator<Dynamic> {
        /**
         * Shared instance, created lazily by getInstance.
         */
        static SimpleCreator sInstance;

        @Override
        public FeedItemData obtainModel(int type, ReactObject reactObject) {
            // Ignores the type argument and reads "type" from the object again. Through
            // createFeedItemModel both values come from the same key, so they match.
            return new FeedItemData(reactObject.getInt("type"), reactObject.getString("id"), reactObject.getDynamic("model"));
        }

        @Override
        public WritableMap obtainRequestModel(FeedItemData<Dynamic> itemData) {
            // Always writes "type" and "id". The "model" key depends on the Dynamic's kind, which
            // is checked below.
            WritableMap ret = new WritableNativeMap();
            ret.putInt("type", itemData.getType());
            ret.putString("id", itemData.getId());
            if (itemData.getModel() != null) {
                // Numbers are sent as double, so fractional and large values are kept. Null and
                // Array models write no "model" key at all.
                ReadableType type = itemData.getModel().getType();
                if (type == ReadableType.Boolean) {
                    ret.putBoolean("model", itemData.getModel().asBoolean());
                }
                else if (type == ReadableType.Number) {
                    ret.putDouble("model", itemData.getModel().asDouble());
                }
                else if (type == ReadableType.String) {
                    ret.putString("model", itemData.getModel().asString());
                }
                else if (type == ReadableType.Map) {
                    // The readable map is merged into a new WritableNativeMap, and that copy is
                    // stored under "model".
                    WritableNativeMap writeMap = new WritableNativeMap();
                    writeMap.merge(itemData.getModel().asMap());
                    ret.putMap("model", writeMap);
                }
            }
            return ret;
        }

        /**
         * Returns the same SimpleCreator on every call after the first.
         */
        public static SimpleCreator getInstance() {
            if (sInstance == null) {
                sInstance = new SimpleCreator();
            }
            return sInstance;
        }
    }

    /**
     * Handles items whose "model" arrives as a JSON string. Gson picks the concrete FeedItem
     * subclass from the item's type code.
     */
    public static class JsonFeedItemCreator<T extends FeedItem> implements FeedItemCreator<T> {

        /**
         * Built once in the private constructor and used for both parsing and writing.
         */
        Gson gson;


        /**
         * Shared instance, created lazily by getInstance. Because the constructor is private, this
         * is the only way to get one.
         */
        static JsonFeedItemCreator sInstance;

        private JsonFeedItemCreator() {
            // Several codes point to the same class: Recommend is registered for four codes, and
            // User, Tag and Board are each registered for two. If two constants have the same
            // value, the later put replaces the earlier one.
            Map<Integer, Class<? extends FeedItem>> labelToSubtype = new LinkedHashMap<>();
            labelToSubtype.put(FeedItem.Type.SYS_TEXT, SearchSuggestion.class);
            labelToSubtype.put(FeedItem.Type.FEED_BOARD, Board.class);
            labelToSubtype.put(FeedItem.Type.FEED_CATEGORY, Category.class);
            labelToSubtype.put(FeedItem.Type.COLLECTION_GROUP, Group.class);
            labelToSubtype.put(FeedItem.Type.FEED_PUBLISHING, PublishingTask.class);
            labelToSubtype.put(FeedItem.Type.FEED_MULTI_POST, Post.Multi.class);
            labelToSubtype.put(FeedItem.Type.FEED_VIDEO_POST, Post.Video.class);
            labelToSubtype.put(FeedItem.Type.FEED_GIF_POST, Post.Gif.class);
            labelToSubtype.put(FeedItem.Type.FEED_POST_BIG_MULTI, Post.BigMulti.class);
            labelToSubtype.put(FeedItem.Type.FEED_POST_BIG_VIDEO, Post.BigVideo.class);
            labelToSubtype.put(FeedItem.Type.FEED_POST_BIG_GIF, Post.BigGif.class);
            labelToSubtype.put(FeedItem.Type.FEED_POST_LIST_MULTI, Post.ListMulti.class);
            labelToSubtype.put(FeedItem.Type.FEED_POST_LIST_VIDEO, Post.ListVideo.class);
            labelToSubtype.put(FeedItem.Type.FEED_POST_LIST_GIF, Post.ListGif.class);
            labelToSubtype.put(FeedItem.Type.FEED_TAG, Tag.class);
            labelToSubtype.put(FeedItem.Type.FEED_SUGGEST, FeaturedTag.class);
            labelToSubtype.put(FeedItem.Type.POST_GIF, PostItem.Gif.class);
            labelToSubtype.put(FeedItem.Type.POST_VIDEO, PostItem.Video.class);
            labelToSubtype.put(FeedItem.Type.POST_POST_INFO, PostCountInfo.class);
            labelToSubtype.put(FeedItem.Type.POST_COMMENT, Comment.class);
            labelToSubtype.put(FeedItem.Type.POST_REPLY, Reply.class);
            labelToSubtype.put(FeedItem.Type.FEED_USER, User.class);
            labelToSubtype.put(FeedItem.Type.FEED_USER_BOARD_MASTER, User.BoardMaster.class);
            labelToSubtype.put(FeedItem.Type.FEED_USER_BOARD_SLAVE, User.BoardSlave.class);
            labelToSubtype.put(FeedItem.Type.FEED_USER_COMMENT, UserComment.class);
            labelToSubtype.put(FeedItem.Type.FEED_POST_SIMPLE, PostSimple.class);
            labelToSubtype.put(FeedItem.Type.FEED_MOST_VIRAL_BOARDS, NotificationMostViralBoard.class);
            labelToSubtype.put(FeedItem.Type.FEED_MOST_VIRAL_USERS, NotificationMostViralUser.class);
            labelToSubtype.put(FeedItem.Type.POST_EMOTION_META, EmotionMeta.class);
            labelToSubtype.put(FeedItem.Type.POST_EMOTION, Emotion.class);
            labelToSubtype.put(FeedItem.Type.FEED_MESSAGE_SINGLE, Notification.Single.class);
            labelToSubtype.put(FeedItem.Type.FEED_DOWNLOAD, DownloadStatus.class);
            labelToSubtype.put(FeedItem.Type.OBJ_USER_SETTING, NotificationReceiveSetting.class);
            labelToSubtype.put(FeedItem.Type.FEED_HOST_CONFIG, HostConfig.class);
            labelToSubtype.put(FeedItem.Type.USER_PERMISSION_POST_CREATE, UserPostPermissionCreate.class);
            labelToSubtype.put(FeedItem.Type.USER_PERMISSION_POST_ITEM_COUNT, UserPostPermissionItemCount.class);
            labelToSubtype.put(FeedItem.Type.USER_PERMISSION_POST_ITEM_DURATION, UserPostPermissionItemDuration.class);
            labelToSubtype.put(FeedItem.Type.USER_PERMISSION_POST_ITEM_SIZE, UserPostPermissionItemSize.class);
            labelToSubtype.put(FeedItem.Type.USER_PERMISSION_POST_TAG_SIZE, UserPostPermissionItemTagSize.class);
            labelToSubtype.put(FeedItem.Type.USER_PERMISSION_POST_TAG_CREATE, UserPostPermissionTagCreate.class);
            labelToSubtype.put(FeedItem.Type.SERVER_CONFIG_SHARE_WHITE_LIST, ServerConfig.class);
            labelToSubtype.put(FeedItem.Type.FEED_RANK_USER, RankUser.class);
            labelToSubtype.put(FeedItem.Type.FEED_MESSAGE_COLLECTION, Notification.Multi.class);
            labelToSubtype.put(FeedItem.Type.SYS_EDIT_LABEL, EditableLable.class);
            // for recommend content type
            labelToSubtype.put(FeedItem.Type.FEED_RECOMMEND, Recommend.class);
            labelToSubtype.put(FeedItem.Type.FEED_RECOMMEND_YOU_MAY_MISSED, Recommend.class);
            labelToSubtype.put(FeedItem.Type.FEED_RECOMMEND_STAGGERED, Recommend.class);
            labelToSubtype.put(FeedItem.Type.FEED_RECOMMEND_COUNTED, Recommend.class);
            labelToSubtype.put(FeedItem.Type.FEED_BOARD_ANNOUNCEMENT, BoardAnnouncement.class);
            labelToSubtype.put(FeedItem.Type.SYS_JUMPER, RecommendDataSubType.class);
            labelToSubtype.put(FeedItem.Type.SYS_API_ERROR, ApiError.class);
            labelToSubtype.put(FeedItem.Type.FEED_RECOMMEND_BOARD_DESC, BoardDesc.class);
            labelToSubtype.put(FeedItem.Type.FEED_RECOMMEND_TAG_DESC, TagDesc.class);
            labelToSubtype.put(FeedItem.Type.FEED_RELATED_HEAD_USER, User.class);
            labelToSubtype.put(FeedItem.Type.FEED_RELATED_HEAD_TAG, Tag.class);
            labelToSubtype.put(FeedItem.Type.FEED_RELATED_HEAD_BOARD, Board.class);

            // The same table is used by two adapter factories. One handles FeedItemData wrappers
            // with their type, id and model fields. The other handles bare FeedItem values keyed
            // by "type". Nested fields declared as FeedItem or FeedItemData, such as Group.items
            // or Recommend.items, are therefore also resolved to subclasses.
            gson = new GsonBuilder()
                    .registerTypeAdapterFactory(FeedItemDataRuntimeTypeAdapterFactory.of(FeedItemData.class, "type", "id", "model").registerSubtypeMap(labelToSubtype))
                    .registerTypeAdapterFactory(FeedItemRuntimeTypeAdapterFactory.of(FeedItem.class, "type").registerSubtypeMap(labelToSubtype))
                    .create();
        }



        /**
         * Returns a raw JsonFeedItemCreator, so callers get no generic type checking on T.
         */
        public static JsonFeedItemCreator getInstance() {
            if (sInstance == null) {
                sInstance = new JsonFeedItemCreator();
            }
            return sInstance;
        }

        /**
         * Parses as FeedItem and lets the adapter choose the subclass. The cast to T is unchecked,
         * so if T does not match, the error appears where the result is used. Gson returns null
         * for a null string.
         */
        public T obtainContentModel(String json) {
            return (T) gson.fromJson(json, FeedItem.class);
        }

        @Override
        public FeedItemData<T> obtainModel(int type, ReactObject object) {
            String id = object.getString("id");
            // Here "model" must be a JSON string, unlike SimpleCreator, which takes any Dynamic.
            String jsonString = object.getString("model");
            T t = obtainContentModel(jsonString);
            // Uses the type argument rather than reading the object again.
            return new FeedItemData<>(type, id, t);
        }

        @Override
        public WritableMap obtainRequestModel(FeedItemData<T> itemData) {
            WritableMap ret = new WritableNativeMap();
            ret.putInt("type", itemData.getType());
            ret.putString("id", itemData.getId());
            // The model is serialized back to a JSON string, so "model" goes out in the same form
            // it came in.
            ret.putString("model", gson.toJson(itemData.getModel()));
            return ret;
        }
    }
}
