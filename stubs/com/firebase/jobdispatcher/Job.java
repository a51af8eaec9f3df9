// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.Job: a job to run in a
// JobService, with its tag and extras.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job {

    final Class<? extends JobService> mService;
    final Bundle mExtras;
    final String mTag;

    private Job(Builder builder) {
        mService = builder.mService;
        mExtras = builder.mExtras;
        mTag = builder.mTag;
    }

    public static final class Builder {

        private Class<? extends JobService> mService;
        private Bundle mExtras;
        private String mTag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            mExtras = extras;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        /**
         * Nothing is checked here, unlike the library, whose build rejects a job that lacks its
         * service or tag.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
