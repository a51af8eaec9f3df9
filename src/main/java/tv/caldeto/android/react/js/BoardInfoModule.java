/*
 * JS proxy for a board's info page. It adds follow and unfollow calls that take a board id.
 */
package tv.caldeto.android.react.js;

import com.facebook.react.bridge.WritableMap;

public interface BoardInfoModule extends FeedsModule {
    void follow(String boardId, WritableMap paramMap, String requestId);

    void unFollow(String boardId, WritableMap paramMap, String requestId);
}
