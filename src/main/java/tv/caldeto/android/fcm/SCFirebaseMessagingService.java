/*
 * Handles incoming FCM data messages. Each key-value pair of the data payload is copied into a
 * Bundle, and an arrival event is reported with the message's id and type. The Bundle is then sent
 * through a Handler created in onCreate, where PushFactory.startPush runs first and startPushJob
 * second with the same data.
 */
package tv.caldeto.android.fcm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import tv.caldeto.android.SCLog;
import tv.caldeto.android.utils.PushFactory;

public class SCFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private Handler mHandler;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SCLog.d(TAG, "From: " + remoteMessage.getFrom());
        // A message with no data payload is only logged.
        if (remoteMessage.getData().size() > 0) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String,String> item : remoteMessage.getData().entrySet()) {
                bundle.putString(item.getKey(),item.getValue());
            }
            // id or type is null when the message lacks that key, since Map.get returns null for
            // an absent key.
            PushFactory.sendPushEvent(remoteMessage.getData().get("id")
                    ,remoteMessage.getData().get("type"),"push_arrive");
            Message message = Message.obtain();
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The no-argument Handler binds to the Looper of the thread that runs onCreate.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                PushFactory.getInstance().startPush(SCFirebaseMessagingService.this,msg.getData());
                PushFactory.getInstance().startPushJob(SCFirebaseMessagingService.this,msg.getData());
            }
        };
    }
}
