/*
 * Drives the settings screens of the app under Robolectric, signed in as u1 of the sample data,
 * and checks that each choice reaches both the screen and the JS-side store. Each test opens
 * settings through openSettings, changes a choice with clicks, and checks the checkmarks and the
 * stored values. Private store fields are read by reflection where TestStore has no accessor.
 * Several tests then go back to the home feed or a post and inspect its cards to see the setting
 * take effect. Every click, back and tab runs the main looper before returning, so asserts see the
 * screen after the step.
 */
package tv.caldeto.android;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import jsside.TestStore;
import tv.caldeto.android.fragment.HomePostsFragment;
import tv.caldeto.android.fragment.PostFragment;
import tv.caldeto.android.fragment.SettingFeedbackFragment;
import tv.caldeto.android.fragment.UserSettingCountryFragment;
import tv.caldeto.android.fragment.UserSettingNotificationFragment;
import tv.caldeto.android.fragment.UserSettingUploadFragment;
import tv.caldeto.android.fragment.UserSettingsFragment;
import tv.caldeto.android.testing.AppTestBase;
import tv.caldeto.android.utils.FileUtils;
import tv.caldeto.android.viewholder.MagazineSinglePostViewHolder;
import tv.caldeto.android.viewholder.feed.PostViewHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 58-65: the Settings screens (Me tab, gear icon), signed in as u1 of the sample data. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * Order matters: start signs in and waits out the splash, tab 4 is Me, and only there does the
     * gear view exist to be clicked.
     */
    private void openSettings() throws Exception {
        start("u1");
        tab(4);
        click(R.id.user_setting);
    }

    /**
     * Running the looper after onBackPressed lets the fragment pop and any work done on leaving a
     * screen finish before the next assert reads the store.
     */
    private void back() {
        activity.onBackPressed();
        idle();
    }

    /** A field of the JS-side store that TestStore does not offer (settings, country). */
    private static Object store(String name) throws Exception {
        // Goes two levels deep: the private store object of the current TestStore, then the named
        // private field on it. A wrong name fails with NoSuchFieldException.
        Field field = TestStore.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(TestStore.current());
        Field value = store.getClass().getDeclaredField(name);
        value.setAccessible(true);
        return value.get(store);
    }

    private static JsonObject settings() throws Exception {
        return (JsonObject) store("settings");
    }

    /**
     * Reads the text of the custom toast layout; if no toast has been shown, getLatestToast gives
     * null and this throws.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString();
    }

    /** The first card of this kind the home feed shows now, or null. */
    private RecyclerView.ViewHolder homeCard(Class<?> type) {
        // The idle time lets the feed load first. Only attached children are scanned, so a card of
        // the type that is scrolled out of view still gives null.
        idleFor(1000);
        RecyclerView list = fragment(HomePostsFragment.class).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (type.isInstance(holder)) {
                return holder;
            }
        }
        return null;
    }

    /** The page the started web activity loads for the next started intent. */
    private String nextWebPage() {
        // getNextStartedActivity removes the intent from the queue, so each call reads the
        // following start. The loaded page is taken from the first child of the new activity's
        // content view, which must be a WebView.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ViewGroup content = web.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void job58_countryChangeRequeriesFeeds() throws Exception {
        openSettings();
        for (int i = 0; i < 5; i++) {
            clickText("Settings");
        }
        // the server's content changes with the country
        TestStore.current().map("posts").get("p4").addProperty("name", "Skateboard fail, India edit");
        // The post was renamed before India is chosen, so the new title can reach the home feed
        // only if the feed is fetched again after the choice.
        clickText("India");
        idleFor(100);
        RecyclerView list = fragment(UserSettingCountryFragment.class).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox row = list.getChildAt(i).findViewById(R.id.country);
            // The row text is the failure message. Only the India row may be checked and every
            // other row must be unchecked.
            assertEquals(row.getText().toString(), "India".contentEquals(row.getText()), row.isChecked());
        }
        assertEquals("in", store("country"));

        back();
        tab(0);
        idleFor(1000);
        // The feed shows the renamed post only if it was fetched again after the country changed.
        assertTrue(texts(fragment(HomePostsFragment.class).getView()).contains("Skateboard fail, India edit"));
    }

    @Test
    public void job59_cardStyleRerendersHomeFeed() throws Exception {
        openSettings();
        tab(0);
        // With the default style, the home feed holds a magazine card.
        assertNotNull(homeCard(MagazineSinglePostViewHolder.class));
        tab(4);
        clickText("Feed Style");
        clickText("Grid");
        // Choosing Grid stores "small". The stagger checkmark shows and the magazine one hides.
        assertEquals("small", settings().get("card_style").getAsString());
        assertEquals(View.VISIBLE, view(R.id.stagger_check).getVisibility());
        assertEquals(View.GONE, view(R.id.magazine_check).getVisibility());

        back();
        tab(0);
        // Back on Home, no magazine card is left and plain post cards appear, so the feed was
        // drawn again in the new style.
        assertNull(homeCard(MagazineSinglePostViewHolder.class));
        assertNotNull(homeCard(PostViewHolder.class));
    }

    @Test
    public void job60_notificationPreferencesSentOnLeaving() throws Exception {
        openSettings();
        clickText("Notifications");
        click(R.id.today_on_6chan_off);
        click(R.id.comment_from_everyone);
        // Both taps are held on the screen; the store gets no notify object until back() leaves
        // it.
        assertFalse("sent only when the screen goes", settings().has("notify"));
        back();
        JsonObject notify = settings().getAsJsonObject("notify");
        assertEquals(0, notify.get("today_on_6chan").getAsInt());
        assertEquals(1, notify.get("comment").getAsInt());
        // most_viral was never tapped, so a value of 1 means the untouched choices are sent along
        // with the changed ones.
        assertEquals(1, notify.get("most_viral").getAsInt());

        clickText("Notifications");
        View screen = fragment(UserSettingNotificationFragment.class).getView();
        // Reopening the screen shows the two choices that were sent.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.today_on_6chan_off_check).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.today_on_6chan_on_check).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.comment_from_everyone_check).getVisibility());
    }

    @Test
    public void job61_autoplayOnEveryNetwork() throws Exception {
        openSettings();
        tab(0);
        MagazineSinglePostViewHolder card = (MagazineSinglePostViewHolder) homeCard(MagazineSinglePostViewHolder.class);
        // by default videos autoplay on Wi-Fi only: here the card shows the size and waits
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.size).getVisibility());
        tab(4);
        clickText("Playback");
        // Switching video autoplay to every network must move the checkmark at once, before
        // leaving the screen.
        click(R.id.video_mobile_data_and_wifi);
        assertEquals(View.VISIBLE, view(R.id.video_mobile_data_and_wifi_check).getVisibility());
        assertEquals(View.GONE, view(R.id.video_wifi_only_check).getVisibility());

        back();
        tab(0);
        card = (MagazineSinglePostViewHolder) homeCard(MagazineSinglePostViewHolder.class);
        // On reload the card no longer shows the size, as it will play without waiting.
        assertEquals(View.GONE, card.itemView.findViewById(R.id.size).getVisibility());
        // scrolled into view, the card plays by itself
        ((RecyclerView) fragment(HomePostsFragment.class).getView().findViewById(android.R.id.list)).scrollBy(0, card.itemView.getTop());
        // Scrolling by the card's top brings it to the top of the list. The 100 ms of idle lets
        // autoplay start before isPlaying is read.
        idleFor(100);
        assertTrue(((VideoView) card.itemView.findViewById(R.id.video)).getControlApi().isPlaying());
    }

    /** Whether this GifView waits for a tap on its play icon, rather than playing by itself. */
    private static boolean waitsForTap(View gif) {
        // Reads the child at index 1 of the GIF view as its play icon. The view must be a
        // ViewGroup with at least two children.
        return ((ViewGroup) gif).getChildAt(1).isShown();
    }

    /** The GIF of the first home card that shows one, scrolling down to it. */
    private View homeCardGif() {
        idleFor(1000);
        RecyclerView list = fragment(HomePostsFragment.class).getView().findViewById(android.R.id.list);
        // At most 20 scrolls of half the list height each, running the looper after each, before
        // giving up with an AssertionError.
        for (int page = 0; page < 20; page++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View gif = list.getChildAt(i).findViewById(R.id.gif);
                if (gif != null && gif.isShown()) {
                    return gif;
                }
            }
            list.scrollBy(0, list.getHeight() / 2);
            idle();
        }
        throw new AssertionError("no GIF card in the home feed");
    }

    @Test
    public void job61_gifAutoplayChoice() throws Exception {
        openSettings();
        clickText("Playback");
        // with video autoplay everywhere, a feed card shows the play icon of a GIF that waits
        click(R.id.video_mobile_data_and_wifi);
        // Each round leaves Playback, checks a feed card and post p2, then reopens Playback, so
        // the next choice's view exists to be clicked.
        for (int choice : new int[]{R.id.gif_never, R.id.gif_mobile_data_and_wifi}) {
            // Never means both the feed GIF and the post page GIF wait for a tap. Mobile data and
            // Wi-Fi means both play by themselves.
            boolean never = choice == R.id.gif_never;
            click(choice);
            back();
            tab(0);
            assertEquals(never, waitsForTap(homeCardGif()));
            open("six:///post/p2");
            assertEquals(never, waitsForTap(fragment(PostFragment.class).getView().findViewById(R.id.post_gif)));
            back();
            tab(4);
            clickText("Playback");
        }
    }

    @Test
    public void job62_uploadNetworkConfiguresUploads() throws Exception {
        openSettings();
        clickText("Upload");
        clickText("Wi-Fi only");
        // Unlike notifications, the upload network is stored on each tap: Wi-Fi only gives 0 and
        // Any network gives 1.
        assertEquals(0, settings().get("upload_network").getAsInt());
        clickText("Any network");
        assertEquals(1, settings().get("upload_network").getAsInt());
        View screen = fragment(UserSettingUploadFragment.class).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upload_network_any_network_check).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.upload_network_wifi_only_check).getVisibility());
    }

    /** Waits until the settings screen has read the cache size, and gives its label. */
    private String cacheSize() throws InterruptedException {
        TextView size = fragment(UserSettingsFragment.class).getView().findViewById(R.id.clear_cache_size);
        // Polls at most 100 times with 20 ms real sleeps, about 2 s, running the looper each time.
        // If the label stays empty, it returns the empty text.
        for (int i = 0; i < 100 && size.getText().length() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        return size.getText().toString();
    }

    @Test
    public void job63_clearImageCache() throws Exception {
        signedInAs("u1");
        launch();
        // The activity must exist before its cache dir can be asked for. The file is written
        // before the splash ends, so the settings screen measures it. 2048 bytes / 1024 = 2.0,
        // hence "(2.0KB)".
        File cached = new File(FileUtils.getAppCacheDir(activity), "journal");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        waitForSplash();
        tab(4);
        click(R.id.user_setting);
        assertEquals("(2.0KB)", cacheSize());
        clickText("Clear cache");
        assertEquals("Cached data: 2.0KB. Clear it?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        // Confirming the dialog deletes the file. The label then reads "(0KB)", and a second Clear
        // cache only shows a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertFalse(cached.exists());
        assertEquals("(0KB)", cacheSize());

        // nothing left to clear
        clickText("Clear cache");
        assertEquals("The cache is already empty", toast());
    }

    @Test
    public void job64_aboutTermsHelpAndRate() throws Exception {
        openSettings();
        // every page must be taken by an activity installed here
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickText("About");
        assertEquals("http://app.example/about.html", nextWebPage());
        clickText("Terms of service and privacy");
        // The trailing slash after eula.html is expected exactly as shown.
        assertEquals("http://app.example/eula.html/", nextWebPage());
        // without the Facebook app, help opens in the web activity ...
        clickText("Help and support");
        assertEquals("https://www.facebook.com/examplepage/", nextWebPage());
        // ... and in the Facebook app when it is there
        installActivityApp("com.facebook.katana", "fb");
        clickText("Help and support");
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/examplepage/",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Rate us opens a market link, which resolves only once an app with that scheme is
        // installed.
        installActivityApp("com.android.vending", "market");
        clickText("Rate us");
        assertEquals("market://details?id=com.example.app",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** Installs a package whose activity views links of this scheme. */
    private void installActivityApp(String packageName, String scheme) {
        // Registers the package, an activity named packageName + ".Main", and a VIEW/DEFAULT
        // filter for the scheme, so the checked start resolves to it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(activity.getPackageManager()).installPackage(info);
        android.content.ComponentName component = new android.content.ComponentName(packageName, packageName + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void job65_sendFeedback() throws Exception {
        openSettings();
        clickText("Feedback");
        View screen = fragment(SettingFeedbackFragment.class).getView();
        View submit = screen.findViewById(R.id.submmit);
        // Submit stays disabled until the content is filled and the contact is non-blank;
        // whitespace alone does not count.
        assertFalse(submit.isEnabled());
        ((EditText) screen.findViewById(R.id.content)).setText("Videos stall on 3G.");
        assertFalse("the contact is still blank", submit.isEnabled());
        ((EditText) screen.findViewById(R.id.contact)).setText("   ");
        assertFalse("a blank contact counts as empty", submit.isEnabled());
        ((EditText) screen.findViewById(R.id.contact)).setText("alex@example.com");
        assertTrue(submit.isEnabled());
        submit.performClick();
        idle();
        assertEquals("Done", toast());
        JsonObject feedback = null;
        // Keeps the last record of kind feedback. If there is none, feedback stays null and the
        // next line throws.
        for (JsonObject record : TestStore.current().list("records")) {
            if ("feedback".equals(record.get("kind").getAsString())) {
                feedback = record;
            }
        }
        assertEquals("Videos stall on 3G.", feedback.get("text").getAsString());
        assertEquals("alex@example.com", feedback.get("contact").getAsString());
        // The record carries the signed-in user's id, u1, with the text and contact.
        assertEquals("u1", feedback.get("user").getAsString());
    }
}
