/*
 * JS proxy for a download feed. It adds one download call that takes a type and an options map.
 */
package tv.caldeto.android.react.js;

import com.facebook.react.bridge.WritableMap;

public interface DownloadsModule extends FeedsModule {
    void download(String downloadType, WritableMap options, String requestId);
}
