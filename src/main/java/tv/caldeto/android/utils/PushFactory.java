/*
 * Shows push notifications, both from incoming bundles and from a cached list of native pushes
 * fetched through a feed collection backed by the native push JS module. requestNativePush refills
 * that cache in UserSettings when it is empty or stale. At most once per day since the last shown
 * notification, startNativePush takes the first cached push not yet handled, logs its arrival,
 * shows it and schedules a NotificationJobService job with the same extras. startPush turns a
 * bundle into a NotificationPush. sendNotification builds the notification and its click and
 * delete broadcasts, then records the show time and the alive push that later calls depend on.
 */
package tv.caldeto.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.SCLog;
import tv.caldeto.android.fcm.NotificationJobService;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.NotificationPush;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.react.java.InitModule;
import tv.caldeto.android.react.js.NativePushModule;
import tv.caldeto.android.receiver.NotificationBroadcastReceiver;
import tv.caldeto.android.setting.UserSettings;

public class PushFactory {
    private static final String TAG = "PushFactory";
    private FeedItemFactory mFactory;
    private FeedCollection mDataCollection;
    /**
     * Created by the first getInstance call and reused after that, so the lazily built
     * mDataCollection is shared by all callers.
     */
    private static PushFactory sInstance;

    /**
     * Minimum gap since the last shown notification before startNativePush shows another cached
     * push.
     */
    private static final int COUNT_NEED_NATIVE_PUSH_DAYS = 1;
    /**
     * Age after which the cached native pushes are refetched even when the cache is not empty.
     */
    private static final int COUNT_NEED_REQUEST_NATIVE_PUSH_HOURS = 6;
    /**
     * Same value as Notification.PRIORITY_MAX; used only for forced heads-up pushes.
     */
    private static final int HEADS_UP_PRIORITY = 2;

    private PushFactory() {
        mFactory = new FeedItemFactory();
        // feed item types that the native push feed can deliver
        mFactory.registerModel(FeedItem.Type.FEED_POST_SIMPLE, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mFactory.registerModel(FeedItem.Type.FEED_POST_BIG_GIF, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mFactory.registerModel(FeedItem.Type.FEED_POST_BIG_MULTI, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mFactory.registerModel(FeedItem.Type.FEED_POST_BIG_VIDEO, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mFactory.registerModel(FeedItem.Type.FEED_POST_LIST_GIF, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mFactory.registerModel(FeedItem.Type.FEED_POST_LIST_MULTI, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mFactory.registerModel(FeedItem.Type.FEED_POST_LIST_VIDEO, FeedItemFactory.JsonFeedItemCreator.getInstance());
    }

    public static PushFactory getInstance() {
        if (sInstance == null) {
            sInstance = new PushFactory();
        }
        return sInstance;
    }


    public void requestNativePush() {
        SCLog.d(TAG, "requestNativePush");
        // Refreshes when the cache is null or empty, or when the last successful request is older
        // than six hours: a request made seven hours ago is 25,200,000 ms old, which is more than
        // 21,600,000, so it refreshes.
        if (UserSettings.getNativePushes() == null
                || UserSettings.getNativePushes().size() == 0
                || System.currentTimeMillis() - UserSettings.getRequestNativePushTime()
                > TimeUnit.HOURS.toMillis(COUNT_NEED_REQUEST_NATIVE_PUSH_HOURS)) {
            // Built once and kept, so every refresh goes through the same collection and its size
            // reflects the latest result.
            if (mDataCollection == null) {
                mDataCollection = new FeedCollection(AppContext.getInstance().getJSModule(NativePushModule.class),
                        null,
                        mFactory);
            }
            mDataCollection.refresh(null, new FeedCollection.RequestCallback() {
                @Override
                public void onSuccess(List<FeedItemData> models, int effectCount) {
                    SCLog.d(TAG, "onSuccess mDataCollection.size() = " + mDataCollection.size());
                    // The request time is saved and the cache replaced only when items arrived. An
                    // empty result keeps the old cache and timestamp, so the next call tries
                    // again.
                    if (mDataCollection.size() > 0) {
                        UserSettings.saveRequestNativePushTime(System.currentTimeMillis());
                        ArrayList<NotificationPush> pushes = new ArrayList<>();
                        for (FeedItemData feedItemData : mDataCollection) {
                            // Each feed model is treated as a Post and turned into a
                            // NotificationPush through getPush(true).
                            pushes.add(((Post)(feedItemData.getModel())).getPush(true));
                        }
                        UserSettings.saveNativePushes(pushes);
                    }
                }

                @Override
                public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                    SCLog.d(TAG, "onError error =" + errorInfo.getMessage());
                    return false;
                }
            });

        }
    }

    public void startNativePush(Context context) {
        // Example: if the last notification was shown 20 hours ago, nothing happens. At 25 hours,
        // cached pushes are checked. savePushShowTime in sendNotification resets this clock.
        if (System.currentTimeMillis() - UserSettings.getPushShowTime() >= TimeUnit.DAYS.toMillis(COUNT_NEED_NATIVE_PUSH_DAYS)) {
            List<NotificationPush> pushes = UserSettings.getNativePushes();
            for (NotificationPush push : pushes) {
                // The first unhandled push wins, and the return means at most one push is shown
                // per call and no refresh is requested in that case.
                if (needShowPush(push.getId())) {
                    sendPushEvent(push, "push_arrive");
                    // startPush shows it now, and the scheduled job below gets the same extras.
                    startPush(context, push.getNativePushExtras());
                    startPushJob(context, push.getNativePushExtras());
                    return;
                }
            }
            // Reached only when no cached push remains to be shown. requestNativePush still
            // applies its own empty-or-stale check.
            requestNativePush();
        }
    }

    /**
     * Null or empty ids are never shown. Bundle pushes always pass the id part because
     * initPushData fills a missing id with a random UUID.
     */
    private boolean needShowPush(String id) {
        if (!TextUtils.isEmpty(id) && !UserSettings.getHandledPushIdsList().contains(id)) {
            return true;
        }
        return false;
    }

    /**
     * Schedules one job tagged "message" through the Google Play driver, carrying the push bundle
     * as extras. mustSchedule throws if scheduling fails instead of returning a result code.
     */
    public void startPushJob(Context context, Bundle bundle) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

        Job myJob = dispatcher.newJobBuilder()
                .setService(NotificationJobService.class)
                .setExtras(bundle)
                .setTag("message")
                .build();

        dispatcher.mustSchedule(myJob);
    }

    /**
     * Returns true only when a thumbnail image load was started. A null bundle, an already handled
     * push or a push without a thumbnail gives false; the last of these shows a text notification
     * at once.
     */
    public boolean startPush(final Context context, Bundle bundle, boolean needSimplePush) {
        boolean jobScheduled = false;
        if (bundle != null) {
            final NotificationPush push = initPushData(bundle);
            if (needShowPush(push.getId())) {
                if (!TextUtils.isEmpty(push.getThumbnail())) {
                    // The text-only notification shown first is later replaced by the image
                    // version, because both use the push id's hash as notify id.
                    if (needSimplePush) {
                        sendNotification(context, push, null);
                    }
                    String thumbUrl = ImageUtils.getThumbUrl(push.getThumbnail(),
                            0,
                            0,
                            ImageUtils.ImageSize.NORMAL);
                    // Marks the start so the image notification comes no sooner than two seconds
                    // after it. A bitmap ready after 500 ms is posted with a full 2000 ms delay,
                    // about 2.5 s in total. A bitmap ready after 3 s is sent at once.
                    final long timeStamp = System.currentTimeMillis();
                    ImageUtils.getBitmap(context, thumbUrl, new ImageUtils.BitmapCallback() {
                        @Override
                        public void onLoaded(final Bitmap bitmap) {
                            // Checked again because the push may have been handled while the image
                            // was loading.
                            if (needShowPush(push.getId())) {
                                if (System.currentTimeMillis() - timeStamp >= TimeUnit.SECONDS.toMillis(2)) {
                                    sendNotification(context, push, bitmap);
                                } else {
                                    // Delayed posts run on the main thread through a Handler on
                                    // the main looper.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendNotification(context, push, bitmap);
                                        }
                                    }, TimeUnit.SECONDS.toMillis(2));
                                }
                            }
                        }

                        // A failed load does nothing, so only the text notification, if one was
                        // sent, stays visible.
                        @Override
                        public void onFailed() {

                        }
                    });
                    jobScheduled = true;
                } else {
                    sendNotification(context, push, null);
                }
            }
        }
        return jobScheduled;
    }

    public boolean startPush(Context context, Bundle bundle) {
        return startPush(context, bundle, true);
    }

    /**
     * The click and delete broadcasts use request codes hash and hash + 1 so their PendingIntents
     * stay distinct. FLAG_UPDATE_CURRENT swaps in the latest push extras when the same push is
     * posted again.
     */
    public void sendNotification(Context context, NotificationPush push, Bitmap bitmap) {
        //setup the notification hit event, whether user clicks the notification or cancels the notification
        Intent intentClick = new Intent(context, NotificationBroadcastReceiver.class);
        intentClick.setAction("notification_clicked");
        intentClick.putExtra("key_push", push);

        PendingIntent pendingIntentClick =
                PendingIntent.getBroadcast(context, push.getId().hashCode(), intentClick,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentCancel = new Intent(context, NotificationBroadcastReceiver.class);
        intentCancel.setAction("notification_cancelled");
        intentCancel.putExtra("key_push", push);

        PendingIntent pendingIntentCancel =
                PendingIntent.getBroadcast(context, push.getId().hashCode() + 1, intentCancel,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Reposting a push with the same id replaces its notification instead of adding a second
        // one.
        int notifyId = push.getId().hashCode();
        int priority = Notification.PRIORITY_DEFAULT;
        int defaultSetting = 0;
        defaultSetting |= push.isSound() ? Notification.DEFAULT_SOUND : 0;
        defaultSetting |= push.isVibration() ? Notification.DEFAULT_VIBRATE : 0;
        defaultSetting |= push.isLights() ? Notification.DEFAULT_LIGHTS : 0;
        // Forced heads-up always vibrates and uses maximum priority, even when the push turned
        // vibration off.
        if (push.isForceHeadsUp()) {
            defaultSetting |= Notification.DEFAULT_VIBRATE;
            priority = HEADS_UP_PRIORITY;
        }


        NotificationManager manager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The package name serves as the notification channel id.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, context.getPackageName()).setSmallIcon(R.drawable.ic_background)
                        .setAutoCancel(true)
                        .setColor(0x1bb76f)
                        .setDefaults(defaultSetting)
                        .setContentIntent(pendingIntentClick)
                        .setDeleteIntent(pendingIntentCancel)
                        .setVisibility(push.getVisibility())
                        .setContentTitle(push.getTitle())
                        .setPriority(priority);
        // Each push gets its own group on Android N and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setGroup(push.getId());
        }

        // HTML in the body is reduced to plain text for the standard content. An empty body
        // repeats the title.
        if (!TextUtils.isEmpty(push.getBody())) {
            builder.setContentText(Html.fromHtml(push.getBody()).toString());
        } else {
            builder.setContentText(push.getTitle());
        }

        if (!TextUtils.isEmpty(push.getThumbnail())) {
            // Custom views apply only when a thumbnail exists and the card type is neither empty
            // nor "0". Type "2" also gets the big view. A null bitmap leaves the views without an
            // image.
            if (!"0".equals(push.getCardType()) && !TextUtils.isEmpty(push.getCardType())) {
                if ("2".equals(push.getCardType())) {
                    builder.setCustomBigContentView(getBigRemoteView(context, push, bitmap));
                }
                builder.setCustomContentView(getSmallRemoteView(context, push, bitmap));
            }
        }

        // Saved before notify; startNativePush measures its one-day gap from this value.
        UserSettings.savePushShowTime(System.currentTimeMillis());
        Notification notification = builder.build();
        // FLAG_ONLY_ALERT_ONCE keeps the image version from sounding or vibrating again when it
        // replaces the text version.
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        manager.notify(notifyId, notification);
        UserSettings.saveAlivePush(push);

        // Recall pushes log no show event. Others log "push_show_image" when a bitmap was attached
        // and "push_show" otherwise.
        if (!push.isRecall()) {
            String eventKey = bitmap == null ? "push_show" : "push_show_image";
            sendPushEvent(push, eventKey);
        }
    }

    /**
     * The time shown is the current local time as HH:mm. The " · " separator goes in only when a
     * board name is present, so the time follows the board name. The body is set raw, without HTML
     * stripping.
     */
    public RemoteViews getBigRemoteView(Context context, NotificationPush push, Bitmap bitmap) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");
        final Calendar calFrom = Calendar.getInstance();
        String currentTime = dateFormatter.format(calFrom.getTime());

        RemoteViews contentBig = new RemoteViews(context.getPackageName(), R.layout.layout_push_big);
        contentBig.setTextViewText(R.id.body, push.getBody());
        contentBig.setTextViewText(R.id.title, push.getTitle());
        contentBig.setTextViewText(R.id.board_name, push.getBoardName());
        contentBig.setTextViewText(R.id.time, (TextUtils.isEmpty(push.getBoardName()) ? "" : " · ")
                + currentTime);
        if (bitmap != null) {
            contentBig.setImageViewBitmap(R.id.thumbnail, bitmap);
        }
        return contentBig;
    }

    /**
     * Compact view with body, current HH:mm time and the optional bitmap; it has no title or board
     * name.
     */
    public RemoteViews getSmallRemoteView(Context context, NotificationPush push, Bitmap bitmap) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");
        final Calendar calFrom = Calendar.getInstance();
        String currentTime = dateFormatter.format(calFrom.getTime());

        RemoteViews contentSmall = new RemoteViews(context.getPackageName(), R.layout.layout_push_small);
        contentSmall.setTextViewText(R.id.body, push.getBody());
        contentSmall.setTextViewText(R.id.time, currentTime);
        if (bitmap != null) {
            contentSmall.setImageViewBitmap(R.id.thumbnail, bitmap);
        }
        return contentSmall;
    }

    /**
     * Sends the native flag as "1" or "0"; '1' + "" gives the string "1".
     */
    public static void sendPushEvent(NotificationPush push, String event) {
        PushFactory.sendPushEvent(push.getId(),
                push.getType(),
                push.isNativePush() ? '1' + "" : "0",
                event);
    }

    /**
     * Always sends the event as non-native.
     */
    public static void sendPushEvent(final String pushId, final String pushType, final String event) {
        PushFactory.sendPushEvent(pushId, pushType, "0", event);
    }

    public static void sendPushEvent(final String pushId,
            final String pushType,
            final String push_native,
            final String event) {
        // The statistics event is built and sent only inside the initialized callback, so it waits
        // for app initialization.
        AppContext.getInstance().addInitializedCallback(new InitModule.InitializedCallback() {
            @Override
            public void initialized(String id) {
                Bundle values = new Bundle();
                values.putString("push_id", pushId);
                values.putString("type", pushType);
                values.putString("native_push", push_native);
                StatisticsManager.getInstance().onForceEvent(event, values);
            }
        });
    }

    /**
     * Missing ids become random UUIDs. Sound, vibration and lights default to on, and heads-up,
     * recall and native default to off. Visibility keeps its default when the value is absent or
     * not an integer.
     */
    private NotificationPush initPushData(Bundle bundle) {
        NotificationPush push = new NotificationPush();
        push.setId(TextUtils.isEmpty(bundle.getString("id")) ? UUID.randomUUID().toString() :
                bundle.getString("id"));
        push.setBody(bundle.getString("body"));
        push.setThumbnail(bundle.getString("thumbnail"));
        push.setTitle(bundle.getString("title"));
        push.setType(bundle.getString("type"));
        push.setUrl(bundle.getString("url"));
        push.setBoardName(bundle.getString("board_name"));
        push.setCardType(bundle.getString("card_type"));
        push.setSound(getBooleanFromIntString(bundle.getString("enable_sound"), true));
        push.setVibration(getBooleanFromIntString(bundle.getString("enable_vibration"), true));
        push.setLights(getBooleanFromIntString(bundle.getString("enable_lights"), true));
        push.setForceHeadsUp(getBooleanFromIntString(bundle.getString("force_heads_up"), false));
        push.setRecall(getBooleanFromIntString(bundle.getString("is_recall"), false));
        push.setNativePush(getBooleanFromIntString(bundle.getString("is_native_push"), false));
        try {
            push.setVisibility(Integer.parseInt((bundle.getString("visibility"))));
        } catch (Exception e) {
        }

        return push;
    }

    /**
     * Example: "1" gives true and "0" or "2" gives false. null or "yes" makes parseInt throw, and
     * the default is returned.
     */
    private boolean getBooleanFromIntString(String boolStr, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            result = Integer.parseInt(boolStr) == 1;
        } catch (Exception e) {
        }
        return result;
    }
}
