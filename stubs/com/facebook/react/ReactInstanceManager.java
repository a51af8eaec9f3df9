// Stand-in for React Native's com.facebook.react.ReactInstanceManager: creates the React instance
// (native modules of the packages, then the JS side) and tells its listeners when it is ready.
// What React Native does on its own threads runs here on the main looper.
package com.facebook.react;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final List<ReactInstanceEventListener> mListeners = new ArrayList<>();

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    /**
     * Each call builds a fresh context, whereas React Native asserts that this is called only
     * once.
     */
    public void createReactContextInBackground() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                createReactContext();
            }
        });
    }

    private void createReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        // Only the added packages give modules here; React Native also adds its own core packages
        // first.
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        CatalystInstance catalystInstance = new CatalystInstance(context, modules);
        context.initializeWithInstance(catalystInstance);
        catalystInstance.runJSBundle();
        for (ReactInstanceEventListener listener : mListeners) {
            listener.onReactContextInitialized(context);
        }
    }

    public interface ReactInstanceEventListener {

        void onReactContextInitialized(ReactContext context);
    }
}
