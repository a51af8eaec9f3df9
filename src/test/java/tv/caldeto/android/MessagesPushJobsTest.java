/*
 * Tests the messages tab, push notifications, the sync account and the bridge the JS side calls
 * through, checking Android shadows, the FA log and TestStore's records. receive() feeds pushes by
 * starting the messaging service with the data as intent extras, and notifications are found by
 * the hash code of their push id. runSync() binds the sync service and starts a sync under the
 * system uid, which is when cached or recalled notifications get posted. The last helpers read
 * private fields by reflection to reach the native bridge and the JS side's settings.
 */
package tv.caldeto.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jsside.NativeBridge;
import jsside.TestStore;
import tv.caldeto.android.authentication.AuthenticatorService;
import tv.caldeto.android.authentication.SyncService;
import tv.caldeto.android.fcm.NotificationService;
import tv.caldeto.android.fcm.SCFirebaseInstanceIDService;
import tv.caldeto.android.fcm.SCFirebaseMessagingService;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.fragment.LoginDialogFragment;
import tv.caldeto.android.fragment.NotificationFragment;
import tv.caldeto.android.fragment.PostFragment;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.testing.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesPushJobsTest extends AppTestBase {

    /**
     * The content authority of the sync account, used both in the sync settings checks and in
     * runSync().
     */
    private static final String AUTHORITY = "tv.caldeto.android.sync.adapter.provider";

    @Test
    public void job54_followBackAndOpenRows() throws Exception {
        start("u1");
        NotificationFragment messages = openMessagesTab();
        // android.R.id.button1 is a message row's action button; for a new follower it reads
        // Follow until the user follows back.
        View follow = row(messages.getView(), "Dana Cruz started following you").findViewById(android.R.id.button1);
        assertEquals("Follow", ((TextView) follow).getText().toString());
        follow.performClick();
        idle();
        // The store must hold a follow from u1 to u4; its kind is not checked.
        assertTrue(TestStore.current().list("follows").stream()
                .anyMatch(f -> "u1".equals(str(f, "user")) && "u4".equals(str(f, "target"))));
        // The row is looked up again, since its views may be rebound after the change.
        assertEquals("Following", ((TextView) row(messages.getView(), "Dana Cruz started following you")
                .findViewById(android.R.id.button1)).getText().toString());
        // a row about a board follows the board
        row(messages.getView(), "Chen Li and Eli Moss joined Game Clips").findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(TestStore.current().list("follows").stream()
                .anyMatch(f -> "u1".equals(str(f, "user")) && "b3".equals(str(f, "target"))));

        // Switches to the You section before looking for the reply row.
        clickText("You");
        // The row's android.R.id.content view opens the post it is about, here the cat post.
        row(messages.getView(), "Bea Kim replied to your comment").findViewById(android.R.id.content).performClick();
        idle();
        assertNotNull(findText(fragment(PostFragment.class).getView(), "Cat meets cucumber"));
    }

    @Test
    public void job54_guestRowAsksToSignIn() throws Exception {
        launch();
        waitForSplash();
        clickText("Skip");
        NotificationFragment messages = openMessagesTab();
        // Clicks the first shown view with id login_button; get() fails the test if there is none.
        shown(messages.getView()).stream().filter(v -> v.getId() == R.id.login_button).findFirst().get().performClick();
        idle();
        assertNotNull(fragment(LoginDialogFragment.class));
    }

    @Test
    public void job55_receiveAndOpenCommentPush() throws Exception {
        start("u1");
        // A type 3 push with an HTML body and a link to post p1.
        receive("id", "push1", "type", "3", "title", "Bea Kim commented", "body", "<b>Nice</b> one",
                "url", "six:///post/p1");
        // Notifications are posted under the hash code of the push id.
        Notification notification = notifications().getNotification("push1".hashCode());
        // A notification channel named after the package must exist, and the push must use it.
        assertNotNull(manager().getNotificationChannel(activity.getPackageName()));
        assertEquals(activity.getPackageName(), notification.getChannelId());
        assertEquals("Bea Kim commented", shadowOf(notification).getContentTitle());
        // The HTML tags of the body are dropped from the content text.
        assertEquals("Nice one", shadowOf(notification).getContentText());

        notification.contentIntent.send();
        // The content intent opens the post; waitFor polls until both the post screen and a
        // push_click event exist.
        waitFor(() -> fragment(PostFragment.class) != null && !events("push_click").isEmpty());
        idleFor(1000);
        PostFragment post = fragment(PostFragment.class);
        assertEquals("p1", ((FeedItemData) post.getArguments().getSerializable("extra_model")).getId());
        // A negative top on the app bar means it has been scrolled up, which the message reads as
        // opened at the comments.
        assertTrue("opened at the comments", ((AppBarLayout) post.getView().findViewById(R.id.appbar)).getTop() < 0);
        assertEquals("push1", str(events("push_arrive").get(0), "push_id"));
        // The push id is kept in the handled list.
        assertTrue(UserSettings.getHandledPushIdsList().contains("push1"));
    }

    @Test
    public void job55_handledOrEmptyPushesAreNotShown() throws Exception {
        start("u1");
        receive("id", "push2", "title", "Most viral today", "url", "six:///board/b1");
        Notification notification = notifications().getNotification("push2".hashCode());
        // Cancelling and sending the delete intent mimics a user's swipe, which the app records as
        // a push_remove event.
        manager().cancel("push2".hashCode());
        notification.deleteIntent.send();
        waitFor(() -> !events("push_remove").isEmpty());

        // The same id a second time and a message carrying only "from" must both post nothing, so
        // the count stays 0.
        receive("id", "push2", "title", "Most viral today", "url", "six:///board/b1");
        receive("from", "server");
        assertEquals(0, notifications().size());
    }

    @Test
    public void job56_nativePushOfCachedPosts() throws Exception {
        start("u1");
        // At start, cached posts are turned into native pushes, with p1 first.
        waitFor(() -> !UserSettings.getNativePushes().isEmpty());
        assertEquals("p1", UserSettings.getNativePushes().get(0).getId());

        // The first sync shows p1's push with a big content view and logs an image event.
        runSync();
        waitFor(() -> !events("push_show_image").isEmpty());
        Notification notification = notifications().getNotification("p1".hashCode());
        assertEquals("Cat meets cucumber", shadowOf(notification).getContentTitle());
        assertNotNull(notification.bigContentView);
        assertEquals("1", str(events("push_arrive").get(0), "native_push"));

        // A second sync must not post again: the test waits for the second server_active event,
        // and both counts must still be one.
        runSync();
        waitFor(() -> events("server_active").size() == 2);
        idleFor(500);
        assertEquals(1, notifications().size());
        assertEquals(1, events("push_arrive").size());
    }

    @Test
    public void job57_fcmTokenSync() throws Exception {
        start("u1");
        // The instance id event starts the token service; the token must reach the JS settings as
        // fcm_token.
        Robolectric.buildService(SCFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        idle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), jsSettings().get("fcm_token").getAsString());
    }

    @Test
    public void job66_updateClearsPushes() throws Exception {
        start("u1");
        receive("id", "push4", "title", "New post", "url", "six:///post/p2");
        assertEquals(1, UserSettings.getAlivePushes().size());

        // The package-replaced broadcast must cancel every notification and empty the alive list.
        activity.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle();
        assertEquals(0, notifications().size());
        assertTrue(UserSettings.getAlivePushes().isEmpty());
    }

    @Test
    public void job67_keepAliveSyncAccount() throws Exception {
        start("u1");
        Account account = AccountManager.get(activity).getAccountsByType("tv.caldeto.android")[0];
        assertEquals(1, ContentResolver.getIsSyncable(account, AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        // 6 * 3600 = 21600 seconds: PeriodicSync.period is in seconds, so the account syncs every
        // six hours.
        assertEquals(6 * 3600, ContentResolver.getPeriodicSyncs(account, AUTHORITY).get(0).period);
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        // The authenticator service must return a binder when bound.
        assertNotNull(Robolectric.buildService(AuthenticatorService.class, bind).create().get().onBind(bind));

        // A push is posted and then every notification is removed. The sync must ask
        // NotificationService to post it again, and the test runs that service by hand.
        receive("id", "push5", "title", "Still here", "url", "six:///post/p2");
        manager().cancelAll();
        runSync();
        waitFor(() -> !events("server_active").isEmpty());
        Intent recall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), recall.getComponent().getClassName());
        Robolectric.buildService(NotificationService.class, recall).create().startCommand(0, 1);
        waitFor(() -> notifications().size() == 1);
        assertEquals("Still here", shadowOf(notifications().getNotification("push5".hashCode())).getContentTitle());
        // defaults of 0 means the repost sets no default sound, vibration or lights.
        assertEquals(0, notifications().getNotification("push5".hashCode()).defaults);
    }

    @Test
    public void job68_nativeModulesForJs() throws Exception {
        // The UTM source is set before start so it is included in the device info handed to the JS
        // side.
        UserSettings.putUtmSource("newsletter");
        start("u1");
        JsonObject device = jsSettings().getAsJsonObject("device");
        assertEquals("1.3.2", device.get("version").getAsString());
        assertEquals("android", device.get("os").getAsString());
        assertEquals("newsletter", device.getAsJsonObject("utm").get("source").getAsString());
        assertTrue(ShadowLog.getLogsForTag("ReactNativeJs: jsside, ").get(0).msg.startsWith("data loaded from"));

        // A LOGIN event from the JS side switches the app's login to u2.
        bridge().callNative("EventsCallback", "onEvent", "LOGIN", "{\"type\":69642,\"id\":\"u2\",\"name\":\"Bea Kim\"}");
        idle();
        assertEquals("u2", AppContext.getInstance().getLoginId());

        final List<String> answers = new ArrayList<>();
        // obtain registers the callback and returns the handle the JS side uses to answer.
        String handle = ReactCallback.obtain(new ReactCallback.Callback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                answers.add(result);
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo error) {
                return false;
            }
        });
        // Only the first answer reaches the callback: a second answer to the same handle and an
        // answer to an unknown handle are dropped, so answers holds just "first".
        bridge().callNative("NativeCallback", "onCallback", answer(handle, "first"));
        bridge().callNative("NativeCallback", "onCallback", answer(handle, "again"));
        bridge().callNative("NativeCallback", "onCallback", answer("unknown", "lost"));
        idle();
        assertEquals("[first]", answers.toString());
    }

    @Test
    public void job69_analytics() throws Exception {
        launch();
        waitForSplash();
        clickText("Skip");
        waitFor(() -> !events("login_click").isEmpty());
        JsonObject login = events("login_click").get(0);
        // Skip on the launcher sends a login_click event with mode launcher and a non-negative
        // duration.
        assertEquals("launcher", str(login, "mode"));
        assertTrue(login.get("fake_Login_duration").getAsNumber().longValue() >= 0);
        waitFor(() -> fa("login_click") != null);
        // The FA log line must carry the id of the logged-in user.
        assertTrue(fa("login_click").contains("user_id=" + AppContext.getInstance().getLoginId()));

        // An API_ERROR from the JS side must reach the FA log but not the store's records.
        bridge().callNative("EventsCallback", "onEvent", "API_ERROR",
                "{\"type\":9,\"id\":\"e1\",\"qt\":\"PostsModule.action\",\"artifact_metadata\":\"50000\",\"debug_info\":\"down\"}");
        idle();
        assertNotNull(fa("api_error"));
        assertTrue(events("api_error").isEmpty());
    }

    private NotificationFragment openMessagesTab() {
        tab(3);
        return fragment(NotificationFragment.class);
    }

    /** The list row that shows a text starting with this. */
    private static View row(View root, String text) {
        // Takes the first shown TextView whose text starts with the given text, then climbs to the
        // RecyclerView's direct child. If nothing matches, the error lists the texts on screen.
        for (View view : shown(root)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
                while (!(view.getParent() instanceof RecyclerView)) {
                    view = (View) view.getParent();
                }
                return view;
            }
        }
        throw new AssertionError("No row \"" + text + "\" in " + texts(root));
    }

    /** Hands a data message to the messaging service, as FCM does, and runs what it posts. */
    private void receive(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // data alternates key and value, and an odd length throws; every value goes in as a string
        // extra.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // startCommand is given flags 0 and start id 1.
        Robolectric.buildService(SCFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        idle();
    }

    private NotificationManager manager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    /** A run of the sync account's adapter, as the system's sync manager starts it. */
    private void runSync() throws RemoteException {
        Intent intent = new Intent("android.content.SyncAdapter");
        IBinder binder = Robolectric.buildService(SyncService.class, intent).create().get().onBind(intent);
        Account account = AccountManager.get(activity).getAccountsByType("tv.caldeto.android")[0];
        // startSync is called with the system uid as the calling uid, which is reset to the test's
        // own uid afterwards.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(binder).startSync(null, AUTHORITY, account, new Bundle());
        ShadowBinder.setCallingUid(Process.myUid());
    }

    /** The statistics events of this type the JS side received, oldest first. */
    private static List<JsonObject> events(String type) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject record : TestStore.current().list("records")) {
            // Only records whose event is a JSON object count; others are skipped.
            JsonObject event = record.has("event") && record.get("event").isJsonObject()
                    ? record.getAsJsonObject("event") : null;
            if (event != null && type.equals(str(event, "event_type"))) {
                events.add(event);
            }
        }
        return events;
    }

    /** The analytics log line of this event, or null. */
    private static String fa(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            // The trailing comma stops one event name from matching a longer one, e.g. login_click
            // against login_click_x.
            if (item.msg.startsWith("Logging event: name=" + event + ",")) {
                return item.msg;
            }
        }
        return null;
    }

    private static String str(JsonObject object, String key) {
        // Returns null for a missing key or a JSON null, which is why callers write
        // "u1".equals(str(...)).
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static WritableMap answer(String handle, String content) {
        WritableMap map = Arguments.createMap();
        map.putString("id", handle);
        map.putString("content", content);
        return map;
    }

    /** What the JS side sees of the host: it calls the native modules through it. */
    private static NativeBridge bridge() throws Exception {
        // Reads AppContext's mReactContext, then that context's mCatalystInstance, cast to
        // NativeBridge.
        return (NativeBridge) get(ReactContext.class, "mCatalystInstance", get(AppContext.class, "mReactContext", AppContext.getInstance()));
    }

    private static JsonObject jsSettings() throws Exception {
        // Reads TestStore's store, then the settings field of jsside.Store.
        return (JsonObject) get(Class.forName("jsside.Store"), "settings", get(TestStore.class, "store", TestStore.current()));
    }

    private static Object get(Class<?> type, String name, Object owner) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, not inherited ones;
        // setAccessible allows reading private ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
