/*
 * Robolectric tests that drive the profile screens and check what they show against the sample
 * store, mostly signed in as user u1. They cover the own profile with its counts, tabs and
 * new-followers badge; the guest profile; another user's profile and the follow button; the
 * follower and following lists; a comment opening its post; editing and deleting history; and
 * editing name, bio and avatar. The helpers openMe, text and follows are shared by the tests.
 * Several tests assert both on views and on TestStore.current(), so a change must reach the stored
 * data as well as the screen.
 */
package tv.caldeto.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import jsside.TestStore;
import tv.caldeto.android.fragment.BoardFeedDetailFragment;
import tv.caldeto.android.fragment.CropImageFragment;
import tv.caldeto.android.fragment.HistoryFragment;
import tv.caldeto.android.fragment.LoginDialogFragment;
import tv.caldeto.android.fragment.MainFragment;
import tv.caldeto.android.fragment.PostFragment;
import tv.caldeto.android.fragment.ProfileFollowingFragment;
import tv.caldeto.android.fragment.ProfileFragment;
import tv.caldeto.android.fragment.ProfilePeopleFragment;
import tv.caldeto.android.fragment.UserSettingEditProfileFragment;
import tv.caldeto.android.testing.AppTestBase;
import tv.caldeto.android.utils.JumpHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 40-45: profiles and personal lists, signed in as u1 (Alex Rivera) of the sample data. */
public class ProfileJobsTest extends AppTestBase {

    /** Opens the app as u1 and goes to the Me tab. */
    private ProfileFragment openMe() throws Exception {
        // Tab index 4 is the one job41 expects the main tab host to switch to when a user opens
        // their own id, so it is the own-profile tab.
        start("u1");
        tab(4);
        return fragment(ProfileFragment.class);
    }

    /**
     * Throws if the id is missing from this view tree or names a view that is not a TextView,
     * which makes a wrong id fail loudly instead of reading the wrong widget.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Linear scan of the store's follows list. It returns on the first entry whose user and target
     * strings both match, and returns false for an empty list. Every entry must carry string user
     * and target fields, or getAsString fails.
     */
    private boolean follows(String user, String target) {
        for (JsonObject f : TestStore.current().list("follows")) {
            if (user.equals(f.get("user").getAsString()) && target.equals(f.get("target").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void job40_ownProfileWithTabsCountsAndNewFriendsDot() throws Exception {
        View me = openMe().getView();
        assertEquals("Alex Rivera", text(me, R.id.user_name));
        // The sample data gives u1 one followed user and two followers; the badge below counts the
        // same two followers as new.
        assertEquals("1", text(me, R.id.following_count));
        assertEquals("2", text(me, R.id.follower_count));
        // u2 and u4 started following u1 since the last look at new friends
        assertEquals(View.VISIBLE, me.findViewById(R.id.dot).getVisibility());
        assertEquals("2", text(me, R.id.dot));
        TabLayout tabs = me.findViewById(R.id.tabs);
        // The own profile has four tabs, while another user's profile has three, as job41 checks;
        // the tab at index 2 is Favorites.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Favorites", tabs.getTabAt(2).getText().toString());
        clickText("Favorites");
        assertTrue(texts(me).contains("Clutch 1v5"));

        // reputation opens its page in the app's web activity
        click(R.id.user_achievement);
        // getNextStartedActivity pops the intent the click recorded, because Robolectric records
        // started activities without creating them. The intent is resolved through the package
        // manager, so the check holds whether or not the intent names its component.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), activity.getPackageManager().resolveActivity(page, 0).activityInfo.name);
        // The web activity is built by hand from the recorded intent so that its WebView actually
        // loads.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        ViewGroup content = web.findViewById(android.R.id.content);
        // The WebView is expected to be the content view's first child; its shadow remembers the
        // last URL it was asked to load.
        assertEquals("http://app.example/reputation.html", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void guestProfileShowsLoginButtonAndDefaultCounts() throws Exception {
        launch();
        waitForSplash();
        // Skipping login leaves the app with no signed-in user for the rest of the test.
        click(R.id.login_skip);
        tab(4);
        View me = fragment(ProfileFragment.class).getView();
        // A guest has no name to show, and the follower count falls back to "0".
        assertEquals(View.GONE, me.findViewById(R.id.user_name).getVisibility());
        assertEquals("0", text(me, R.id.follower_count));
        // For a guest, the followers tap shows the login dialog instead of opening the list.
        click(R.id.follower_tab);
        assertNotNull(fragment(LoginDialogFragment.class));
        assertNull(fragment(ProfilePeopleFragment.class));
        // The dialog is dismissed and the looper idled so it is gone before the next tap; the last
        // assertion then proves login_button opens a new dialog rather than finding the old one.
        fragment(LoginDialogFragment.class).dismiss();
        idle();
        click(R.id.login_button);
        assertNotNull(fragment(LoginDialogFragment.class));
    }

    @Test
    public void job41_otherProfileFollowAndOwnIdSwitchesToMeTab() throws Exception {
        // Signed in before launch, but without openMe, so the other profile is entered by id from
        // the default tab.
        signedInAs("u1");
        launch();
        waitForSplash();
        JumpHelper.enterProfile(activity, "u4");
        idle();
        ProfileFragment other = fragment(ProfileFragment.class);
        View root = other.getView();
        assertEquals("Dana Cruz", text(root, R.id.user_name));
        assertEquals(3, ((TabLayout) root.findViewById(R.id.tabs)).getTabCount());
        // Another user's profile hides edit and offers Follow.
        assertEquals(View.GONE, root.findViewById(R.id.edit_profile).getVisibility());
        assertEquals("Follow", text(root, R.id.user_follow));

        // The click goes to the view of this fragment's own hierarchy, and the assertions after
        // idle check both the label and the store's follows list.
        root.findViewById(R.id.user_follow).performClick();
        idle();
        assertEquals("Following", text(root, R.id.user_follow));
        assertTrue(follows("u1", "u4"));

        // Entering one's own id does not push a second profile; it switches the main tabs to index
        // 4, where the profile shows edit.
        JumpHelper.enterProfile(activity, "u1");
        idle();
        assertEquals(4, fragment(MainFragment.class).mTabHost.getCurrentTab());
        View me = fragment(ProfileFragment.class).getView();
        assertEquals("Alex Rivera", text(me, R.id.user_name));
        assertEquals(View.VISIBLE, me.findViewById(R.id.edit_profile).getVisibility());
    }

    @Test
    public void job42_followerAndFollowingLists() throws Exception {
        openMe();
        // The following list groups boards, tags and people; tapping the board opens its feed.
        click(R.id.following_tab);
        View following = fragment(ProfileFollowingFragment.class).getView();
        assertTrue(texts(following).containsAll(Arrays.asList("Boards", "Tags", "People", "Cute Animals", "funny")));
        clickText("Cute Animals");
        assertNotNull(fragment(BoardFeedDetailFragment.class));
        // Two back presses leave the board feed and then the following list, so the follower tab
        // can be reached again.
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();

        click(R.id.follower_tab);
        View followers = fragment(ProfilePeopleFragment.class).getView();
        assertTrue(texts(followers).containsAll(Arrays.asList("Bea Kim", "Dana Cruz")));
        clickText("Dana Cruz");
        assertEquals("Dana Cruz", text(fragment(ProfileFragment.class).getView(), R.id.user_name));
    }

    @Test
    public void job43_ownCommentOpensItsPost() throws Exception {
        openMe();
        // On the Comments tab, "Ouch." is one of u1's comments in the sample data, and tapping it
        // opens the post it was written on.
        clickText("Comments");
        clickText("Ouch.");
        PostFragment post = fragment(PostFragment.class);
        assertNotNull(post);
        assertTrue(texts(post.getView()).contains("Skateboard fail"));
    }

    @Test
    public void job44_historyViewEditDelete() throws Exception {
        openMe();
        click(R.id.history);
        View history = fragment(HistoryFragment.class).getView();
        assertTrue(texts(history).containsAll(Arrays.asList("Skateboard fail", "Puppy zoomies")));

        // Edit mode shows the edit tool; while it is on, a tap on a row opens no post, as the next
        // assertion checks.
        clickText("Edit");
        assertEquals(View.VISIBLE, history.findViewById(R.id.edit_tool).getVisibility());
        clickText("Puppy zoomies");
        assertNull("a tap while editing opens nothing", fragment(PostFragment.class));
        // Select all followed by delete removes both entries from the list, turns edit mode off,
        // and removes every history entry of u1 from the store.
        history.findViewById(R.id.select_all).performClick();
        history.findViewById(R.id.delete).performClick();
        idle();
        assertFalse(texts(history).contains("Skateboard fail"));
        assertFalse(texts(history).contains("Puppy zoomies"));
        assertEquals(View.GONE, history.findViewById(R.id.edit_tool).getVisibility());
        for (JsonObject h : TestStore.current().list("history")) {
            // The entry's JSON is the failure message, so a leftover row is named in the report.
            assertFalse(h.toString(), "u1".equals(h.get("user").getAsString()));
        }

        // Edit on the empty list stays off
        clickText("Edit");
        assertEquals(View.GONE, history.findViewById(R.id.edit_tool).getVisibility());
    }

    @Test
    public void job45_editNameBioAndAvatar() throws Exception {
        openMe();
        click(R.id.edit_profile);
        UserSettingEditProfileFragment edit = fragment(UserSettingEditProfileFragment.class);
        EditText name = edit.getView().findViewById(R.id.user_name);
        assertEquals("Alex Rivera", name.getText().toString());
        // findText returns null when no view in the window shows the text, so a hidden Save counts
        // as absent.
        assertNull("Save is hidden until something changes", findText(activity.getWindow().getDecorView(), "Save"));

        // avatar: pick an image, crop it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.edit_avatar);
        // The picker is started for a result; receiveResult below answers it with a file URI of a
        // sample image, as a gallery would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/jsside/media/avatar3.png").getAbsoluteFile())));
        idle();
        assertNotNull(fragment(CropImageFragment.class));
        clickText("Crop");
        // The editor and its name field are looked up again after cropping, so later steps use
        // whichever editor instance is now attached.
        edit = fragment(UserSettingEditProfileFragment.class);
        name = edit.getView().findViewById(R.id.user_name);
        assertNotNull("a new avatar shows Save", findText(activity.getWindow().getDecorView(), "Save"));
        // A whitespace-only name hides Save even though the new avatar alone had shown it.
        name.setText("  ");
        idle();
        assertNull("a blank name hides Save", findText(activity.getWindow().getDecorView(), "Save"));
        name.setText("Alex Rivers");
        ((EditText) edit.getView().findViewById(R.id.public_bio)).setText("Dogs too.");
        idle();

        // The old avatar is read before saving so the test can prove that saving replaced it.
        String oldAvatar = TestStore.current().map("users").get("u1").get("avatar").getAsString();

        clickText("Save");
        assertEquals("Saved", text(ShadowToast.getLatestToast().getView(), R.id.toast));
        JsonObject u1 = TestStore.current().map("users").get("u1");
        assertEquals("Alex Rivers", u1.get("name").getAsString());
        // The bio is stored under desc.
        assertEquals("Dogs too.", u1.get("desc").getAsString());
        assertFalse(oldAvatar.equals(u1.get("avatar").getAsString()));

        // Going back must show the new name and bio on the profile without reloading it.
        activity.onBackPressed();
        idle();
        View me = fragment(ProfileFragment.class).getView();
        assertEquals("Alex Rivers", text(me, R.id.user_name));
        assertEquals("Dogs too.", text(me, R.id.user_des));
    }
}
