// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.JobParameters: what a running
// job was scheduled with.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    Bundle getExtras();
}
