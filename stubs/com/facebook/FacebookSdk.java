// Stand-in for the Facebook SDK's com.facebook.FacebookSdk. The real SDK learns the application
// from its init provider; here it is the process's application.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
