/*
 * Java-side proxy for JS statistics. It reports app resume and pause and sends event maps, with a
 * flag for the transaction id.
 */
package tv.caldeto.android.react.js;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

public interface StatisticsModule extends JavaScriptModule {

    void onAppResume();
    void onAppPause();

    void onEvent(WritableMap writableMap, boolean useTransId);
}
