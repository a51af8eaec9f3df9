// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.JobInvocation: one run of a job
// in its service. Finishing it ends the service, as the scheduler unbinds it.
package com.firebase.jobdispatcher;

import android.os.Bundle;
import android.util.Log;

final class JobInvocation implements JobParameters {

    private final String mTag;
    private final Bundle mExtras;
    private final JobService mService;
    private boolean mFinished;

    JobInvocation(String tag, Bundle extras, JobService service) {
        mTag = tag;
        mExtras = extras;
        mService = service;
    }

    @Override
    public Bundle getExtras() {
        return mExtras;
    }

    void finish(boolean needsReschedule) {
        if (!mFinished) {
            mFinished = true;
            Log.i(GooglePlayDriver.TAG, "Job " + mTag + " finished, reschedule: " + needsReschedule);
            mService.onDestroy();
        }
    }
}
