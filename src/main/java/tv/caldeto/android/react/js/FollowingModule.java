/*
 * Feed proxy that adds follow and unfollow calls. Each call carries a parameter map and a request
 * id.
 */
package tv.caldeto.android.react.js;

import com.facebook.react.bridge.WritableMap;

public interface FollowingModule extends FeedsModule {
    void follow(String userId, WritableMap paramMap, String requestId);

    void unFollow(String userId, WritableMap paramMap, String requestId);
}
