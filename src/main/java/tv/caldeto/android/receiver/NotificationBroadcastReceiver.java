/*
 * Turns taps on and dismissals of push notifications into app actions and statistics events.
 * onReceive reads a NotificationPush from the intent extras. Without one, it records a
 * "push_pending_intent_error" event and stops. A click opens HomeActivity on a deep-link URI built
 * from the push. Both a click and a dismissal record an event, drop the push from the stored alive
 * pushes and save its id as handled. Events are sent by sendPushEvent, which waits for AppContext
 * initialization before reporting.
 */
package tv.caldeto.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.HomeActivity;
import tv.caldeto.android.model.NotificationPush;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.react.java.InitModule;
import tv.caldeto.android.setting.UserSettings;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String ACTION_NOTIFICATION_CANCELLED = "notification_cancelled";
    public static final String KEY_PUSH = "key_push";

    /**
     * Filled only from the current intent's extras; sendPushEvent's callback reads this field
     * later, when initialization completes, not when the event is queued.
     */
    private NotificationPush mPush;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (intent.getExtras() != null) {
            mPush = intent.getExtras().getParcelable(KEY_PUSH);
        }

        // Covers both a missing extras bundle and a bundle without KEY_PUSH; actions other than
        // the two constants fall through with no effect.
        if (mPush == null) {
            sendPushEvent("push_pending_intent_error");
            return;
        }

        if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Intent activityIntent = new Intent(context, HomeActivity.class);
            // Required because the activity is started from a receiver's Context, not from an
            // Activity.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent.setData(Uri.parse(mPush.getUrl() + "?type=" + mPush.getType() + "&id=" + mPush.getId() + "&from=push"));
            context.startActivity(activityIntent);

            sendPushEvent("push_click");
            UserSettings.deleteAlivePush(mPush.getId());
            // Save handled push id.
            UserSettings.saveHandledPushId(mPush.getId());
        } else if (ACTION_NOTIFICATION_CANCELLED.equals(action)) {
            sendPushEvent("push_remove");
            UserSettings.deleteAlivePush(mPush.getId());
            // Save handled push id.
            UserSettings.saveHandledPushId(mPush.getId());
        }
    }

    private void sendPushEvent(final String event) {
        // The event is reported only once the callback fires; the id argument is not used.
        AppContext.getInstance().addInitializedCallback(new InitModule.InitializedCallback() {
            @Override
            public void initialized(String id) {
                Bundle bundle = new Bundle();
                // The push may be missing when the pending intent carried no extras.
                if (mPush != null) {
                    bundle.putString("push_id", mPush.getId());
                    bundle.putString("type", mPush.getType());
                    bundle.putString("native_push", mPush.isNativePush() ? "1" : "0");
                }

                // The bundle is empty when no push was parsed, so the event name alone is
                // reported.
                StatisticsManager.getInstance().onForceEvent(event, bundle);
            }
        });
    }
}
