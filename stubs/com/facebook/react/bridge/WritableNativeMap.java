// Stand-in for React Native's com.facebook.react.bridge.WritableNativeMap: a JS object held in a
// Java map. Numbers are kept as JS keeps them, as one Number kind (double); nested maps and arrays
// are ReadableMap / ReadableArray values.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {

    final Map<String, Object> mValues = new LinkedHashMap<>();

    private Object value(String name) {
        if (!mValues.containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        return mValues.get(name);
    }

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return value(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) value(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) value(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) value(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) value(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) value(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) value(name);
    }

    @Override
    public Dynamic getDynamic(String name) {
        return new DynamicFromMap(this, name);
    }

    @Override
    public ReadableType getType(String name) {
        return typeOf(value(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = new ArrayList<>(mValues.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            result.put(entry.getKey(), toJava(entry.getValue()));
        }
        return result;
    }

    @Override
    public void putNull(String key) {
        mValues.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mValues.put(key, (double) value);
    }

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        // The array object itself is stored, so later changes to it show through this map; React
        // Native takes its contents into native storage and refuses arrays of other classes.
        mValues.put(key, value);
    }

    @Override
    public void putMap(String key, WritableMap value) {
        // As with arrays, the map object itself is kept, not taken in as React Native does.
        mValues.put(key, value);
    }

    /**
     * Copies every entry of the source, nested maps and arrays included, through the ReadableMap
     * interface only, so any implementation can be merged.
     */
    @Override
    public void merge(ReadableMap source) {
        // React Native's merge accepts only its own native maps and throws on any other source.
        ReadableMapKeySetIterator keys = source.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            mValues.put(key, copyOf(source.getDynamic(key)));
        }
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        }
        return ReadableType.Array;
    }

    /**
     * Nested maps become HashMaps and arrays ArrayLists, as toHashMap/toArrayList give them.
     */
    static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        } else if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    static Object copyOf(Dynamic value) {
        switch (value.getType()) {
            case Boolean:
                return value.asBoolean();
            case Number:
                return value.asDouble();
            case String:
                return value.asString();
            case Map:
                WritableNativeMap map = new WritableNativeMap();
                map.merge(value.asMap());
                return map;
            case Array:
                ReadableArray source = value.asArray();
                WritableNativeArray array = new WritableNativeArray();
                for (int i = 0; i < source.size(); i++) {
                    array.mValues.add(copyOf(source.getDynamic(i)));
                }
                return array;
            default:
                return null;
        }
    }
}
