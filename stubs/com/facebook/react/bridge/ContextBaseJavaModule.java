// Stand-in for React Native's com.facebook.react.bridge.ContextBaseJavaModule: a native module built
// on a plain Context.
package com.facebook.react.bridge;

import android.content.Context;

public abstract class ContextBaseJavaModule implements NativeModule {

    private final Context mContext;

    public ContextBaseJavaModule(Context context) {
        mContext = context;
    }
}
