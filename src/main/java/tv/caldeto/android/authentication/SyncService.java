package tv.caldeto.android.authentication;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

import tv.caldeto.android.fcm.NotificationService;
import tv.caldeto.android.model.NotificationPush;
import tv.caldeto.android.setting.UserSettings;

/**
 * Binds the sync adapter of the sync account (see SyncAccountCreator). It syncs no data: each run,
 * every 6 hours, wakes the app. It schedules WakeService and posts again, silently, the
 * notifications still alive, which a restart of the device has removed.
 */
public class SyncService extends Service {
    private SyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        mSyncAdapter = new SyncAdapter(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }

    private static class SyncAdapter extends AbstractThreadedSyncAdapter {

        SyncAdapter(Context context) {
            super(context, true);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority,
                ContentProviderClient provider, SyncResult syncResult) {
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getContext()));
            dispatcher.mustSchedule(dispatcher.newJobBuilder()
                    .setService(WakeService.class)
                    .setTag("wake")
                    .build());
            for (NotificationPush push : UserSettings.getAlivePushes()) {
                try {
                    getContext().startService(new Intent(getContext(), NotificationService.class)
                            .putExtras(push.getRecallPushExtras()));
                } catch (IllegalStateException e) {
                    // The app is in the background and may not start services; the push is not shown.
                }
            }
        }
    }
}
