/*
 * Base contract shared by the feed proxies: create an instance with options and a label, send
 * typed requests, and destroy it.
 */
package tv.caldeto.android.react.js;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

public interface FeedsModule extends JavaScriptModule {

    void createInstance(WritableMap options, String label);

    void request(String requestType, String option, WritableMap argMaps, String version);

    void destroy(String options);
}
