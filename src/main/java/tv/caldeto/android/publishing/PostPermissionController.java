/*
 * Holds the signed-in user's posting limits, fetched from the JS UserPermissionsModule, and
 * answers the publishing screens' permission checks. init registers a LOGIN listener, and each
 * login calls requestPermission. requestPermission loads a FeedCollection through a
 * FeedItemFactory that maps the six permission item types to JSON models. On success the six model
 * fields are cleared and refilled by item type. Each getter reads one field and returns the
 * unrestricted answer (true or Integer.MAX_VALUE, with an empty warning) when that field is null,
 * so every check allows everything until the first response arrives.
 */
package tv.caldeto.android.publishing;

import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.User;
import tv.caldeto.android.model.userpostpermission.UserPostPermissionCreate;
import tv.caldeto.android.model.userpostpermission.UserPostPermissionItemCount;
import tv.caldeto.android.model.userpostpermission.UserPostPermissionItemDuration;
import tv.caldeto.android.model.userpostpermission.UserPostPermissionItemSize;
import tv.caldeto.android.model.userpostpermission.UserPostPermissionItemTagSize;
import tv.caldeto.android.model.userpostpermission.UserPostPermissionTagCreate;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.java.EventsModule;
import tv.caldeto.android.react.js.UserPermissionsModule;

/**
 * 从JS UserPermissionsModule获取的发帖权限,
 * 未获取到的权限按不限制处理, 每项权限都带有warning提示文本
 */
public class PostPermissionController {

    /**
     * Created lazily by getInstance; the login listener also goes through getInstance, so direct
     * callers and the event share one set of cached permissions.
     */
    private static PostPermissionController instance;

    /**
     * Replaced on every requestPermission call; the success callback reads its items from this
     * field rather than from the list it is handed.
     */
    private FeedCollection mDataCollection;

    /**
     * Each field holds the last model of its type from the latest successful response, or null
     * when that response had none; null means no restriction.
     */
    private UserPostPermissionTagCreate mUserPostPermissionTagCreate;
    private UserPostPermissionItemTagSize mUserPostPermissionItemTagSize;
    private UserPostPermissionItemDuration mUserPostPermissionItemDuration;
    private UserPostPermissionItemSize mUserPostPermissionItemSize;
    private UserPostPermissionCreate mUserPostPermissionCreate;
    private UserPostPermissionItemCount mUserPostPermissionItemCount;


    /**
     * Runs after the field initializers, so mFactory already exists here even though it is
     * declared further down. Every permission type gets the same JSON creator, which lets the
     * switch in requestPermission cast each returned model by its type.
     */
    private PostPermissionController() {
        mFactory.registerModel(FeedItem.Type.USER_PERMISSION_POST_CREATE, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mFactory.registerModel(FeedItem.Type.USER_PERMISSION_POST_TAG_CREATE, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mFactory.registerModel(FeedItem.Type.USER_PERMISSION_POST_TAG_SIZE, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mFactory.registerModel(FeedItem.Type.USER_PERMISSION_POST_ITEM_SIZE, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mFactory.registerModel(FeedItem.Type.USER_PERMISSION_POST_ITEM_DURATION, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mFactory.registerModel(FeedItem.Type.USER_PERMISSION_POST_ITEM_COUNT, FeedItemFactory.JsonFeedItemCreator.getInstance());
    }

    public static PostPermissionController getInstance() {
        if (instance == null) {
            instance = new PostPermissionController();
        }
        return instance;
    }

    /**
     * 注册监听登陆事件,登陆后请求权限
     */
    public void init() {
        // Reads the handler through the static instance field, so getInstance must already have
        // created the instance before init is called.
        EventsModule.getInstance().registerEvent("LOGIN", instance.mLoginHandler);
    }
    /**
     * The logged-in User payload is ignored; a login only triggers a fresh permission fetch.
     */
    private EventsModule.EventListener mLoginHandler = new EventsModule.EventListener<User>() {
        @Override
        public void onEvent(String key, User o) {
            getInstance().requestPermission();
        }
    };
    private FeedItemFactory mFactory = new FeedItemFactory();

    public void requestPermission() {
        // A fresh collection is built on each request. The permission fields are cleared when a
        // response arrives, so a permission missing from it falls back to the unrestricted
        // default.
        mDataCollection = new FeedCollection(AppContext.getInstance().getJSModule(UserPermissionsModule.class), null, mFactory);
        mDataCollection.refresh(null, new FeedCollection.RequestCallback() {
            @Override
            public void onSuccess(List<FeedItemData> feedItemDataList, int count) {
                mUserPostPermissionTagCreate = null;
                mUserPostPermissionItemTagSize = null;
                mUserPostPermissionItemDuration = null;
                mUserPostPermissionItemSize = null;
                mUserPostPermissionCreate = null;
                mUserPostPermissionItemCount = null;
                // Null entries are skipped and types outside the six cases match nothing and are
                // ignored. If two items share a type the later one wins: two TAG_SIZE items with
                // limits 5 then 3 leave a limit of 3.
                for (int i = 0; i < mDataCollection.size(); i++) {
                    FeedItemData item = mDataCollection.get(i);
                    if (item != null) {
                        Object model = item.getModel();
                        switch (mDataCollection.get(i).getType()) {
                            case FeedItem.Type.USER_PERMISSION_POST_TAG_CREATE:
                                mUserPostPermissionTagCreate = (UserPostPermissionTagCreate) model;
                                break;
                            case FeedItem.Type.USER_PERMISSION_POST_TAG_SIZE:
                                mUserPostPermissionItemTagSize = (UserPostPermissionItemTagSize) model;
                                break;
                            case FeedItem.Type.USER_PERMISSION_POST_ITEM_DURATION:
                                mUserPostPermissionItemDuration = (UserPostPermissionItemDuration) model;
                                break;
                            case FeedItem.Type.USER_PERMISSION_POST_ITEM_SIZE:
                                mUserPostPermissionItemSize = (UserPostPermissionItemSize) model;
                                break;
                            case FeedItem.Type.USER_PERMISSION_POST_CREATE:
                                mUserPostPermissionCreate = (UserPostPermissionCreate) model;
                                break;
                            case FeedItem.Type.USER_PERMISSION_POST_ITEM_COUNT:
                                mUserPostPermissionItemCount = (UserPostPermissionItemCount) model;
                                break;

                        }
                    }
                }
            }

            // The fields are only cleared in onSuccess, so after a failure the previous response's
            // values, or the unrestricted defaults if none arrived, stay in force.
            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                return false;
            }
        });
    }


    /**
     * 是否可加tag
     */
    public boolean canCreateTag() {
        // A missing entry allows tag creation; otherwise the model's enable flag decides.
        if (mUserPostPermissionTagCreate == null) {
            return true;
        }
        return mUserPostPermissionTagCreate.isEnable();
    }

    public String getCreateTagWarning() {
        // Returns an empty string when no entry arrived, otherwise the model's warning text; each
        // warning getter below follows the same pattern.
        if (mUserPostPermissionTagCreate == null) {
            return "";
        }
        return mUserPostPermissionTagCreate.getWarning();
    }

    /**
     * 返回可加tag的个数
     */
    public int canAddTagCount() {
        // Integer.MAX_VALUE stands for no limit, so a check such as tagCount < canAddTagCount()
        // passes for any real count, e.g. 3 < 2147483647.
        if (mUserPostPermissionItemTagSize == null) {
            return Integer.MAX_VALUE;
        }
        return mUserPostPermissionItemTagSize.getLimit();
    }

    public String getAddTagCountWarning() {
        if (mUserPostPermissionItemTagSize == null) {
            return "";
        } else {
            return mUserPostPermissionItemTagSize.getWarning();
        }
    }

    /**
     * 返回允许添加对media的长度
     */
    public int getItemDurationLimit() {
        // Same unlimited default as the tag count; the limit's unit comes from the model and is
        // not converted here.
        if (mUserPostPermissionItemDuration == null) {
            return Integer.MAX_VALUE;
        }
        return mUserPostPermissionItemDuration.getLimit();
    }

    public String getItemDurationWarning() {
        if (mUserPostPermissionItemDuration == null) {
            return "";
        }
        return mUserPostPermissionItemDuration.getWarning();
    }

    /**
     * 返回允许添加对media的大小
     */
    public int getItemSize() {
        if (mUserPostPermissionItemSize == null) {
            return Integer.MAX_VALUE;
        }
        return mUserPostPermissionItemSize.getLimit();
    }

    public String getItemSizeWarning() {
        if (mUserPostPermissionItemSize == null) {
            return "";
        }
        return mUserPostPermissionItemSize.getWarning();
    }


    /**
     * 是否可发帖
     */
    public boolean canCreatePost() {
        // Like canCreateTag, a missing entry permits posting, which also covers the time before
        // any response has arrived.
        if (mUserPostPermissionCreate == null) {
            return true;
        }
        return mUserPostPermissionCreate.isEnable();
    }

    public String getCreatePostWarning() {
        if (mUserPostPermissionCreate == null) {
            return "";
        }
        return mUserPostPermissionCreate.getWarning();
    }

    /**
     * 能够添加最大个数的item
     */
    public int getCanAddItemCount() {
        // Caps the number of items in one post and is unlimited when the entry is absent.
        if (mUserPostPermissionItemCount == null) {
            return Integer.MAX_VALUE;
        }
        return mUserPostPermissionItemCount.getLimit();
    }

    public String getItemCountWarning() {
        if (mUserPostPermissionItemCount == null) {
            return "";
        }
        return mUserPostPermissionItemCount.getWarning();
    }
}
