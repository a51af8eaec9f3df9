/*
 * Java-side proxy for the JS profile module. Its only call saves the profile fields under a
 * request id.
 */
package tv.caldeto.android.react.js;

import com.facebook.react.bridge.JavaScriptModule;

/**
 * 用户信息Module Contract
 */

public interface ProfileModule extends JavaScriptModule {
    void saveProfile(String address, String nickName, String userId, String requestId);
}
