/*
 * Java-side proxy for the JS account module. Calls such as login, logout and FCM token sync run in
 * JS.
 */
package tv.caldeto.android.react.js;

import com.facebook.react.bridge.JavaScriptModule;

/**
 * 用户注册Module Contract
 */
public interface AccountModule extends JavaScriptModule {

    void login(String type, String token, String id);
    void logout(String id);
    void fakeLogin(String source);
    void getInfo(String source);

    void syncFCMToken(String token);

    void updateUserInfo();
}
