package tv.caldeto.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.java.InitModule;

public class ShareActivity extends ReactBridgeActivity {

    private static final String TAG = "ShareActivity";
    private FeedItemFactory mFactory;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_empty);
        mFactory = new FeedItemFactory();
        mFactory.registerModel(FeedItem.Type.FEED_MULTI_POST,
            FeedItemFactory.JsonFeedItemCreator.getInstance());
        mFactory.registerModel(FeedItem.Type.FEED_GIF_POST,
            FeedItemFactory.JsonFeedItemCreator.getInstance());
        mFactory.registerModel(FeedItem.Type.FEED_VIDEO_POST,
            FeedItemFactory.JsonFeedItemCreator.getInstance());
        //Handle the intent once the app has finished initializing.
        AppContext.getInstance().addInitializedCallback(new InitModule.InitializedCallback() {
            @Override
            public void initialized(String id) {
                onInitialized();
            }
        });

    }

    private void onInitialized(){
        handleIntent();
    }

    private void handleIntent(){
        if (getIntent().getAction().equals(Intent.ACTION_SEND) ||
                getIntent().getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
            //Convert intent into internal protocol schema path to store and restore data.
            Uri uri = NativeDispatcher.convertIntentToUriForShareAction(getIntent());

            //start homeactivity.
            Intent i = new Intent(AppContext.getInstance(), HomeActivity.class);
            //clear the activities on top of HomeActivity.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //setData with internal schema path.
            i.setData(uri);
            //start the activity with the new intent.
            startActivity(i);
        }
        //close ShareActivity.
        finish();

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
