// Stand-in for React Native's com.facebook.react.bridge.DynamicFromMap: a Dynamic bound to a map
// and a key, read from the map each time it is asked.
package com.facebook.react.bridge;

public class DynamicFromMap implements Dynamic {

    private final ReadableMap mMap;
    private final String mName;

    DynamicFromMap(ReadableMap map, String name) {
        mMap = map;
        mName = name;
    }

    @Override
    public boolean isNull() {
        return mMap.isNull(mName);
    }

    @Override
    public boolean asBoolean() {
        return mMap.getBoolean(mName);
    }

    @Override
    public double asDouble() {
        return mMap.getDouble(mName);
    }

    @Override
    public int asInt() {
        return mMap.getInt(mName);
    }

    @Override
    public String asString() {
        return mMap.getString(mName);
    }

    @Override
    public ReadableArray asArray() {
        return mMap.getArray(mName);
    }

    @Override
    public ReadableMap asMap() {
        return mMap.getMap(mName);
    }

    @Override
    public ReadableType getType() {
        return mMap.getType(mName);
    }
}
