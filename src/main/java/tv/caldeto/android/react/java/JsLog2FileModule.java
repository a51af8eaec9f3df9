/*
 * Lets JS write log lines through SCLog at debug, error, warning or info level. Each of the four
 * methods turns the JS map into a tag and a message with one shared helper, then calls the SCLog
 * method of the same letter.
 */
package tv.caldeto.android.react.java;

import android.support.v4.util.Pair;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import tv.caldeto.android.SCLog;

/**
 * JsLog-File 接口
 */

@ReactModule(name = "JsLog2FileModule")
public class JsLog2FileModule extends ReactContextBaseJavaModule {
    public static final String TAG = "JsLog2FileModule";

    public JsLog2FileModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void d(ReadableMap readableMap) {
        Pair<String, String> result = convertDataToMessage(readableMap);
        SCLog.d(result.first, result.second);
    }

    @ReactMethod
    public void e(ReadableMap readableMap) {
        Pair<String, String> result = convertDataToMessage(readableMap);
        SCLog.e(result.first, result.second);
    }

    @ReactMethod
    public void w(ReadableMap readableMap) {
        Pair<String, String> result = convertDataToMessage(readableMap);
        SCLog.w(result.first, result.second);
    }

    @ReactMethod
    public void i(ReadableMap readableMap) {
        Pair<String, String> result = convertDataToMessage(readableMap);
        SCLog.i(result.first, result.second);
    }

    /**
     * The tag always starts with "ReactNativeJs: " and ends with ", ". For example, {tag: "Feed",
     * msg: "ok"} gives ("ReactNativeJs: Feed, ", "ok"). A null map gives ("ReactNativeJs: , ",
     * "").
     */
    private Pair<String, String> convertDataToMessage(ReadableMap readableMap) {
        String tagInfo = "ReactNativeJs: ";
        String msg = "";

        if (readableMap != null && readableMap.hasKey("tag")) {
            tagInfo += readableMap.getString("tag");
        }

        tagInfo += ", ";

        if (readableMap != null && readableMap.hasKey("msg")) {
            msg = readableMap.getString("msg");
        }

        return new Pair<>(tagInfo, msg);
    }
}
