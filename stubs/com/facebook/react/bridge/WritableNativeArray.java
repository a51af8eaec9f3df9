// Stand-in for React Native's com.facebook.react.bridge.WritableNativeArray: a JS array held in a
// Java list, with the same value kinds as WritableNativeMap.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray implements WritableArray {

    final ArrayList<Object> mValues = new ArrayList<>();

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public boolean isNull(int index) {
        return mValues.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) mValues.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) mValues.get(index)).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return ((Number) mValues.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) mValues.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) mValues.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mValues.get(index);
    }

    /**
     * The element as it is now, held under an empty key.
     */
    @Override
    public Dynamic getDynamic(int index) {
        WritableNativeMap holder = new WritableNativeMap();
        holder.mValues.put("", mValues.get(index));
        return holder.getDynamic("");
    }

    @Override
    public ReadableType getType(int index) {
        return WritableNativeMap.typeOf(mValues.get(index));
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> result = new ArrayList<>();
        for (Object value : mValues) {
            result.add(WritableNativeMap.toJava(value));
        }
        return result;
    }

    @Override
    public void pushNull() {
        mValues.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        mValues.add(value);
    }

    @Override
    public void pushDouble(double value) {
        mValues.add(value);
    }

    @Override
    public void pushInt(int value) {
        mValues.add((double) value);
    }

    @Override
    public void pushString(String value) {
        mValues.add(value);
    }

    @Override
    public void pushArray(WritableArray array) {
        // Holds the pushed array itself, so later pushes to it show here; React Native takes its
        // contents into native storage and refuses arrays of other classes.
        mValues.add(array);
    }

    @Override
    public void pushMap(WritableMap map) {
        // As with arrays, the map object itself is kept, not taken in as React Native does.
        mValues.add(map);
    }
}
