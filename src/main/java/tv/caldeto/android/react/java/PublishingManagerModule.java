/*
 * Native module registered under "PublishingManagerModule" on a plain Context base. Beyond its
 * name, it offers JS no methods.
 */
package tv.caldeto.android.react.java;

import android.content.Context;

import com.facebook.react.bridge.ContextBaseJavaModule;

public class PublishingManagerModule extends ContextBaseJavaModule {
    public static final String TAG = "PublishingManagerModule";
    public PublishingManagerModule(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return TAG;
    }


}
