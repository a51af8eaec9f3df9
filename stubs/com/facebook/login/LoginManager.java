// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. Logging in signs the user in as
// a generated stand-in account (new token and user id, expiry 60 days ahead) in place of the
// Facebook login screen, and returns it as that screen does: as an activity result to the fragment,
// whose CallbackManager hands it to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    private static final String TAG = "LoginManager";
    private static final int REQUEST_CODE = 0xface;
    private static final String EXTRA_TOKEN = "access_token";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_EXPIRES = "expires";

    private static LoginManager sInstance;
    private final Random mRandom = new Random();

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // Any result but RESULT_OK becomes a cancel, and onError is never called, whereas
                // the SDK reports failed logins through it.
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return true;
                }
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                        data.getStringExtra(EXTRA_USER_ID), new Date(data.getLongExtra(EXTRA_EXPIRES, 0)));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
                return true;
            }
        });
    }

    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final Intent data = new Intent()
                .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", ""))
                .putExtra(EXTRA_USER_ID, String.valueOf(100000000000000L + (mRandom.nextLong() & Long.MAX_VALUE) % 900000000000000L))
                .putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
        // The permissions are only logged; unlike the SDK, the result records none as granted or
        // denied.
        Log.i(TAG, "stand-in account " + data.getStringExtra(EXTRA_USER_ID) + " granted " + permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
                }
            }
        });
    }

    /**
     * Only the stored token is cleared; the SDK also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
