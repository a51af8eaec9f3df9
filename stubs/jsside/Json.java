// Stand-in: part of the JS-side stand-in (the app's JS bundle and its server are not in this tree).
// JSON helpers: the JS side works on Gson trees and turns them into bridge maps only at the boundary.
package jsside;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

final class Json {

    private Json() {
    }

    /** {k1, v1, k2, v2, ...}; values are JsonElement, String, Number, Boolean or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Iterable<?> values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            a.add(el(v));
        }
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof String) {
            return new JsonPrimitive((String) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        throw new IllegalArgumentException("not a JSON value: " + v);
    }

    static JsonObject parse(String json) {
        if (json == null || json.trim().isEmpty() || "null".equals(json.trim())) {
            return null;
        }
        JsonElement e = new JsonParser().parse(json);
        return e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray parseArray(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        JsonElement e = new JsonParser().parse(json);
        return e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String str(JsonObject o, String key, String def) {
        String value = str(o, key);
        return value != null ? value : def;
    }

    static long num(JsonObject o, String key, long def) {
        if (o == null || !o.has(key) || !o.get(key).isJsonPrimitive()) {
            return def;
        }
        try {
            return o.get(key).getAsNumber().longValue();
        } catch (RuntimeException e) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive p = o.getAsJsonPrimitive(key);
        return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsInt() != 0 : "true".equals(p.getAsString());
    }

    static JsonObject child(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    static JsonArray list(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** The model of a request item {type,id,model}: a JSON string (J items) or a map (S items). */
    static JsonObject model(JsonObject item) {
        if (item == null || !item.has("model")) {
            return null;
        }
        JsonElement m = item.get("model");
        return m.isJsonObject() ? m.getAsJsonObject() : m.isJsonPrimitive() ? parse(m.getAsString()) : null;
    }

    // ---- bridge boundary ----

    static Object toBridge(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        } else if (e.isJsonObject()) {
            WritableMap map = Arguments.createMap();
            for (java.util.Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                put(map, en.getKey(), en.getValue());
            }
            return map;
        } else if (e.isJsonArray()) {
            WritableArray array = Arguments.createArray();
            for (JsonElement v : e.getAsJsonArray()) {
                push(array, v);
            }
            return array;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        } else if (p.isNumber()) {
            return isInt(p) ? (Object) p.getAsInt() : (Object) p.getAsDouble();
        }
        return p.getAsString();
    }

    private static boolean isInt(JsonPrimitive p) {
        double d = p.getAsDouble();
        return d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE;
    }

    private static void put(WritableMap map, String key, JsonElement v) {
        Object b = toBridge(v);
        if (b == null) {
            map.putNull(key);
        } else if (b instanceof WritableMap) {
            map.putMap(key, (WritableMap) b);
        } else if (b instanceof WritableArray) {
            map.putArray(key, (WritableArray) b);
        } else if (b instanceof Boolean) {
            map.putBoolean(key, (Boolean) b);
        } else if (b instanceof Integer) {
            map.putInt(key, (Integer) b);
        } else if (b instanceof Double) {
            map.putDouble(key, (Double) b);
        } else {
            map.putString(key, (String) b);
        }
    }

    private static void push(WritableArray array, JsonElement v) {
        Object b = toBridge(v);
        if (b == null) {
            array.pushNull();
        } else if (b instanceof WritableMap) {
            array.pushMap((WritableMap) b);
        } else if (b instanceof WritableArray) {
            array.pushArray((WritableArray) b);
        } else if (b instanceof Boolean) {
            array.pushBoolean((Boolean) b);
        } else if (b instanceof Integer) {
            array.pushInt((Integer) b);
        } else if (b instanceof Double) {
            array.pushDouble((Double) b);
        } else {
            array.pushString((String) b);
        }
    }

    /** An argument of a JS-module call as JSON: maps and arrays are read through their interfaces. */
    static JsonElement fromBridge(Object v) {
        if (v instanceof ReadableMap) {
            ReadableMap map = (ReadableMap) v;
            JsonObject o = new JsonObject();
            ReadableMapKeySetIterator it = map.keySetIterator();
            while (it.hasNextKey()) {
                String k = it.nextKey();
                switch (map.getType(k)) {
                    case Null:
                        o.add(k, JsonNull.INSTANCE);
                        break;
                    case Boolean:
                        o.addProperty(k, map.getBoolean(k));
                        break;
                    case Number:
                        o.add(k, number(map.getDouble(k)));
                        break;
                    case String:
                        o.addProperty(k, map.getString(k));
                        break;
                    case Map:
                        o.add(k, fromBridge(map.getMap(k)));
                        break;
                    default:
                        o.add(k, fromBridge(map.getArray(k)));
                        break;
                }
            }
            return o;
        } else if (v instanceof ReadableArray) {
            ReadableArray a = (ReadableArray) v;
            JsonArray out = new JsonArray();
            for (int i = 0; i < a.size(); i++) {
                switch (a.getType(i)) {
                    case Null:
                        out.add(JsonNull.INSTANCE);
                        break;
                    case Boolean:
                        out.add(a.getBoolean(i));
                        break;
                    case Number:
                        out.add(number(a.getDouble(i)));
                        break;
                    case String:
                        out.add(a.getString(i));
                        break;
                    case Map:
                        out.add(fromBridge(a.getMap(i)));
                        break;
                    default:
                        out.add(fromBridge(a.getArray(i)));
                        break;
                }
            }
            return out;
        }
        return el(v);
    }

    private static JsonPrimitive number(double d) {
        return d == Math.rint(d) && Math.abs(d) < 9e15 ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
    }
}
