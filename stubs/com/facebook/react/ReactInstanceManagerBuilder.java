// Stand-in for React Native's com.facebook.react.ReactInstanceManagerBuilder.
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {

    private Application mApplication;
    private final List<ReactPackage> mPackages = new ArrayList<>();

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        mPackages.add(reactPackage);
        return this;
    }

    public ReactInstanceManager build() {
        // No check that an application was set, whereas React Native's build() asserts one.
        return new ReactInstanceManager(mApplication, mPackages);
    }
}
