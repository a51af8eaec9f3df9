// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth. Signing in with a credential
// that holds a token makes the account of that provider token the current user.
package com.google.firebase.auth;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";
    private static FirebaseAuth sInstance;
    private String mCurrentUid;

    public static FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (TextUtils.isEmpty(credential.mToken)) {
            source.setException(new IllegalArgumentException("Empty " + credential.mProvider + " token"));
        } else {
            // The uid comes from provider and token, so a new token gives another uid, while the
            // library's uid follows the account.
            mCurrentUid = UUID.nameUUIDFromBytes((credential.mProvider + credential.mToken).getBytes()).toString();
            Log.i(TAG, "Signed in with " + credential.mProvider + " as " + mCurrentUid);
            source.setResult(new AuthResult() {
            });
        }
        return source.getTask();
    }

    public void signOut() {
        Log.i(TAG, "Signed out " + mCurrentUid);
        mCurrentUid = null;
    }
}
