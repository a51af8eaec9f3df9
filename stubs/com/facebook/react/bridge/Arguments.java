// Stand-in for React Native's com.facebook.react.bridge.Arguments: factory of the maps and arrays
// sent across the bridge.
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
