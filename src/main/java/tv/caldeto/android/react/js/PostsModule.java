/*
 * Feed proxy for post lists. It adds item actions, a card-style setting, and calls that mark board
 * or tag descriptions as read.
 */
package tv.caldeto.android.react.js;

import com.facebook.react.bridge.WritableMap;

public interface PostsModule extends FeedsModule {

    void action(String type, String messageId, WritableMap argMap, String optId, String callbackId);

    void setCardStyle(String style);

    void setBoardDescRead();

    void setTagDescRead();

}
