package tv.caldeto.android;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities. An intent delivered to a running activity is routed by
 * NativeDispatcher.
 */
public class ReactBridgeActivity extends AppCompatActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatchIntent(intent);
    }

    protected void dispatchIntent(Intent intent) {
        NativeDispatcher.getInstance().onNewIntent(this, intent, getSupportFragmentManager());
    }
}
