/*
 * Follow-capable proxy for people lists. It adds a followAll call.
 */
package tv.caldeto.android.react.js;

import com.facebook.react.bridge.WritableMap;

public interface PeopleModule extends FollowingModule {
    void followAll(String userId, WritableMap paramMap, String requestId);
}
