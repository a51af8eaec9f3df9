/*
 * Collects analytics events and sends each one both to the JS StatisticsModule and to Firebase
 * Analytics. onEvent and onForceEvent tag the caller's Bundle with its event name and queue it on
 * a single background thread, so events are handled one at a time in the order queued. The worker
 * converts the bundle to a bridge map for JS, then strips the name key and hands the rest to
 * onFireBaseEvent, which adds user and device ids before logging. API error events from
 * EventsModule skip JS and go straight to Firebase.
 */
package tv.caldeto.android.react;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Set;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.SCLog;
import tv.caldeto.android.model.ApiError;
import tv.caldeto.android.react.java.EventsModule;
import tv.caldeto.android.react.js.StatisticsModule;

public class StatisticsManager {

    private static final String TAG = "StatisticsManager";

    /**
     * Bundle key that carries the event name to the worker. It appears in the map JS receives but
     * is removed before Firebase logging.
     */
    public static final String KEY_EVENT_TYPE = "event_type";
    /**
     * Message.what value for queued events; it is the only case the worker handles.
     */
    public static final int EVENT = 0;
    private static StatisticsManager instance = null;

    public static final String EVENT_TYPE_ON_IMPRESSION = "impression";
    public static final String EVENT_TYPE_OPEN_PAGE = "open_page";
    public static final String EVENT_TYPE_VOTE_UP = "vote_up";
    public static final String EVENT_TYPE_VOTE_DOWN = "vote_down";
    public static final String EVENT_TYPE_COMMENT = "comment";
    public static final String EVENT_TYPE_SHARE = "share";
    public static final String EVENT_TYPE_FAVORITE = "favorite";
    public static final String EVENT_TYPE_UN_FAVORITE = "un_favorite";
    public static final String EVENT_TYPE_STAY = "stay";
    public static final String EVENT_LOGIN_CLICK = "login_click";
    public static final String EVENT_TYPE_PUBLISH_POST_SOURCE = "publish_post_source";

    public static final String EVENT_TYPE_UPLOAD = "upload";
    public static final String EVENT_TYPE_DOWNLOAD = "download";
    public static final String EVENT_TYPE_CLICK = "click";

    public static final String EVENT_TYPE_VIDEO_PLAY = "play";
    public static final String EVENT_TYPE_VIDEO_PAUSE = "pause";
    public static final String EVENT_TYPE_VIDEO_DRAG = "drag";
    public static final String EVENT_TYPE_VIDEO_FULLSCREEN = "full_screen";
    public static final String EVENT_HOME_BACK_LAST = "back_last";
    public static final String EVENT_HOME_BACK_TOP = "back_top";
    public static final String EVENT_HOME_AUTO_REFRESH = "auto_refresh";
    public static final String EVENT_HOME_REFRESH = "refresh";
    public static final String EVENT_HOME_CLICK_POPUP_REFRESH = "click_popup_refresh";
    public static final String EVENT_PERMISSION_DENIED = "permission_denied";
    public static final String EVENT_ACTIVE = "active";
    public static final String EVENT_SERVER_ACTIVE = "server_active";

    public static final String EVENT_TYPE_API_ERROR = "api_error";

    /* Push & Notification */
    public static final String EVENT_PUSH_SHOW = "push_show";
    public static final String EVENT_PUSH_ARRIVE = "push_arrive";
    public static final String EVENT_PUSH_CLICK = "push_click";
    public static final String EVENT_PUSH_REMOVE = "push_remove";
    public static final String EVENT_PUSH_SHOW_IMAGE = "push_show_image";
    public static final String EVENT_PUSH_PENDING_INTENT_ERROR = "push_pending_intent_error";

    /* Firebase */
    private static final String EVENT_DATA_USER_ID = "user_id";
    private static final String EVENT_DATA_DEVICE_ID = "device_id";

    /**
     * Read once, when the class loads, through the application context.
     */
    private static final String DEVICE_ID = Settings.System.getString(AppContext.getInstance().getContentResolver(),
            Settings.Secure.ANDROID_ID);

    Handler handler;

    /**
     * Forwards each ApiError's bundle to Firebase as "api_error", bypassing the worker queue and
     * the JS side.
     */
    private EventsModule.EventListener mApiErrorHandler
        = new EventsModule.EventListener<ApiError>() {

        @Override
        public void onEvent(String s, ApiError data) {
            Bundle eventData = data.getEventBundle();
            onFireBaseEvent(EVENT_TYPE_API_ERROR, eventData);
        }
    };

    private FirebaseAnalytics mFireBaseAnalytics = FirebaseAnalytics.getInstance(AppContext
            .getInstance());

    /**
     * Created lazily on first use. Construction registers the API error listener and starts the
     * worker thread, so the first call performs that setup.
     */
    public static StatisticsManager getInstance() {
        if(instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    private StatisticsManager() {
        EventsModule.getInstance().registerEvent("API_ERROR", mApiErrorHandler);
        // A dedicated thread keeps bundle conversion, the JS call and Firebase logging off the
        // caller's thread.
        HandlerThread workThread = new HandlerThread("statistics");
        workThread.start();
        handler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case EVENT: {
                        Bundle data = (Bundle) msg.obj;
                        // Only Boolean, Integer, String and Long reach JS. Long is passed as a
                        // double, since JS numbers are doubles. Other types are left out of this map but
                        // still go to Firebase.
                        WritableMap writableMap = new WritableNativeMap();
                        Set<String> keys = data.keySet();
                        for (String key : keys) {
                            Object obj = data.get(key);
                            if (obj instanceof Boolean) {
                                writableMap.putBoolean(key, (Boolean) obj);
                            } else if (obj instanceof Integer) {
                                writableMap.putInt(key, (Integer) obj);
                            } else if (obj instanceof String) {
                                writableMap.putString(key, (String) obj);
                            } else if (obj instanceof Long) {
                                writableMap.putDouble(key, ((Long) obj).doubleValue());
                            }
                        }
                        // arg1 is 1 only for onForceEvent, and JS receives it as the second
                        // argument. The map still contains event_type because it is removed only
                        // afterwards.
                        AppContext.getInstance().getJSModule(StatisticsModule.class).onEvent
                                (writableMap, msg.arg1 == 1);
                        String eventName = data.getString(KEY_EVENT_TYPE);
                        // Removed so Firebase gets the name as the event key and not also as a
                        // parameter; this changes the Bundle the caller passed in.
                        data.remove(KEY_EVENT_TYPE);
                        onFireBaseEvent(eventName, data);
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * The caller's Bundle is not copied: event_type is written into it and the worker reads it
     * later, so callers should not change it after this call. A null Bundle becomes an empty one.
     */
    public void onEvent(String eventName, Bundle data) {
        SCLog.d(TAG, "onEvent type = " + eventName);
        if (data == null) {
            data = new Bundle();
        }
        data.putString(KEY_EVENT_TYPE, eventName);
        Message message = Message.obtain(handler, EVENT, data);
        message.sendToTarget();
    }

    public void onForceEvent(String eventName, Bundle data) {
        SCLog.d(TAG, "onForceEvent type = " + eventName);
        if (data == null) {
            data = new Bundle();
        }
        data.putString(KEY_EVENT_TYPE, eventName);
        // Same as onEvent except that arg1 is 1, which the worker passes to JS as the force flag.
        Message message = Message.obtain(handler, EVENT, 1, 0, data);
        message.sendToTarget();
    }

    public void onFireBaseEvent(String eventKey, Bundle data) {
        SCLog.d(TAG, "onFireBaseEvent type = " + eventKey);
        if (data == null) {
            data = new Bundle();
        }
        // Values the caller already supplied win. For example, a bundle with its own user_id keeps
        // it, and only device_id is filled in.
        if (!data.containsKey(EVENT_DATA_USER_ID)) {
            data.putString(EVENT_DATA_USER_ID, AppContext.getInstance().getLoginId());
        }
        if (!data.containsKey(EVENT_DATA_DEVICE_ID)) {
            data.putString(EVENT_DATA_DEVICE_ID, DEVICE_ID);
        }
        mFireBaseAnalytics.logEvent(eventKey, data);
    }
}
