// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.FirebaseJobDispatcher.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    static final int SCHEDULE_RESULT_SUCCESS = 0;
    static final int SCHEDULE_RESULT_BAD_SERVICE = 4;

    private final GooglePlayDriver mDriver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Throws when the driver cannot schedule the job.
     */
    public void mustSchedule(Job job) {
        int result = mDriver.schedule(job);
        if (result != SCHEDULE_RESULT_SUCCESS) {
            // Firebase JobDispatcher throws its ScheduleFailedException here instead.
            throw new IllegalStateException("Scheduling job " + job.mTag + " failed: " + result);
        }
    }
}
