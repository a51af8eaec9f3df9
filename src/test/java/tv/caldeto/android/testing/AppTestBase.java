package tv.caldeto.android.testing;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Bus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.HomeActivity;
import tv.caldeto.android.fragment.MainFragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user opens it (HomeActivity from the launcher) on the JS-side stand-in's
 * data, and offers what the job tests share: running the looper, finding and clicking views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** App singletons that would otherwise carry one test's app into the next (same JVM). */
    private static final String[][] SINGLETONS = {
            {"tv.caldeto.android.react.java.InitModule", "sInstance"},
            {"tv.caldeto.android.setting.UserSettings", "sInstance"},
            {"tv.caldeto.android.setting.ServerConfigureManager", "sInstance"},
            {"tv.caldeto.android.NativeDispatcher", "sInstance"},
            {"tv.caldeto.android.utils.PushFactory", "sInstance"},
            {"tv.caldeto.android.react.StatisticsManager", "instance"},
            {"tv.caldeto.android.publishing.VideoPostManager", "instance"},
            {"tv.caldeto.android.publishing.PostPermissionController", "instance"},
            {"tv.caldeto.android.utils.ImageUtils", "sPicasso"},
            {"tv.caldeto.android.localgallery.GalleryUtil", "sCurrentThumbGenerateTask"},
    };

    /** The data file the run was started with (-Djsside.data), if any; a test may name its own. */
    private static final String DATA = System.getProperty("jsside.data");

    protected ActivityController<HomeActivity> controller;
    protected HomeActivity activity;

    @Before
    public void resetApp() throws Exception {
        for (String[] singleton : SINGLETONS) {
            field(Class.forName(singleton[0]), singleton[1]).set(null, null);
        }
        ((List<?>) field(Class.forName("tv.caldeto.android.react.java.InitModule"), "sinitializedCallbacks").get(null)).clear();
        ((Map<?, ?>) field(Class.forName("tv.caldeto.android.react.ReactCallback"), "sHandle").get(null)).clear();
        Bus bus = (Bus) field(EventDispatcher.class, "sBus").get(null);
        ((Map<?, ?>) field(Bus.class, "handlersByType").get(bus)).clear();
        ((Map<?, ?>) field(Bus.class, "producersByType").get(bus)).clear();
        if (DATA == null) {
            System.clearProperty("jsside.data");
        } else {
            System.setProperty("jsside.data", DATA);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Starts the next launch as a returning user signed in as this account of the data. */
    protected void signedInAs(String userId) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("login_id", userId).commit();
        app.getSharedPreferences("jsside", Context.MODE_PRIVATE).edit().putString("session", userId).commit();
    }

    /** Opens the app from the launcher and runs it until its first screen is up. */
    protected HomeActivity launch() {
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Opens the app as a returning user signed in as this account of the data, or as a guest who
     * skipped the sign-in (null), and waits until the splash has gone.
     */
    protected void start(String user) throws InterruptedException {
        if (user != null) {
            signedInAs(user);
        }
        launch();
        waitForSplash();
        if (user == null) {
            clickText("Skip");
        }
    }

    /** Taps this tab of the main screen (0 Home, 1 Explore, 2 Publish, 3 Messages, 4 Me). */
    protected void tab(int index) {
        fragment(MainFragment.class).mTabHost.getTabWidget().getChildAt(index).performClick();
        idle();
    }

    /** Opens a link of the app (six:///...) as Android delivers it to the running HomeActivity. */
    protected void open(String link) {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        idle();
    }

    /**
     * Runs what is due on the main looper now. HomeActivity is singleTask: a start of it reaches
     * the running one through onNewIntent, as Android would deliver it.
     */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        while (controller != null && next != null && next.getComponent() != null
                && HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            controller.newIntent(next);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        }
    }

    /** Lets the main looper's clock run on (timers, animations, the stand-ins' steps). */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits, in real time, until the splash (which counts real time) has gone. The looper's clock
     * must not run ahead of real time: the splash's one timer checks the real time passed.
     */
    protected void waitForSplash() throws InterruptedException {
        for (int i = 0; i < 100 && findText(activity.getWindow().getDecorView(), activity.getString(tv.caldeto.android.R.string.app_name)) != null; i++) {
            Thread.sleep(50);
            idleFor(50);
        }
    }

    /**
     * Lets real time and the looper's clock run on together (the stand-ins' steps, the app's
     * timers, the splash) until the condition holds, delivering HomeActivity's starts on the way.
     */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleFor(100);
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                idle();
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** The shown TextView whose text is exactly this, or null. */
    protected static TextView findText(View root, String text) {
        for (View view : shown(root)) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return (TextView) view;
            }
        }
        return null;
    }

    /** Clicks the shown view with this text (or its nearest clickable parent), then runs the looper. */
    protected void clickText(String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No shown text \"" + text + "\" in " + texts(activity.getWindow().getDecorView()));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    protected void click(int id) {
        View view = view(id);
        if (view == null) {
            throw new AssertionError("No view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        idle();
    }

    /** The shown views under root, depth first. */
    protected static List<View> shown(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /** The shown texts under root, in order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : shown(root)) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The resumed fragment of this class, looked for through every fragment manager, or null. */
    protected <T extends Fragment> T fragment(Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
            T child = fragment.getHost() == null ? null : find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
