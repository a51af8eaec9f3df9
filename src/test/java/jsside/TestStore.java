package jsside;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import tv.caldeto.android.AppContext;

/**
 * The running JS-side stand-in's store, for tests to set up and check: its records by name
 * ("users", "boards", "tags", "posts", "comments"; "votes", "favs", "follows", "history",
 * "messages", "reports", "records", "searches", "downloads", "tasks").
 */
public final class TestStore {

    private final Store store;

    private TestStore(Store store) {
        this.store = store;
    }

    /** The store of the app that runs now (after its JS side has started). */
    public static TestStore current() {
        Object context = get(AppContext.getInstance(), "mReactContext");
        Object catalyst = get(context, "mCatalystInstance");
        return new TestStore(((JsBundle) get(catalyst, "mJsBundle")).store);
    }

    private static Object get(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("No field " + name + " in " + owner.getClass());
    }

    @SuppressWarnings("unchecked")
    public Map<String, JsonObject> map(String name) {
        return (Map<String, JsonObject>) get(store, name);
    }

    @SuppressWarnings("unchecked")
    public List<JsonObject> list(String name) {
        return (List<JsonObject>) get(store, name);
    }

    /** The signed-in user's id, or null. */
    public String me() {
        return store.me;
    }
}
