// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.JobService: the service a
// scheduled job runs in (see GooglePlayDriver).
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /**
     * @return true while work goes on; the job then ends with jobFinished.
     */
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        ((JobInvocation) job).finish(needsReschedule);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
