package tv.caldeto.android;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactContext;

import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.NotificationReceiveSetting;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.ReactModuleRegister;
import tv.caldeto.android.react.java.EventsModule;
import tv.caldeto.android.react.java.InitModule;
import tv.caldeto.android.react.js.DashboardModule;
import tv.caldeto.android.service.ClipboardMonitorService;
import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.videoutils.MediaFactory;

/**
 * The application. It hosts the React Native instance that runs the JS side, and keeps the login
 * id: "fake_user" (a guest) until a login names the account.
 */
public class AppContext extends Application {

    private static final String ACCOUNT_PREFERENCES = "account";
    private static final String LOGIN_ID = "login_id";

    private static AppContext sInstance;

    private ReactInstanceManager mReactInstanceManager;
    /**
     * Set once the JS side runs. JS modules are read from it, also from worker threads.
     */
    private volatile ReactContext mReactContext;
    private Handler mWorkHandler;

    /**
     * The account a LOGIN event carries becomes the login id. Registered first, so it runs before
     * the screens' LOGIN listeners.
     */
    private final EventsModule.EventListener<FeedItem> mLoginListener = new EventsModule.EventListener<FeedItem>() {
        @Override
        public void onEvent(String eventName, FeedItem user) {
            if (user != null) {
                setLoginId(user.getId());
            }
        }
    };

    public static AppContext getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        MediaFactory.init(this);
        createNotificationChannel();
        monitorClipboard();

        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(this)
                .addPackage(new ReactModuleRegister())
                .build();
        mReactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
                mReactContext = context;
                EventsModule.getInstance().registerEvent(EventsModule.EVENT_LOGIN, mLoginListener);
            }
        });
        mReactInstanceManager.createReactContextInBackground();
    }

    /**
     * PushFactory builds its notifications on the channel named after the package.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getPackageName(),
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * Each new clip's text goes to ClipboardMonitorService, which offers to share a link in it.
     */
    private void monitorClipboard() {
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    Intent intent = new Intent(AppContext.this, ClipboardMonitorService.class);
                    intent.putExtra("text", clip.getItemAt(0).coerceToText(AppContext.this).toString());
                    try {
                        startService(intent);
                    } catch (IllegalStateException e) {
                        // The app is in the background and may not start services; the clip is not offered.
                    }
                }
            }
        });
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        return mReactContext.getJSModule(moduleInterface);
    }

    /**
     * The callback runs on the main thread once the JS side has reported it is ready.
     */
    public void addInitializedCallback(InitModule.InitializedCallback callback) {
        InitModule.addInitializedCallback(callback);
    }

    public String getLoginId() {
        return getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_PRIVATE).getString(LOGIN_ID, Constant.FAKE_USER_ID);
    }

    public void setLoginId(String loginId) {
        getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_PRIVATE).edit().putString(LOGIN_ID, loginId).apply();
    }

    public boolean isFakeUser() {
        return Constant.FAKE_USER_ID.equals(getLoginId());
    }

    public boolean isLogin() {
        return !isFakeUser();
    }

    /**
     * Stores the account's notification settings from the server in UserSettings.
     */
    public void syncSetting() {
        FeedItemFactory factory = new FeedItemFactory();
        factory.registerModel(FeedItem.Type.OBJ_USER_SETTING, FeedItemFactory.JsonFeedItemCreator.getInstance());
        getJSModule(DashboardModule.class).getUserSetting(ReactCallback.obtain(
                new ReactCallback.Callback.FeedModelCallback<NotificationReceiveSetting>(factory) {
                    @Override
                    public void onSuccess(NotificationReceiveSetting setting) {
                        if (setting != null) {
                            UserSettings.saveNotificationPermission_todayOn6CHAN(setting.getToDayOn6Chan());
                            UserSettings.saveNotificationPermission_mostViral(setting.getMostViral());
                            UserSettings.saveNotificationPermission_newFriend(setting.getNewFriend());
                            UserSettings.saveNotificationPermission_pointChange(setting.getPointChange());
                            UserSettings.saveNotificationPermission_follow(setting.getFollow());
                            UserSettings.saveNotificationPermission_newPost(setting.getNewPost());
                            UserSettings.saveNotificationPermission_comment(setting.getComment());
                            UserSettings.saveNotificationPermission_reply(setting.getReply());
                        }
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo error) {
                        return false;
                    }
                }));
    }

    /**
     * Runs the runnable on a worker thread, one runnable after another.
     */
    public void executeRunnable(Runnable runnable) {
        if (mWorkHandler == null) {
            HandlerThread workThread = new HandlerThread("app_work");
            workThread.start();
            mWorkHandler = new Handler(workThread.getLooper());
        }
        mWorkHandler.post(runnable);
    }

    /**
     * When the friends list was last loaded (epoch ms); new friends are counted from then.
     */
    public long getFriendsRequestTime() {
        return UserSettings.getLastRefreshFriendsTime();
    }

    public void updateFriendsRequestTime() {
        UserSettings.saveLastRefreshFriendsTime(System.currentTimeMillis());
    }

    /**
     * When the new-friends count was last fetched (epoch ms).
     */
    public long getNewFriendsStatusRequestTime() {
        return UserSettings.getLastRefreshFriendsStatusTime();
    }

    public void updateNewFriendsStatusRequestTime() {
        UserSettings.saveLastRefreshFriendsStatusTime(System.currentTimeMillis());
    }

    public int getSysWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }
}
