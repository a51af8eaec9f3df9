/*
 * Supplies React Native with this app's native modules, each built fresh with the same application
 * context, and no custom view managers.
 */
package tv.caldeto.android.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tv.caldeto.android.react.java.DeviceInfoModule;
import tv.caldeto.android.react.java.EventsModule;
import tv.caldeto.android.react.java.InitModule;
import tv.caldeto.android.react.java.JsLog2FileModule;

// RN模块注册类。
public class ReactModuleRegister implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext
                                                          reactContext) {
        // ReactCallback must be in this list for JS to reach the "NativeCallback" module and
        // answer pending native callbacks. Each module gets the context passed in here.
        return Arrays.<NativeModule>asList(
                new ReactCallback(reactContext),
                new InitModule(reactContext),
                new JsLog2FileModule(reactContext),
                new DeviceInfoModule(reactContext),
                new EventsModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext
                                                        reactContext) {
        // This package registers no native UI components, so an empty list is returned.
        return Collections.emptyList();
    }

}
