package tv.caldeto.android.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gson factory for a bare FeedItem object: its integer type label picks the registered class that
 * reads it. The label is a field of the object itself, so it stays in the JSON both ways; the
 * FeedItemData wrapper form is handled by FeedItemDataRuntimeTypeAdapterFactory.
 */
public final class FeedItemRuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

    private final Class<?> baseType;

    private final String typeFieldName;

    private final Map<Integer, Class<?>> labelToSubtype = new LinkedHashMap<>();

    private FeedItemRuntimeTypeAdapterFactory(Class<?> baseType, String typeFieldName) {
        if (TextUtils.isEmpty(typeFieldName) || baseType == null) {
            throw new NullPointerException();
        }
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
    }

    public static <T> FeedItemRuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
        return new FeedItemRuntimeTypeAdapterFactory<>(baseType, typeFieldName);
    }

    /**
     * Registers each subtype under its label. One class may have several labels; a null subtype
     * or the label SYS_INVALID throws {@link NullPointerException}.
     */
    public FeedItemRuntimeTypeAdapterFactory<T> registerSubtypeMap(Map<Integer, Class<? extends T>> subTypes) {
        for (Map.Entry<Integer, Class<? extends T>> sub : subTypes.entrySet()) {
            if (sub.getValue() == null || sub.getKey() == FeedItem.Type.SYS_INVALID) {
                throw new NullPointerException();
            }
            labelToSubtype.put(sub.getKey(), sub.getValue());
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
        // Only fields and values declared as baseType itself; its subclasses get their own adapters.
        if (type.getRawType() != baseType) {
            return null;
        }

        final Map<Integer, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
        for (Map.Entry<Integer, Class<?>> entry : labelToSubtype.entrySet()) {
            labelToDelegate.put(entry.getKey(), gson.getDelegateAdapter(this, TypeToken.get(entry.getValue())));
        }

        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement jsonElement = Streams.parse(in);
                JsonElement labelJsonElement = jsonElement.getAsJsonObject().get(typeFieldName);
                if (labelJsonElement == null) {
                    throw new JsonParseException("cannot deserialize " + baseType
                            + " because it does not define a field named " + typeFieldName);
                }
                int label = labelJsonElement.getAsInt();
                TypeAdapter<?> delegate = labelToDelegate.get(label);
                if (delegate == null) {
                    throw new JsonParseException("cannot deserialize " + baseType + " subtype named "
                            + label + "; did you forget to register a subtype?");
                }
                return (R) delegate.fromJsonTree(jsonElement);
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException {
                // The object's own class writes it, type label included.
                TypeAdapter<R> delegate = (TypeAdapter<R>) gson.getDelegateAdapter(
                        FeedItemRuntimeTypeAdapterFactory.this, TypeToken.get(value.getClass()));
                delegate.write(out, value);
            }
        }.nullSafe();
    }
}
