/*
 * JS proxy for a message feed that also adds a follow call.
 */
package tv.caldeto.android.react.js;

import com.facebook.react.bridge.WritableMap;

public interface MessageV2Module extends FeedsModule {
    void follow(String userId, WritableMap paramMap, String requestId);
}
