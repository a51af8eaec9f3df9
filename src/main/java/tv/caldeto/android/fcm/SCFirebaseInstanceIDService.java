/*
 * Handles a refreshed Firebase registration token. It stores the token locally right away and
 * waits until AppContext reports initialization before syncing it through the JS AccountModule. A
 * null or empty token is logged and otherwise ignored.
 */
package tv.caldeto.android.fcm;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.SCLog;
import tv.caldeto.android.react.java.InitModule;
import tv.caldeto.android.react.js.AccountModule;
import tv.caldeto.android.setting.UserSettings;

public class SCFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "SCFirebaseInstanceIDService";

    @Override
    public void onTokenRefresh() {
        sendRegistrationToServer();
    }

    private void sendRegistrationToServer() {
        final String  token = FirebaseInstanceId.getInstance().getToken();
        // Logs only whether the token is empty, never its value.
        SCLog.d(TAG, "push_token refreshed, empty = " + TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {
            UserSettings.saveFcmToken(token);
            // The callback captures the final token. Once the sync call has been made, the stored
            // alive pushes are cleared.
            AppContext.getInstance().addInitializedCallback(new InitModule.InitializedCallback() {
                @Override
                public void initialized(String id) {
                    AppContext.getInstance().getJSModule(AccountModule.class).syncFCMToken(token);
                    UserSettings.clearAlivePushes();
                }
            });
        }
    }
}
