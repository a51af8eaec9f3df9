/*
 * Job service that turns a scheduled job's extras into a push through PushFactory, doing all of
 * the work inside onStartJob.
 */
package tv.caldeto.android.fcm;

import android.os.Bundle;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import tv.caldeto.android.utils.PushFactory;

public class NotificationJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Bundle bundle = jobParameters.getExtras();
        // The result is ignored: both branches return false, so the dispatcher treats the job as
        // finished as soon as startPush returns.
        if (PushFactory.getInstance().startPush(this,bundle,false)){
            return false;
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        jobFinished(jobParameters,false);
        return false;
    }
}
