// Stand-in for Google Play services' com.google.android.gms.tasks.Task: the outcome of an
// asynchronous operation.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);

    public abstract boolean isSuccessful();
}
