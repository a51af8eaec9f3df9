/*
 * Wraps a bridge map so JS objects can be read by plain key or by a "$."-prefixed dotted path into
 * nested maps, and written without touching a read-only source. Each getter first asks isJPath
 * which form the name takes; paths go through getValue and hasValue, which walk nested maps one
 * segment at a time. Writes go to writableMap. That is either the map given at construction, when
 * it was already writable, or a copy made on the first write, after which reads also come from
 * that copy.
 */
package tv.caldeto.android.react;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.NoSuchKeyException;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * JsAdapter类，是对Js中Object的包装。
 */

public class ReactObject implements WritableMap {
    private static final String J_PATH_PREFIX = "$.";
    private static final String J_PATH_SEPARATOR = "\\.";
    private static final String J_PATH_POINT = ".";


    /**
     * Source of every read; after a copy-on-write it points to the same object as writableMap.
     */
    ReadableMap readableMap;
    /**
     * Null while the wrapped map is read-only; the put methods fill it lazily.
     */
    WritableMap writableMap;

    /**
     * Copies only Boolean, Integer, String and nested Map values, recursing into maps. Entries of
     * other types, such as Long, Double, lists or null, are left out.
     */
    public ReactObject(Map<String, Object> ori) {
        writableMap = new WritableNativeMap();
        for (Map.Entry<String, Object> item : ori.entrySet()
                ) {
            if (item.getValue() instanceof Boolean) {
                writableMap.putBoolean(item.getKey(), (Boolean) item.getValue());
            } else if (item.getValue() instanceof Integer) {
                writableMap.putInt(item.getKey(), (Integer) item.getValue());
            } else if(item.getValue() instanceof String){
                writableMap.putString(item.getKey(), (String)item.getValue());
            } else if(item.getValue() instanceof Map){
                writableMap.putMap(item.getKey(), new ReactObject((Map<String, Object>) item.getValue()).writableMap);
            }
        }
        readableMap = writableMap;
    }

    public ReactObject(ReadableMap map) {
        readableMap = map;
        if(map instanceof WritableMap) {
            // A writable source is shared rather than copied, so later puts change the caller's
            // map too.
            writableMap = (WritableMap) map;
        }
    }

    @Override
    public boolean hasKey(String name) {
        // For paths this is true even when the final value is null, as long as every map before it
        // exists.
        return isJPath(name) ? hasValue(name) : readableMap.hasKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return isJPath(name) ? getValue(name).isNull() : readableMap.isNull(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return isJPath(name) ? getValue(name).asBoolean() : readableMap.getBoolean(name);
    }

    @Override
    public double getDouble(String name) {
        return isJPath(name) ? getValue(name).asDouble() : readableMap.getDouble(name);
    }

    @Override
    public int getInt(String name) {
        return isJPath(name) ? getValue(name).asInt() : readableMap.getInt(name);
    }

    @Override
    public String getString(String name) {
        String result = null;
        if (isJPath(name)) {
            result = getValue(name).asString();
        } else {
            try {
                // Only plain-key string reads catch a missing key and return null; path reads have
                // no such catch.
                result = readableMap.getString(name);
            } catch (NoSuchKeyException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public ReactArray getArray(String name) {
        return isJPath(name) ? new ReactArray(getValue(name).asArray()) : new ReactArray(readableMap.getArray(name));
    }

    public ReactObject getObject(String name) {
        return isJPath(name) ? new ReactObject(getValue(name).asMap()) : new ReactObject(readableMap.getMap(name));
    }

    @Override
    public ReadableMap getMap(String name) {
        // Takes the name as a literal key with no path lookup and returns the raw map; getObject
        // handles paths and wraps the result.
        return readableMap.getMap(name);
    }

    @Override
    public Dynamic getDynamic(String name) {
        return isJPath(name) ? getValue(name) : readableMap.getDynamic(name);
    }

    @Override
    public ReadableType getType(String name) {
        return isJPath(name) ? getValue(name).getType() : readableMap.getType(name);
    }

    private boolean isJPath(String path) {
        // A path needs the "$." prefix and at least one more dot. "$.error.code" is a path, while
        // "$.error" has a single dot and is read as the literal key "$.error".
        return path.startsWith(J_PATH_PREFIX) && !(path.indexOf(J_PATH_POINT) == path.lastIndexOf(J_PATH_POINT));
    }

    private Dynamic getValue(String path) {
        // Drops the two-character "$." prefix and splits on dots, so "$.content.data" gives
        // ["content", "data"].
        String[] items = path.substring(2, path.length()).split(J_PATH_SEPARATOR);
        int i = 0;
        int length = items.length;
        ReadableMap obj = readableMap;
        // Every segment but the last names a nested map. The do-while always takes at least one
        // step, which the two-dot rule in isJPath provides for. For ["content", "data"] it gets
        // the content map, then reads data from it.
        do {
            obj = obj.getMap(items[i]);
            ++i;
        } while (i < length - 1);
        return obj.getDynamic(items[i]);
    }

    private boolean hasValue(String path) {
        String[] items = path.substring(2, path.length()).split(J_PATH_SEPARATOR);
        int i = 0;
        int length = items.length;
        ReadableMap obj = readableMap;
        do {
            // A missing or null intermediate map means the path does not exist.
            if (!obj.hasKey(items[i]) || obj.isNull(items[i])) {
                return false;
            }
            obj = obj.getMap(items[i]);
            ++i;
        } while (i < length - 1);
        return obj.hasKey(items[i]);
    }

    public ReadableMap getOriginal(){
        ReadableMap result = readableMap;
        // Unwraps nested wrappers, so a ReactObject around another ReactObject yields the
        // innermost map. After a first put, that is the private copy rather than the map
        // originally given.
        while(result instanceof ReactObject){
            result = ((ReactObject)result).readableMap;
        }
        return result;
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        return readableMap.keySetIterator();
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return readableMap.toHashMap();
    }

    @Override
    public void putNull(String key) {
        // Copy-on-write: the first put on a read-only source copies its entries into a new map and
        // points reads at it, leaving the source untouched. Every put method and merge repeat this
        // step.
        if(writableMap == null){
            writableMap = new WritableNativeMap();
            writableMap.merge(readableMap);
            readableMap = writableMap;
        }
        writableMap.putNull(key);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        if(writableMap == null){
            writableMap = new WritableNativeMap();
            writableMap.merge(readableMap);
            readableMap = writableMap;
        }
        writableMap.putBoolean(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        if(writableMap == null){
            writableMap = new WritableNativeMap();
            writableMap.merge(readableMap);
            readableMap = writableMap;
        }
        writableMap.putDouble(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        if(writableMap == null){
            writableMap = new WritableNativeMap();
            writableMap.merge(readableMap);
            readableMap = writableMap;
        }
        writableMap.putInt(key, value);
    }

    @Override
    public void putString(String key, String value) {
        if(writableMap == null){
            writableMap = new WritableNativeMap();
            writableMap.merge(readableMap);
            readableMap = writableMap;
        }
        writableMap.putString(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        if(writableMap == null){
            writableMap = new WritableNativeMap();
            writableMap.merge(readableMap);
            readableMap = writableMap;
        }
        writableMap.putArray(key, value);
    }

    @Override
    public void putMap(String key, WritableMap value) {
        if(writableMap == null){
            writableMap = new WritableNativeMap();
            writableMap.merge(readableMap);
            readableMap = writableMap;
        }
        writableMap.putMap(key, value);
    }

    @Override
    public void merge(ReadableMap source) {
        if(writableMap == null){
            writableMap = new WritableNativeMap();
            writableMap.merge(readableMap);
            readableMap = writableMap;
        }
        writableMap.merge(source);
    }
}
