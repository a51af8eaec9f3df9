/*
 * IntentService that forwards the extras of each intent to PushFactory. onHandleIntent runs on the
 * worker thread and posts a Message to the Handler built in onCreate, so startPush runs on the
 * thread that created the service, normally the main thread.
 */
package tv.caldeto.android.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import tv.caldeto.android.utils.PushFactory;

public class NotificationService extends IntentService {

    private Handler mHandler;

    public NotificationService(String name) {
        super(name);
    }

    /**
     * No-argument constructor the system uses to create the service; it names the worker thread
     * "push".
     */
    public NotificationService(){
        super("push");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent is dropped, but a non-null intent with null extras is still posted.
        if(intent != null){
            Message msg = Message.obtain();
            msg.setData(intent.getExtras());
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                PushFactory.getInstance().startPush(NotificationService.this,msg.getData(),false);
            }
        };
    }
}
