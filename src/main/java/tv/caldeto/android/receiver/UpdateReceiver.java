package tv.caldeto.android.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.caldeto.android.setting.UserSettings;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // while update, figure need we clear alive pushes?
        UserSettings.clearAlivePushes();
        // Stored alive pushes are cleared first, then the shown notifications, so neither set
        // outlives an update.
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clear all alive pushes while user update app.
        notifyManager.cancelAll();
    }
}
