/*
 * Feed proxy for a single post. Actions carry an option, a message id, arguments, a callback id
 * and a comment id. The second variant adds an extra parameter map.
 */
package tv.caldeto.android.react.js;

import com.facebook.react.bridge.WritableMap;

public interface PostModule extends FeedsModule {

    void actionPostItem(String option, String messageId, WritableMap argMaps, String callbackId, String commentId);

    void actionPostItemWithParam(String option, String messageId, WritableMap argMaps, WritableMap params, String callbackId, String commentId);
}
