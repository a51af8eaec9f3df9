/*
 * Gathers facts about the device and this install into one map and resolves the JS promise with
 * it. The top-level keys are filled in a fixed order: OS and SDK level, a fixed version string,
 * the Android ID, network and locale data from SysUtils, maker and model, and screen size. An
 * "imsi" submap is then added from the mobile network operator, and a "utm" submap from
 * UserSettings, but only when there is data for each. Exceptions from the telephony lookup are
 * printed and skipped, so the promise is resolved on every path and never rejected.
 */
package tv.caldeto.android.react.java;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.utils.SysUtils;

/**
 * DeviceInfo 接口
 */

@ReactModule(name = "DeviceInfoModule")
public class DeviceInfoModule extends ReactContextBaseJavaModule {
    public static final String TAG = "DeviceInfoModule";

    public DeviceInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS finds the module under the same name that @ReactModule declares, so keep TAG and the
        // annotation in step.
        return TAG;
    }

    @ReactMethod
    public void getDeviceInfo(Promise promise) {
        WritableMap writableMap = new WritableNativeMap();

        // The ANDROID_ID key is read through the app's content resolver, and the result goes into
        // device_id as it is.
        String deviceId = Settings.System.getString(getReactApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        writableMap.putString("os", "android");
        writableMap.putInt("os_version", Build.VERSION.SDK_INT);
        writableMap.putString("version", "1.3.2");
        writableMap.putString("device_id", deviceId);
        writableMap.putString("access_type", SysUtils.getConnectionType());
        writableMap.putString("system_language", SysUtils.getSystemLanguage());
        writableMap.putString("system_country", SysUtils.getSystemCountry());
        writableMap.putString("manufacturer", Build.MANUFACTURER);
        writableMap.putString("phone_model", Build.MODEL);
        // Width and height are raw pixel counts taken from the app's current display metrics, not
        // density-independent units.
        DisplayMetrics dm = getReactApplicationContext().getResources().getDisplayMetrics();
        writableMap.putInt("screen_width", dm.widthPixels);
        writableMap.putInt("screen_height", dm.heightPixels);
        // Any exception from the telephony lookup is printed and skipped, so the remaining keys
        // and the resolve still run.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getReactApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {

                String networkOperator = telephonyManager.getNetworkOperator();
                // The operator string is the MCC followed by the MNC. For example, "31026" gives
                // mcc "310" and mnc "26". The empty string and the literal "null" are filtered out
                // first.
                if (!TextUtils.isEmpty(networkOperator) && !"null".equals(networkOperator)) {
                    WritableMap mapImsi = new WritableNativeMap();
                    // A string shorter than three characters makes substring throw. That is caught
                    // here, so "imsi" is left out instead of being half filled.
                    try {
                        String mcc = networkOperator.substring(0, 3);
                        mapImsi.putString("mcc", mcc);
                        String mnc = networkOperator.substring(3);
                        mapImsi.putString("mnc", mnc);
                        writableMap.putMap("imsi", mapImsi);
                    } catch (Exception te) {
                        te.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only bit 1 is ever set. The flag just records whether any of the five UTM values was
        // non-empty, so "utm" is omitted entirely when all of them are empty.
        int utm_flag = 0;
        WritableMap utmMap = new WritableNativeMap();
        if (!TextUtils.isEmpty(UserSettings.getUtmSource())) {
            utmMap.putString("source", UserSettings.getUtmSource());
            utm_flag |= 1;
        }
        if (!TextUtils.isEmpty(UserSettings.getUtmMedium())) {
            utmMap.putString("medium", UserSettings.getUtmMedium());
            utm_flag |= 1;
        }
        if (!TextUtils.isEmpty(UserSettings.getUtmCampaign())) {
            utmMap.putString("campaign", UserSettings.getUtmCampaign());
            utm_flag |= 1;
        }
        if (!TextUtils.isEmpty(UserSettings.getUtmContent())) {
            utmMap.putString("content", UserSettings.getUtmContent());
            utm_flag |= 1;
        }
        if (!TextUtils.isEmpty(UserSettings.getUtmTerm())) {
            utmMap.putString("term", UserSettings.getUtmTerm());
            utm_flag |= 1;
        }

        if (utm_flag != 0) {
            writableMap.putMap("utm", utmMap);
        }

        // The promise is resolved exactly once, after all optional parts are attempted. No code
        // path calls reject.
        promise.resolve(writableMap);
    }
}
