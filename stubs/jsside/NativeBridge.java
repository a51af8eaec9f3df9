// Stand-in: part of the JS-side stand-in (the app's JS bundle and its server are not in this tree).
// What that JS side sees of the React Native host: the app context, and the native modules by name.
package jsside;

import android.content.Context;

public interface NativeBridge {

    Context getContext();

    /**
     * Calls the {@code @ReactMethod} named {@code method} of the native module registered under
     * {@code module} (its getName()), as JS does. Arguments are String, Number, Boolean,
     * WritableMap, WritableArray or null.
     */
    void callNative(String module, String method, Object... args);
}
