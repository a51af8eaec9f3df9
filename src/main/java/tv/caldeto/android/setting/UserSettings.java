/*
 * Stores per-user app settings in one private SharedPreferences file named "setting" and exposes
 * them as static save/get pairs, all of which reach a single lazily created instance. Every write
 * goes through the private put helpers, which stage a value on one shared Editor and commit it at
 * once. Reads pass a default that stands for the never-saved case. Push bookkeeping keeps two
 * NotificationPush lists as Gson JSON strings and a capped history of ids joined with '&', and the
 * read-modify-write updates of these run in class-synchronized methods. Changing the upload
 * network also forwards the new value to the video-post JS module.
 */
package tv.caldeto.android.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.SCLog;
import tv.caldeto.android.model.NotificationPush;
import tv.caldeto.android.react.js.VideoPostManagerModule;

public class UserSettings {
    private static final String TAG = "UserSettings";
    /**
     * These are the values stored under UPLOAD_NETWORK, and getUploadNetwork falls back to
     * WIFI_ONLY when nothing has been saved.
     */
    public static final int UPLOAD_NETWORK_WIFI_ONLY = 0;
    public static final int UPLOAD_NETWORK_ANY_NETWORK = 1;

    public static String UPLOAD_NETWORK = "upload_network";
    public static final String FIRST_START_APP = "first_start_app";
    public static final String FIRST_ENTER_USERSUBMMITED = "first_enter_usersubmmited";
    public static final String BOARD_VIEW_STYLE = "board_view_style";
    private static String IS_FIRST_LIKE = "is_first_like";
    private static String IS_FIRST_DISLIKE = "is_first_dislike";
    private static String IS_DEFAULT_STYLE = "is_default_style";
    private static String SHARE_WHITE_LIST = "share_white_list";
    /**
     * Holds the handled push ids as one string joined with '&', kept in insertion order, rather
     * than as a string set.
     */
    private static String PUSH_IDS_LIST = "push_ids_list";
    /**
     * Both push-list keys hold a Gson JSON array of NotificationPush, which is read and written
     * only through getPushList and savePushList.
     */
    private static String PUSH_ALIVE_LIST = "push_alive_list";
    private static String PUSH_SHOW_TIME = "push_show_time";
    private static String REQUEST_NATIVE_PUSH_TIME = "request_native_push_time";
    private static String NATIVE_PUSHES_LIST = "native_pushes_list";

    /**
     * Set on the first call to getInstance and reused by every static helper afterwards.
     */
    private static UserSettings sInstance;

    public static final String LAST_REFRESH_FRIENDS_TIME = "last_refresh_friends_time";
    public static final String LAST_REFRESH_FRIENDS_STATUS_TIME = "last_refresh_friends_status_time";
    private SharedPreferences mUserSettingPreferences;
    /**
     * One Editor is shared by all writes, and each put helper stages a single value on it and
     * commits straight away, so no change is left pending between calls.
     */
    private SharedPreferences.Editor mEditor;

    public static final String PLAY_CONTROL_VIDEO_AUTOPLAY = "video_autoplay";
    public static final String PLAY_CONTROL_GIF_AUTOPLAY = "gif_autoplay";
    public static final String PLAY_CONTROL_AUTO_NEXT = "auto_next";
    private static String OVERLAY_OTHER_APP_PERMISSION = "over_other_app_permission";
    public static final String NOTIFICATION_TODAY_ON_6CHAN = "today_on_6chan";
    public static final String NOTIFICATION_MOST_VIRAL = "most_viral";
    public static final String NOTIFICATION_COMMENT = "comment";
    public static final String NOTIFICATION_REPLY = "reply";
    public static final String NOTIFICATION_POINT_CHANGE = "point_change";
    public static final String NOTIFICATION_NEW_FRIEND = "new_friend";
    public static final String NOTIFICATION_NEW_POST = "new_post";
    public static final String NOTIFICATION_FOLLOW = "follow";
    public static final String FCM_TOKEN = "fcm_token";

    public static final String UTM_CAMPAIGN = "utm_campaign";
    public static final String UTM_SOURCE = "utm_source";
    public static final String UTM_MEDIUM = "utm_medium";
    public static final String UTM_CONTENT = "utm_content";
    public static final String UTM_TERM = "utm_term";
    public final static String STAY_SHOWING_TIME = "stay_showing_time";
    public final static String STAY_SHOWING_TS = "stay_showing_ts";

    private UserSettings() {
        mUserSettingPreferences = AppContext.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        mEditor = mUserSettingPreferences.edit();
    }

    /**
     * Lazily builds the single instance. Every static helper calls this on each access instead of
     * holding a reference.
     */
    private static UserSettings getInstance() {
        if (sInstance == null) {
            sInstance = new UserSettings();
        }
        return sInstance;
    }

    public static void saveUploadNetwork(int uploadNetwork) {
        // The value is stored first, so it stays saved even if building or sending the JSON below
        // fails.
        UserSettings.putInt(UserSettings.UPLOAD_NETWORK, uploadNetwork);
        VideoPostManagerModule managerModule = AppContext.getInstance().getJSModule(VideoPostManagerModule.class);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("upload_network", uploadNetwork);
            // Passes a JSON string such as {"upload_network":1} to the module's configure method.
            // A JSONException is only printed, and the saved preference is left as is.
            managerModule.configure(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setShownPostNotice() {
        // Storing false marks the notice as shown. isShowPostNotice defaults to true, so the
        // notice shows until this is called once.
        UserSettings.putBoolean(FIRST_START_APP, false);
    }

    public static boolean isShowPostNotice() {
        return getBoolean(FIRST_START_APP, true);
    }

    public static void setShowUserSubmittedNotice() {
        // Same pattern as the post notice: false records that the notice was shown, and the getter
        // defaults to true.
        UserSettings.putBoolean(FIRST_ENTER_USERSUBMMITED, false);
    }

    public static boolean isShowUserSubmittedNotice() {
        return getBoolean(FIRST_ENTER_USERSUBMMITED, true);
    }

    public static int getUploadNetwork() {
        return getInt(UPLOAD_NETWORK, UPLOAD_NETWORK_WIFI_ONLY);
    }

    public static void savePlayControlVideoAutoPlay(int playControlVideoAutoPlay) {
        putInt(PLAY_CONTROL_VIDEO_AUTOPLAY, playControlVideoAutoPlay);
    }

    public static int getPlayControlVideoAutoPlay() {
        // Defaults to 1 when never saved, and the GIF autoplay and every notification toggle below
        // use the same default of 1.
        return getInt(PLAY_CONTROL_VIDEO_AUTOPLAY, 1);
    }

    public static void savePlayControlGifAutoPlay(int playControlGifAutoPlay) {
        putInt(PLAY_CONTROL_GIF_AUTOPLAY, playControlGifAutoPlay);
    }

    public static int getPlayControlGifAutoPlay() {
        return getInt(PLAY_CONTROL_GIF_AUTOPLAY, 1);
    }

    public static int getOverlayPermissionRequestTimes() {
        // A count that starts at 0. It is only replaced whole by
        // saveOverlayPermissionRequestTimes, and nothing here increments it.
        return UserSettings.getInt(UserSettings.OVERLAY_OTHER_APP_PERMISSION, 0);
    }

    public static void saveOverlayPermissionRequestTimes(int val) {
        UserSettings.putInt(UserSettings.OVERLAY_OTHER_APP_PERMISSION, val);
    }

    public static void savePlayControlAutoNext(boolean playControlAutoNext) {
        putBoolean(PLAY_CONTROL_AUTO_NEXT, playControlAutoNext);
    }

    public static boolean getPlayControlAutoNext() {
        // Defaults to true, so auto-next is on until false is saved.
        return getBoolean(PLAY_CONTROL_AUTO_NEXT, true);
    }

    public static void saveNotificationPermission_todayOn6CHAN(int val) {
        putInt(NOTIFICATION_TODAY_ON_6CHAN, val);
    }

    public static int getNotificationPermission_todayOn6CHAN() {
        return getInt(NOTIFICATION_TODAY_ON_6CHAN, 1);
    }

    public static void saveNotificationPermission_mostViral(int val) {
        putInt(NOTIFICATION_MOST_VIRAL, val);
    }

    public static int getNotificationPermission_mostViral() {
        return getInt(NOTIFICATION_MOST_VIRAL, 1);
    }

    public static void saveNotificationPermission_comment(int val) {
        putInt(NOTIFICATION_COMMENT, val);
    }

    public static int getNotificationPermission_comment() {
        return getInt(NOTIFICATION_COMMENT, 1);
    }

    public static void saveNotificationPermission_reply(int val) {
        putInt(NOTIFICATION_REPLY, val);
    }

    public static int getNotificationPermission_reply() {
        return getInt(NOTIFICATION_REPLY, 1);
    }

    public static void saveNotificationPermission_pointChange(int val) {
        putInt(NOTIFICATION_POINT_CHANGE, val);
    }

    public static int getNotificationPermission_pointChange() {
        return getInt(NOTIFICATION_POINT_CHANGE, 1);
    }

    public static void saveNotificationPermission_newFriend(int val) {
        putInt(NOTIFICATION_NEW_FRIEND, val);
    }

    public static int getNotificationPermission_newFriend() {
        return getInt(NOTIFICATION_NEW_FRIEND, 1);
    }

    public static void saveNotificationPermission_newPost(int val) {
        putInt(NOTIFICATION_NEW_POST, val);
    }

    public static int getNotificationPermission_newPost() {
        return getInt(NOTIFICATION_NEW_POST, 1);
    }

    public static void saveNotificationPermission_follow(int val) {
        putInt(NOTIFICATION_FOLLOW, val);
    }

    public static int getNotificationPermission_follow() {
        return getInt(NOTIFICATION_FOLLOW, 1);
    }

    public static void saveLastRefreshFriendsTime(long lastRefreshFriendsTime) {
        UserSettings.putLong(LAST_REFRESH_FRIENDS_TIME, lastRefreshFriendsTime);
    }

    public static long getLastRefreshFriendsTime() {
        // Returns 0 when no refresh time has been recorded, and the friends-status time below
        // behaves the same way.
        return getLong(LAST_REFRESH_FRIENDS_TIME, 0);
    }

    public static void saveLastRefreshFriendsStatusTime(long lastRefreshFriendsStatus) {
        UserSettings.putLong(LAST_REFRESH_FRIENDS_STATUS_TIME, lastRefreshFriendsStatus);
    }

    public static long getLastRefreshFriendsStatusTime() {
        return getLong(LAST_REFRESH_FRIENDS_STATUS_TIME, 0);
    }

    public static void saveShareWhiteList(Set<String> shareWhiteList) {
        UserSettings.putStringSet(SHARE_WHITE_LIST, shareWhiteList);
    }

    public static Set<String> getShareWhiteList() {
        // When the key is absent, a new empty HashSet is returned.
        return getStringSet(SHARE_WHITE_LIST, new HashSet<String>());
    }

    public static void saveBoardViewStyle(String style) {
        UserSettings.putString(BOARD_VIEW_STYLE, style);
    }

    public static String getBoardViewStyle() {
        // Defaults to "gallery" when no style has been saved.
        return getString(BOARD_VIEW_STYLE, "gallery");
    }

    public static void saveRequestNativePushTime(long time) {
        UserSettings.putLong(REQUEST_NATIVE_PUSH_TIME, time);
    }

    public static long getRequestNativePushTime() {
        return getLong(REQUEST_NATIVE_PUSH_TIME, 0);
    }

    public static void saveNativePushes(List<NotificationPush> pushes) {
        // A null or empty list is ignored and leaves the previously stored native pushes in place,
        // whereas savePushList would blank the key.
        if (pushes == null || pushes.size() == 0)
            return;
        UserSettings.savePushList(NATIVE_PUSHES_LIST, pushes);
    }

    public static List<NotificationPush> getNativePushes() {
        return UserSettings.getPushList(NATIVE_PUSHES_LIST);
    }

    public static void savePushShowTime(long time) {
        UserSettings.putLong(PUSH_SHOW_TIME, time);
    }

    public static long getPushShowTime() {
        return getLong(PUSH_SHOW_TIME, 0L);
    }

    /**
     * Locks on the class so that its read, filter and write-back do not interleave with the other
     * synchronized push methods.
     */
    public synchronized static void deleteAlivePush(String pushId) {
        SCLog.d(TAG, "deleteAlivePush push id = " + pushId);
        List<NotificationPush> pushList = UserSettings.getPushList(PUSH_ALIVE_LIST);
        Iterator<NotificationPush> it = pushList.iterator();
        while (it.hasNext()) {
            NotificationPush push = it.next();
            // Removes every entry carrying this id, not just the first. Each stored push must have
            // a non-null id, or equals throws here.
            if (push.getId().equals(pushId)) {
                it.remove();
            }
        }
        // Writes the list back even when nothing matched. If the list ends up empty, savePushList
        // stores null, and later reads return an empty list.
        savePushList(PUSH_ALIVE_LIST, pushList);
    }

    public synchronized static void saveAlivePush(NotificationPush push) {
        SCLog.d(TAG, "saveAlivePush push id = " + push.getId());
        List<NotificationPush> pushList = UserSettings.getPushList(PUSH_ALIVE_LIST);
        // Duplicate check by id: with [a, b] stored, saving b returns early without writing, while
        // saving c stores [a, b, c].
        for (NotificationPush item : pushList) {
            if (item.getId().equals(push.getId())) {
                return;
            }
        }
        pushList.add(push);
        savePushList(PUSH_ALIVE_LIST, pushList);
    }

    public static List<NotificationPush> getAlivePushes() {
        return UserSettings.getPushList(PUSH_ALIVE_LIST);
    }

    public static void clearAlivePushes() {
        // Removes the key outright, so getAlivePushes then returns an empty list.
        UserSettings.getInstance().mEditor.remove(PUSH_ALIVE_LIST).commit();
    }

    public static List<String> getHandledPushIdsList() {
        String ids = getString(PUSH_IDS_LIST, null);
        // The ids are split on '&', so "p1&p2" gives [p1, p2], and an id that itself contains '&'
        // comes back as two entries. Copying into an ArrayList makes the result growable, since
        // the list from Arrays.asList has a fixed size.
        return TextUtils.isEmpty(ids) ? new ArrayList<String>(): new ArrayList<>(Arrays.asList(ids.split("&")));
    }

    public synchronized static void saveHandledPushId(String pushId) {
        SCLog.d(TAG, "saveHandledPushId push id = " + pushId);
        List<String> pushList = getHandledPushIdsList();
        // There is no duplicate check, so the same id can be appended twice.
        pushList.add(pushId);
        // Keeps the newest 20. With 20 stored, adding a 21st gives a size of 21, so index 0, the
        // oldest, is dropped and 20 remain.
        if (pushList.size() > 20) {
            pushList.remove(0);
        }
        // Joins the ids back into a single '&'-separated string, the format getHandledPushIdsList
        // expects.
        UserSettings.putString(PUSH_IDS_LIST, TextUtils.join("&", pushList));
    }

    public static void saveFcmToken(String token) {
        UserSettings.putString(FCM_TOKEN, token);
    }

    public static void clearFcmToken() {
        // Removes the key, so getFcmToken returns null afterwards.
        UserSettings.getInstance().mEditor.remove(FCM_TOKEN).commit();
    }

    public static String getFcmToken() {
        return getString(FCM_TOKEN, null);
    }

    public static boolean isFirstLike() {
        // Defaults to true until putFirstLike stores false, and the dislike flag follows the same
        // pattern.
        return UserSettings.getBoolean(IS_FIRST_LIKE, true);
    }

    public static void putFirstLike() {
        UserSettings.putBoolean(IS_FIRST_LIKE, false);
    }

    public static boolean isFirstDislike() {
        return UserSettings.getBoolean(IS_FIRST_DISLIKE, true);
    }

    public static void putFirstDislike() {
        UserSettings.putBoolean(IS_FIRST_DISLIKE, false);
    }

    public static boolean isDefaultStyle() {
        // Defaults to true when no style choice has been saved.
        return UserSettings.getBoolean(IS_DEFAULT_STYLE, true);
    }

    public static void putDefaultStyle(boolean isDefaultStyle) {
        UserSettings.putBoolean(IS_DEFAULT_STYLE, isDefaultStyle);
    }

    public static void putUtmSource(String utmSource) {
        UserSettings.putString(UTM_SOURCE, utmSource);
    }

    public static void putUtmMedium(String utmMedium) {
        UserSettings.putString(UTM_MEDIUM, utmMedium);
    }

    public static void putUtmCampaign(String utmCampaign) {
        UserSettings.putString(UTM_CAMPAIGN, utmCampaign);
    }

    public static void putUtmContent(String utmContent) {
        UserSettings.putString(UTM_CONTENT, utmContent);
    }

    public static void putUtmTerm(String utmTerm) {
        UserSettings.putString(UTM_TERM, utmTerm);
    }

    public static String getUtmSource() {
        // Each UTM getter returns null when that parameter has never been stored.
        return UserSettings.getString(UTM_SOURCE, null);
    }

    public static String getUtmMedium() {
        return UserSettings.getString(UTM_MEDIUM, null);
    }

    public static String getUtmCampaign() {
        return UserSettings.getString(UTM_CAMPAIGN, null);
    }

    public static String getUtmContent() {
        return UserSettings.getString(UTM_CONTENT, null);
    }

    public static String getUtmTerm() {
        return UserSettings.getString(UTM_TERM, null);
    }

    private static void putString(String key, String value) {
        // getInstance returns the same object both times, so this commit writes the value just
        // staged. commit writes synchronously, and its boolean result is ignored here and in the
        // other put helpers.
        UserSettings.getInstance().mEditor.putString(key, value);
        UserSettings.getInstance().mEditor.commit();
    }

    private static String getString(String key, String def) {
        return UserSettings.getInstance().mUserSettingPreferences.getString(key, def);
    }

    private static void putInt(String key, int value) {
        UserSettings.getInstance().mEditor.putInt(key, value);
        UserSettings.getInstance().mEditor.commit();
    }

    private static int getInt(String key, int def) {
        return UserSettings.getInstance().mUserSettingPreferences.getInt(key, def);
    }

    private static void putBoolean(String key, boolean value) {
        UserSettings.getInstance().mEditor.putBoolean(key, value);
        UserSettings.getInstance().mEditor.commit();
    }

    private static boolean getBoolean(String key, boolean def) {
        return UserSettings.getInstance().mUserSettingPreferences.getBoolean(key, def);
    }

    private static void putFloat(String key, float value) {
        UserSettings.getInstance().mEditor.putFloat(key, value);
        UserSettings.getInstance().mEditor.commit();
    }

    private static float getFloat(String key, float def) {
        return UserSettings.getInstance().mUserSettingPreferences.getFloat(key, def);
    }

    private static void putLong(String key, long value) {
        UserSettings.getInstance().mEditor.putLong(key, value);
        UserSettings.getInstance().mEditor.commit();
    }

    private static long getLong(String key, long def) {
        return UserSettings.getInstance().mUserSettingPreferences.getLong(key, def);
    }

    private static void putStringSet(String key, Set<String> value) {
        // Stages and commits in one chained call, the same write as the other helpers.
        UserSettings.getInstance().mEditor.putStringSet(key, value).commit();
    }

    private static Set<String> getStringSet(String key, Set<String> def) {
        return UserSettings.getInstance().mUserSettingPreferences.getStringSet(key, def);
    }

    public static void savePushList(String key, List<NotificationPush> dataList) {
        // A non-empty list is stored as one JSON array string.
        if (null != dataList && dataList.size() > 0) {
            Gson gson = new Gson();
            //转换成json数据再保存
            String strJson = gson.toJson(dataList);
            UserSettings.getInstance().mEditor.putString(key, strJson);
            UserSettings.getInstance().mEditor.commit();
        } else {
            // Putting null removes the key, so a later getString yields its null default and
            // getPushList returns an empty list.
            UserSettings.getInstance().mEditor.putString(key, null);
            UserSettings.getInstance().mEditor.commit();
        }
    }

    public static List<NotificationPush> getPushList(String key) {
        List<NotificationPush> dataList = new ArrayList<NotificationPush>();
        // Resolves to the private static getString helper, which returns null for a missing key.
        String strJson = UserSettings.getInstance().getString(key, null);
        if (null == strJson) {
            return dataList;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<NotificationPush> type, which a
        // plain List.class would lose to erasure. Malformed JSON makes Gson throw instead of
        // returning the empty list.
        dataList = gson.fromJson(
                strJson, new TypeToken<List<NotificationPush>>() {
                }.getType());
        return dataList;

    }
}
