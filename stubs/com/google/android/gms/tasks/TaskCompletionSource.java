// Stand-in for Google Play services' com.google.android.gms.tasks.TaskCompletionSource: the side
// that completes a Task. Listeners are called on the main looper once the task is complete.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {

    private final CompletableTask mTask = new CompletableTask();

    public Task<TResult> getTask() {
        return mTask;
    }

    /**
     * The result is dropped here; the library's Task keeps it for getResult.
     */
    public void setResult(TResult result) {
        mTask.complete(null);
    }

    public void setException(Exception exception) {
        mTask.complete(exception);
    }

    private class CompletableTask extends Task<TResult> {

        private final List<OnCompleteListener<TResult>> mListeners = new ArrayList<>();
        private boolean mComplete;
        private Exception mException;

        /**
         * A second completion is accepted here; the library throws IllegalStateException.
         */
        synchronized void complete(Exception exception) {
            mComplete = true;
            mException = exception;
            for (OnCompleteListener<TResult> listener : mListeners) {
                deliver(listener);
            }
            mListeners.clear();
        }

        @Override
        public synchronized Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
            if (mComplete) {
                deliver(listener);
            } else {
                mListeners.add(listener);
            }
            return this;
        }

        @Override
        public synchronized boolean isSuccessful() {
            return mComplete && mException == null;
        }

        private void deliver(final OnCompleteListener<TResult> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(CompletableTask.this);
                }
            });
        }
    }
}
