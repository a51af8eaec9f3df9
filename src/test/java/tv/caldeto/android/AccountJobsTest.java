package tv.caldeto.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;
import java.util.List;

import jsside.TestStore;
import tv.caldeto.android.fragment.HomeFeedsFragment;
import tv.caldeto.android.fragment.LoginDialogFragment;
import tv.caldeto.android.fragment.LoginFragment;
import tv.caldeto.android.fragment.MainFragment;
import tv.caldeto.android.fragment.ProfileFragment;
import tv.caldeto.android.fragment.UserSettingsFragment;
import tv.caldeto.android.testing.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 1-4: launch, sign in with Facebook or skip, sign in from a guest prompt, sign out; and the
 * harmless mistakes on the way (a cancelled or rejected Facebook sign-in).
 */
public class AccountJobsTest extends AppTestBase {

    private static final String BUILD_FEED = "Follow boards and tags to build your feed";

    @Test
    public void job1_launchShowsSplashThenLoginScreen() throws Exception {
        // The splash is up before the JS side has reported ready, and no screen is under it yet.
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        activity = controller.get();
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, activity.getString(R.string.app_name)));
        assertNull(fragment(LoginFragment.class));
        controller.start().postCreate(null).resume().visible();
        idle();
        waitForSplash();
        assertNull(findText(root, activity.getString(R.string.app_name)));
        LoginFragment login = fragment(LoginFragment.class);
        assertNotNull(login);
        assertEquals(4, ((ViewPager) login.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
        List<String> texts = texts(root);
        assertTrue(texts.toString(), texts.contains("Discover the most viral videos"));
        assertTrue(texts.contains("Log in with Facebook"));
        assertTrue(texts.contains("Skip"));
        assertNull(fragment(MainFragment.class));
    }

    @Test
    public void job1_launchSignedInShowsMainTabs() throws Exception {
        signedInAs("u2");
        launch();
        waitForSplash();
        assertNull(fragment(LoginFragment.class));
        assertEquals(5, fragment(MainFragment.class).mTabHost.getTabWidget().getTabCount());
        assertNotNull(findText(activity.getWindow().getDecorView(), "Most Viral"));
    }

    @Test
    public void job2_signInWithFacebook() throws Exception {
        launch();
        waitForSplash();
        clickText("Log in with Facebook");
        assertNull(fragment(LoginFragment.class));
        assertNotNull(fragment(MainFragment.class));
        assertEquals("u1", TestStore.current().me());
        assertEquals("u1", AppContext.getInstance().getLoginId());
        assertNotNull(AccessToken.getCurrentAccessToken());
        tab(4);
        assertNotNull(findText(activity.getWindow().getDecorView(), "Alex Rivera"));
    }

    @Test
    public void job2_skipAsGuest() throws Exception {
        launch();
        waitForSplash();
        clickText("Skip");
        assertNull(fragment(LoginFragment.class));
        assertNotNull(fragment(MainFragment.class));
        assertNull(TestStore.current().me());
        assertTrue(AppContext.getInstance().isFakeUser());
        // A guest's profile offers to log in, and Settings has no "Sign out".
        tab(4);
        assertNotNull(findText(activity.getWindow().getDecorView(), "Log in"));
        click(R.id.user_setting);
        assertNotNull(fragment(UserSettingsFragment.class));
        assertNull(findText(activity.getWindow().getDecorView(), "Sign out"));
    }

    @Test
    public void job2_backOnTheMainTabsAfterSkip() throws Exception {
        start(null);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // the main tabs are destroyed without a crash, and the login screen is back
        assertNull(fragment(MainFragment.class));
        assertNotNull(fragment(LoginFragment.class));
    }

    @Test
    public void job2_cancelledOrRejectedFacebookSignIn() throws Exception {
        launch();
        waitForSplash();
        LoginFragment login = fragment(LoginFragment.class);
        // Cancelled on the Facebook screen: the login screen stays, nobody is signed in.
        facebookAnswers(login, Activity.RESULT_CANCELED, 0);
        assertNotNull(fragment(LoginFragment.class));
        assertNull(TestStore.current().me());
        // A token the server rejects (61001) starts the Facebook login again, which signs in.
        facebookAnswers(login, Activity.RESULT_OK, System.currentTimeMillis() - 1000);
        assertNotNull(fragment(MainFragment.class));
        assertEquals("u1", TestStore.current().me());
        assertFalse(AccessToken.getCurrentAccessToken().isExpired());
    }

    @Test
    public void job2_cachedFacebookTokenSignsInAtOnce() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("cached", "42", new Date(System.currentTimeMillis() + 60000)));
        launch();
        waitForSplash();
        assertNull(fragment(LoginFragment.class));
        assertNotNull(fragment(MainFragment.class));
        assertEquals("u1", AppContext.getInstance().getLoginId());
    }

    @Test
    public void job3_guestLikeAsksToSignInThenFeedsReload() throws Exception {
        launch();
        waitForSplash();
        clickText("Skip");
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, BUILD_FEED));
        // Closed with its X, the dialog leaves the guest a guest; the next like asks again.
        root.findViewById(R.id.post_up).performClick();
        idle();
        fragment(LoginDialogFragment.class).getView().findViewById(R.id.cancel).performClick();
        idle();
        assertNull(fragment(LoginDialogFragment.class));
        assertTrue(AppContext.getInstance().isFakeUser());
        root.findViewById(R.id.post_up).performClick();
        idle();
        fragment(LoginDialogFragment.class).getView().findViewById(R.id.login).performClick();
        idle();
        assertNull(fragment(LoginDialogFragment.class));
        assertEquals("u1", TestStore.current().me());
        assertEquals("u1", AppContext.getInstance().getLoginId());
        // The LOGIN event reloads the feeds: the personal feed now has the posts u1 follows.
        assertNull(findText(root, BUILD_FEED));
        assertNotNull(findText(fragment(HomeFeedsFragment.class).getView(), "Best of cats this week"));
    }

    @Test
    public void job4_signOutFromSettings() throws Exception {
        signedInAs("u1");
        AccessToken.setCurrentAccessToken(new AccessToken("t", "42", new Date(System.currentTimeMillis() + 60000)));
        launch();
        waitForSplash();
        tab(4);
        click(R.id.user_setting);
        clickText("Sign out");
        assertNull(fragment(UserSettingsFragment.class));
        assertNotNull(fragment(ProfileFragment.class));
        assertNotNull(findText(activity.getWindow().getDecorView(), "Log in"));
        assertNull(findText(activity.getWindow().getDecorView(), "Alex Rivera"));
        assertTrue(AppContext.getInstance().isFakeUser());
        assertNull(TestStore.current().me());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    /**
     * Stands in for the Facebook login screen answering the fragment that opened it (the sign-in
     * stand-in's request code and extras): a token expiring at expires, or a cancel.
     */
    private void facebookAnswers(Fragment fragment, int resultCode, long expires) {
        Intent data = new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "42")
                .putExtra("expires", expires);
        fragment.onActivityResult(0xface, resultCode, data);
        idle();
    }
}
