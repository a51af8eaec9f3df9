/*
 * Routes replies from JavaScript back to native callers under the module name "NativeCallback".
 * Native code registers a Callback with obtain, which stores it in a shared static table under its
 * random UUID handle and returns that handle to pass to JS. JS later calls onCallback with a map
 * holding "id" plus either "content" or "error". The matching Callback is looked up, run and
 * removed, so each handle is answered at most once. Callback turns the map into a typed result
 * through process and delivers onSuccess or onError on the main thread.
 */
package tv.caldeto.android.react;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;

/**
 * 实现RN端与原生端的通信，该类主要是监听原生端的回调
 */
@ReactModule(name = ReactCallback.TAG)
public class ReactCallback extends ReactContextBaseJavaModule {
    public static final String TAG = "NativeCallback";
    public static final String CALLBACK_HANDLE = "id";
    public static final String CALLBACK_CONTENT = "content";
    public static final String CALLBACK_ERROR = "error";


    /**
     * Handle-to-callback table shared by every module instance; all access locks on the map
     * itself. An entry stays until JS answers its handle.
     */
    static Map<String, Callback> sHandle = new HashMap<>();

    public ReactCallback(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Registering the same callback twice only overwrites its own entry, since the key is the
     * handle the callback created for itself.
     */
    public static String obtain(Callback callback) {
        synchronized (sHandle) {
            sHandle.put(callback.handle, callback);
        }
        return callback.handle;
    }

    @ReactMethod
    public void onCallback(ReadableMap map) {
        final String handle = map.getString(CALLBACK_HANDLE);
        synchronized (sHandle)
        {
            // Unknown or already-answered handles are ignored. The callback runs while the lock is
            // held, and its entry is dropped afterwards.
            if (sHandle.containsKey(handle)) {
                sHandle.get(handle).onCallback(new ReactObject(map));
                sHandle.remove(handle);
            }
        }
    }

    /**
     * Error details read from the JS reply: code is -1 when the reply has no error code, message
     * may be null, and model holds any data that arrived alongside the error.
     */
    public static class ErrorInfo<T> {
        T model;
        int code;
        String message;

        public ErrorInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public T getModel() {
            return model;
        }

        public void setModel(T model) {
            this.model = model;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * 可以获得数据回调和错误回调的Callback类。
     */
    public static abstract class Callback<T> {
        /**
         * Generated per instance, so each callback object has its own table key.
         */
        String handle = UUID.randomUUID().toString();
        private  Handler mHandler = new Handler(Looper.getMainLooper());

        /**
         * 成功回调。
         * @param result
         */
        public abstract void onSuccess(T result);

        /**
         * 错误回调。
         * @param error
         * @return 如果为true，则消费掉整个错误回调流程。
         */
        public abstract boolean onError(ErrorInfo error);

        public abstract T process(ReactObject map);

        /**
         * Error replies are parsed entirely on the main thread. Success replies run process on the
         * calling thread first and only post onSuccess, so process must not touch the UI. A map
         * with neither key produces no call at all, although the module still removes the handle.
         */
        public void onCallback(final ReactObject map) {
            if (map.hasKey(CALLBACK_ERROR)) {
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        ErrorInfo<T> error;

                        // A "$."-prefixed key is a nested path, so "$.error.code" reads the code
                        // field inside the error object.
                        if(map.hasKey("$." + CALLBACK_ERROR + ".code")){
                            error = new ErrorInfo<>(map.getInt("$." + CALLBACK_ERROR + ".code"),
                                    map.hasKey("$." + CALLBACK_ERROR + ".message") ?
                                            map.getString("$." + CALLBACK_ERROR + ".message") : null);

                        }
                        else {
                            error = new ErrorInfo<>(-1, null);
                        }
                        if (map.hasKey(CALLBACK_CONTENT) && map.getObject(CALLBACK_CONTENT).hasKey("data")) {
                            // process gets the whole reply, not the content map, because
                            // subclasses look up their own paths.
                            error.setModel(process(map));
                        }
                        if (!onError(error)) {
                        }
                    }
                });
            } else if (map.hasKey(CALLBACK_CONTENT)) {
                final T t = process(map);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(t);
                    }
                });

            }
        }

        public static abstract class FeedModelCallback<T extends FeedItem> extends Callback<T> {
            FeedItemFactory factory;

            public FeedModelCallback(FeedItemFactory factory) {
                this.factory = factory;
            }

            @Override
            public T process(ReactObject map) {
                // Reads content.data and returns null when the path is absent or the factory
                // yields no item.
                if (map.hasKey("$." + CALLBACK_CONTENT + ".data")) {
                    FeedItemData data = factory.createFeedItemModel(map.getObject("$." + CALLBACK_CONTENT + ".data"));
                    if(data != null){
                        return (T) data.getModel();
                    }
                }
                return null;
            }
        }

        /**
         * 返回RN解析数据层后的ReactObject的回调类
         */
        public static abstract class ObjectCallback extends Callback<ReactObject> {
            @Override
            public ReactObject process(ReactObject map) {
                return map.getObject(CALLBACK_CONTENT);
            }
        }

        /**
         * 返回数据字段为String的回调类。
         */
        public static abstract class StringCallback extends Callback<String> {
            @Override
            public String process(ReactObject map) {
                return map.getString(CALLBACK_CONTENT);
            }
        }

        /**
         * 返回数据字段为Int的回调类。
         */
        public static abstract class IntCallback extends Callback<Integer> {
            @Override
            public Integer process(ReactObject map) {
                return map.getInt(CALLBACK_CONTENT);
            }
        }

        /**
         * 返回数据字段为Boolean的回调类。
         */
        public static abstract class BoolCallback extends Callback<Boolean> {
            @Override
            public Boolean process(ReactObject map) {
                return map.getBoolean(CALLBACK_CONTENT);
            }
        }
    }
}
