// Stand-in for the Facebook SDK's com.facebook.AccessToken: the signed-in account's token, user
// id and expiry. The current token is kept in SharedPreferences, as the SDK keeps it.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class AccessToken {

    private static final String PREFERENCES = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_EXPIRES = "expires";

    private final String mToken;
    private final String mUserId;
    private final Date mExpires;

    public AccessToken(String token, String userId, Date expires) {
        mToken = token;
        mUserId = userId;
        mExpires = expires;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Date getExpires() {
        return mExpires;
    }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }

    private static SharedPreferences preferences() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences preferences = preferences();
        if (!preferences.contains(KEY_TOKEN)) {
            return null;
        }
        return new AccessToken(preferences.getString(KEY_TOKEN, null),
                preferences.getString(KEY_USER_ID, null), new Date(preferences.getLong(KEY_EXPIRES, 0)));
    }

    /**
     * Only writes the stored token; unlike the SDK, no token-change broadcast goes out to
     * trackers.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        SharedPreferences.Editor editor = preferences().edit().clear();
        if (token != null) {
            editor.putString(KEY_TOKEN, token.mToken)
                    .putString(KEY_USER_ID, token.mUserId)
                    .putLong(KEY_EXPIRES, token.mExpires.getTime());
        }
        editor.apply();
    }

    /**
     * Extends a current, unexpired token, as the SDK's token refresh does.
     */
    public static void refreshCurrentAccessTokenAsync() {
        // Unlike the SDK, which asks the Graph API for a new expiry, no request is made here and
        // the expiry simply moves 60 days past now.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = getCurrentAccessToken();
                if (token != null && !token.isExpired()) {
                    setCurrentAccessToken(new AccessToken(token.mToken, token.mUserId,
                            new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60))));
                }
            }
        });
    }
}
