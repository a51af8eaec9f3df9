/*
 * Scheduled job that defers its work until the app finishes initializing: onStartJob registers a
 * callback that then sends a forced server_active statistics event and starts native push. The job
 * is marked finished at once and returns false, so the scheduler neither waits for that callback
 * nor reschedules the job.
 */
package tv.caldeto.android.authentication;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.react.java.InitModule;
import tv.caldeto.android.utils.PushFactory;

/**
 * Job that reports server activity and starts native push once the app is initialized.
 */

public class WakeService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        startRequestNativePush();
        jobFinished(job, false);
        return false;
    }

    private void startRequestNativePush(){
        AppContext.getInstance().addInitializedCallback(new InitModule.InitializedCallback() {
            @Override
            public void initialized(final String id) {
                StatisticsManager.getInstance().onForceEvent("server_active", null);
                PushFactory.getInstance().startNativePush(getApplication());
            }
        });
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
