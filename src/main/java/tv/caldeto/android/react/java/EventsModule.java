/*
 * Relays named events from JS to native listeners registered by event name. JS calls onEvent with
 * a name and an optional JSON string, which is parsed into a FeedItem once. Each listener's
 * callback is then posted to the main thread. The listener map is shared between the bridge thread
 * and native callers, and every access to it synchronizes on the map itself. The constructor
 * stores the module in a static field, so getInstance returns null until the module has been
 * created.
 */
package tv.caldeto.android.react.java;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;

/**
 * Native 事件接口
 */
@ReactModule(name = "EventsCallback")
public class EventsModule extends ReactContextBaseJavaModule {
    public static final String TAG = "EventsCallback";

    /**
     * Holds the most recently constructed module. It is null before the bridge creates one.
     */
    static EventsModule sInstance;

    public static final String EVENT_LOGIN = "LOGIN";
    public static final String EVENT_LOGOUT = "LOGOUT";
    public static final String EVENT_DOWNLOAD = "DOWNLOAD";
    public static final String EVENT_UPLOAD = "UPLOAD";
    public static final String EVENT_API_ERROR = "API_ERROR";
    public static final String EVENT_COUNTRY_CHANGE = "COUNTRY_CHANGE";

    public interface EventListener<T> {
        void onEvent(final String eventName, final T t);
    }

    /**
     * Maps an event name to its listeners. The unregister paths drop a name once its list is
     * empty, so a present key has at least one listener.
     */
    Map<String, List<EventListener>> eventCallbackMap = new HashMap<String, List<EventListener>>();
    /**
     * Bound to the main looper, so listeners always run on the UI thread, whatever thread the
     * bridge calls from.
     */
    Handler mHandler;

    public EventsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        sInstance = this;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Called from JS. Names with no registered listener are dropped. A non-empty json is parsed
     * into a FeedItem, and nothing is delivered if parsing yields null. An empty json delivers
     * null.
     */
    @ReactMethod
    public void onEvent(final String eventName, final String json) {
        // The presence check releases the lock before JSON parsing, so a slow parse does not block
        // registration. The list is therefore looked up again under the lock, and the null check
        // covers a name removed in between.
        boolean hasListeners;
        synchronized (eventCallbackMap) {
            hasListeners = eventCallbackMap.containsKey(eventName);
        }
        if (hasListeners) {
            if (!TextUtils.isEmpty(json)) {
                // Parsing happens once per call, and the same FeedItem instance is handed to every
                // listener.
                final FeedItem model = FeedItemFactory.JsonFeedItemCreator.getInstance().obtainContentModel(json);
                if (model != null) {
                    synchronized (eventCallbackMap) {
                        if (eventCallbackMap.get(eventName) != null) {
                            for (final EventListener item : eventCallbackMap.get(eventName)) {
                                // Each listener gets its own posted Runnable. Because delivery is
                                // deferred, a listener removed after this loop still receives the
                                // call already queued.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        item.onEvent(eventName, model);
                                    }
                                });
                            }
                        }
                    }
                }
            } else {
                synchronized (eventCallbackMap) {
                    if (eventCallbackMap.get(eventName) != null) {
                        for (final EventListener item : eventCallbackMap.get(eventName)) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    item.onEvent(eventName, null);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    public static EventsModule getInstance() {
        return sInstance;
    }

    /**
     * Duplicates are skipped via List.contains, which uses equals. The first registration for a
     * name creates its list.
     */
    public void registerEvent(String name, EventListener<? extends FeedItem> listener) {
        synchronized (eventCallbackMap) {
            if (eventCallbackMap.containsKey(name)) {
                if (!eventCallbackMap.get(name).contains(listener)) {
                    eventCallbackMap.get(name).add(listener);
                }
            } else {
                List<EventListener> list = new ArrayList();
                list.add(listener);
                eventCallbackMap.put(name, list);
            }
        }
    }

    /**
     * Removes every listener for the name at once. Events with that name are then dropped by
     * onEvent.
     */
    public void unregisterEvent(String name) {
        synchronized (eventCallbackMap) {
            if (eventCallbackMap.containsKey(name)) {
                eventCallbackMap.remove(name);
            }
        }
    }

    /**
     * Removes one listener. When the list becomes empty the key is dropped as well, so onEvent's
     * containsKey check stays accurate.
     */
    public void unregisterEvent(String name, EventListener<? extends FeedItem> listener) {
        synchronized (eventCallbackMap) {
            if (eventCallbackMap.containsKey(name)) {
                eventCallbackMap.get(name).remove(listener);
                if (eventCallbackMap.get(name).size() == 0) {
                    eventCallbackMap.remove(name);
                }
            }
        }
    }
}
