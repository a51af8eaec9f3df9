// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.GooglePlayDriver, the link to
// the system scheduler. It runs a job as the scheduler would, on the main looper: it creates the
// job's service, attaches it to the application, calls onCreate and onStartJob, and logs what the
// job returned; a finished job's service is destroyed.
package com.firebase.jobdispatcher;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class GooglePlayDriver {

    static final String TAG = "FJD.GooglePlayDriver";

    private final Application mApplication;

    public GooglePlayDriver(Context context) {
        mApplication = (Application) context.getApplicationContext();
    }

    int schedule(final Job job) {
        final JobService service;
        try {
            service = job.mService.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "Cannot create the service of job " + job.mTag, e);
            return FirebaseJobDispatcher.SCHEDULE_RESULT_BAD_SERVICE;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.attach(mApplication, null, job.mService.getName(), null, mApplication, null);
                service.onCreate();
                JobInvocation invocation = new JobInvocation(job.mTag, job.mExtras, service);
                boolean moreWork = service.onStartJob(invocation);
                Log.i(TAG, "Job " + job.mTag + " started in " + job.mService.getSimpleName()
                        + ", more work: " + moreWork);
                if (!moreWork) {
                    invocation.finish(false);
                }
            }
        });
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
