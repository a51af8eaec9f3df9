/*
 * Lets Gson read and write FeedItemData wrappers whose JSON holds an int label, a string id and a
 * nested model object, choosing the model's FeedItem subclass from the label. Label-to-class pairs
 * go in through registerSubtypeMap before Gson first asks for baseType. create then turns them
 * into delegate adapters keyed both by label and by class. read looks up the delegate by label and
 * wraps the bound model with the label and id. write does the reverse, keyed by the model's exact
 * runtime class.
 */
package tv.caldeto.android.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.caldeto.android.feed.FeedItemData;

public final class FeedItemDataRuntimeTypeAdapterFactory<T extends FeedItemData>
        implements TypeAdapterFactory {

    private final Class<?> baseType;

    private final String typeFieldName;

    private final String idFieldName;

    private final String modelFieldName;

    private final Map<Integer, Class<?>> labelToSubtype = new LinkedHashMap<>();

    private final Map<Class<?>, Integer> subtypeToLabel = new LinkedHashMap<>();

    private Gson gson;

    private TypeToken<T> type;

    private FeedItemDataRuntimeTypeAdapterFactory(
            Class<?> baseType, String typeFieldName, String idFieldName, String modelFieldName) {

        // TextUtils.isEmpty treats null and "" alike, so a missing or empty field name, or a null
        // baseType, fails here with NullPointerException rather than later during parsing.
        if (TextUtils.isEmpty(typeFieldName)
                || TextUtils.isEmpty(idFieldName)
                || TextUtils.isEmpty(modelFieldName)
                || baseType == null) {
            throw new NullPointerException();
        }

        this.baseType = baseType;

        this.typeFieldName = typeFieldName;
        this.idFieldName = idFieldName;
        this.modelFieldName = modelFieldName;
    }

    public static <T> FeedItemDataRuntimeTypeAdapterFactory<FeedItemData> of(
            Class<T> baseType, String typeFieldName, String idFieldName, String modelFieldName) {

        return new FeedItemDataRuntimeTypeAdapterFactory<>(baseType, typeFieldName, idFieldName, modelFieldName);
    }

    public static <T> FeedItemDataRuntimeTypeAdapterFactory<FeedItemData> of(
            Class<T> baseType) {

        // With these defaults the expected JSON looks like {"type":..., "id":"7", "model":{...}}.
        return new FeedItemDataRuntimeTypeAdapterFactory<>(baseType, "type", "id", "model");
    }

    /**
     * Registers each subtype of the map under its integer label.
     * Throws {@link NullPointerException} for a null subtype or a zero label.
     */
    public FeedItemDataRuntimeTypeAdapterFactory<T> registerSubtypeMap(Map<Integer, Class<? extends FeedItem>> subTypes) {

        // A null key with a non-null class also ends in NullPointerException, thrown when the key
        // is unboxed for the comparison with SYS_INVALID.
        for (Map.Entry<Integer, Class<? extends FeedItem>> sub : subTypes.entrySet()) {
            if (sub.getValue() == null
                    || sub.getKey() == FeedItem.Type.SYS_INVALID) {
                throw new NullPointerException();
            }
            if (subtypeToLabel.containsKey(sub.getKey()) || labelToSubtype.containsKey(sub.getValue())) {
                throw new IllegalArgumentException("types and labels must be unique");
            }

            labelToSubtype.put(sub.getKey(), sub.getValue());
            subtypeToLabel.put(sub.getValue(), sub.getKey());
        }

        return this;
    }


    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

        TypeAdapter<T> typeAdapter = null;

        // Exact class match only: a request for a subclass of baseType, or for a model class, gets
        // null back, which tells Gson to try its other factories.
        if (type.getRawType() == baseType)/* 只处理 baseType 本身 */ {

            // Delegates are resolved once here, and Gson caches the resulting adapter, so subtypes
            // registered later are not seen by that Gson instance.
            final Map<Integer, TypeAdapter<?>> labelToDelegate
                    = new LinkedHashMap<>();

            final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate
                    = new LinkedHashMap<>();

            /* 生成 label、子类型到委托适配器的映射 */
            for (Map.Entry<Integer, Class<?>> entry : labelToSubtype.entrySet()) {

                // getDelegateAdapter skips this factory, so each model is bound by the adapter
                // Gson would otherwise use for its class, and the lookup never loops back here.
                TypeAdapter<?> delegate = gson.getDelegateAdapter(
                        this, TypeToken.get(entry.getValue()));

                labelToDelegate.put(entry.getKey(), delegate);
                subtypeToDelegate.put(entry.getValue(), delegate);
            }

            // The nullSafe wrapper writes a null value as JSON null and reads JSON null as null,
            // without calling read or write.
            typeAdapter = (TypeAdapter<T>) new TypeAdapter<T>() {
                @Override
                public T read(JsonReader in) throws IOException {

                    JsonElement jsonElement = Streams.parse(in);/* 以AST形式返回 */

                    FeedItemData feedItemData = null;

                    // getAsJsonObject throws IllegalStateException when the value is not an
                    // object. An object lacking any of the three keys yields null instead of an
                    // error.
                    if (jsonElement.getAsJsonObject().has(idFieldName)
                            && jsonElement.getAsJsonObject().has(typeFieldName)
                            && jsonElement.getAsJsonObject().has(modelFieldName)) {


                        JsonElement idJsonElement = jsonElement.getAsJsonObject().get(idFieldName);

                        JsonElement labelJsonElement = jsonElement.getAsJsonObject().get(typeFieldName);

                        JsonElement modelJsonElement = jsonElement.getAsJsonObject().get(modelFieldName);

                        if (labelJsonElement == null) {
                            throw new JsonParseException("cannot deserialize " + baseType
                                    + " because it does not define a field named " + typeFieldName);
                        }

                        // getAsInt accepts 69640 or "69640" alike, but an object or array here
                        // throws.
                        int type = labelJsonElement.getAsInt();

                        /*  根据label取出委托适配器 */
                        TypeAdapter<FeedItem> delegate = (TypeAdapter<FeedItem>) labelToDelegate.get(type);

                        if (delegate == null) {
                            throw new JsonParseException("cannot deserialize " + baseType + " subtype named "
                                    + type + "; did you forget to register a subtype?");
                        }

                        FeedItem model = delegate.fromJsonTree(modelJsonElement);/* 把AST返回成对象 */

                        // getAsString also accepts a numeric id and returns its text, so 42
                        // becomes "42".
                        feedItemData = new FeedItemData(labelJsonElement.getAsInt(),
                                idJsonElement.getAsString(),
                                model);
                    }
                    return (T)feedItemData;
                }

                @Override
                public void write(JsonWriter out, T value) throws IOException {

                    FeedItemData feedItemData = (FeedItemData) value;

                    // The lookup uses the exact runtime class, so an unregistered subclass of a
                    // registered class fails below. A null model throws NullPointerException here.
                    Class<?> srcType = feedItemData.getModel().getClass();

                    Integer type = subtypeToLabel.get(srcType);

                    TypeAdapter<FeedItem> delegate = (TypeAdapter<FeedItem>) subtypeToDelegate.get(srcType);

                    if (delegate == null) {
                        throw new JsonParseException("cannot serialize " + srcType.getName() + "; did you forget to register a subtype?");
                    }

                    JsonElement modelJsonElement = delegate.toJsonTree((FeedItem) feedItemData.getModel());

                    // Fields are written in type, id, model order. A model registered under
                    // FEED_BOARD with id "7" gives {"type":69640,"id":"7","model":{...}}.
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.add(typeFieldName, new JsonPrimitive(type));
                    jsonObject.add(idFieldName, new JsonPrimitive(feedItemData.getId()));
                    jsonObject.add(modelFieldName, modelJsonElement);

                    Streams.write(jsonObject, out);
                }
            }.nullSafe();
        }

        return typeAdapter;
    }
}
