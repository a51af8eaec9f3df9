/*
 * Holds native work until JS reports that it has initialised. Callbacks added earlier wait in a
 * static list. When noticeInitialized arrives, each one is given the "id" from JS and posted to
 * the main thread, and the list is cleared. Callbacks added after that are posted immediately with
 * the stored id. The static list doubles as the lock for the list, the init flag and the id.
 */
package tv.caldeto.android.react.java;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import java.util.ArrayList;
import java.util.List;

/**
 * native 初始化接口
 */
@ReactModule(name = "InitCallback")
public class InitModule extends ReactContextBaseJavaModule {

    public static final String TAG = "InitCallback";
    /**
     * Pending callbacks. The list is emptied when JS signals initialisation, so each queued
     * callback is posted once.
     */
    private static List<InitializedCallback> sinitializedCallbacks = new ArrayList<>();


    private static InitModule sInstance;

    private Handler handler;

    /**
     * Set on the first noticeInitialized and never reset, so later calls still post and clear the
     * list but cannot reopen the queue.
     */
    private boolean init = false;

    private String id;

    public InitModule(ReactApplicationContext reactContext) {
        super(reactContext);
        sInstance = this;

        handler = new Handler(Looper.getMainLooper());
    }

    @ReactMethod
    public void noticeInitialized(ReadableMap readableMap) {
        synchronized (sinitializedCallbacks) {
            // Without an "id" key, setId is not called, so the queued callbacks keep whatever id
            // they already had, and the stored id stays unchanged.
            if (readableMap != null && readableMap.hasKey("id")) {
                id = readableMap.getString("id");
                for (InitializedCallback item : sinitializedCallbacks) {
                    item.setId(id);
                    handler.post(item);
                }
            } else {
                for (InitializedCallback item : sinitializedCallbacks) {
                    handler.post(item);
                }
            }
            sinitializedCallbacks.clear();
            init = true;
        }
    }

    public static void addInitializedCallback(InitializedCallback callback) {
        synchronized (sinitializedCallbacks) {
            // While no module exists or JS has not signalled yet, the callback is queued.
            // Otherwise it is posted at once with the last id received.
            if (sInstance != null && sInstance.init) {
                callback.setId(sInstance.id);
                sInstance.handler.post(callback);
            } else {
                sinitializedCallbacks.add(callback);
            }
        }
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Implemented as a Runnable so it can go straight onto the main-thread Handler. run passes the
     * id set beforehand to initialized.
     */
    public static abstract class InitializedCallback implements Runnable {
        private String id;

        @Override
        public void run() {
            initialized(id);
        }

        void setId(String _id) {
            this.id = _id;
        }

        public abstract void initialized(String id);
    }
}
