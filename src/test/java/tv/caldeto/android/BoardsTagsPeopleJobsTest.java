package tv.caldeto.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import jsside.TestStore;
import tv.caldeto.android.fragment.AllBoardsFragment;
import tv.caldeto.android.fragment.BeModerateFragment;
import tv.caldeto.android.fragment.BoardFeedDetailFragment;
import tv.caldeto.android.fragment.CreateBoardFragment;
import tv.caldeto.android.fragment.CropImageFragment;
import tv.caldeto.android.fragment.EditBoardInfoFragment;
import tv.caldeto.android.fragment.LoginDialogFragment;
import tv.caldeto.android.fragment.PostFragment;
import tv.caldeto.android.fragment.ProfileDiscoverFragment;
import tv.caldeto.android.fragment.TagFeedDetailFragment;
import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.testing.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 28 to 39: boards, tags and people. A tall screen lets the lists show all their rows; native
 * graphics decode and crop images as a device does.
 */
@Config(qualifiers = "w400dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardsTagsPeopleJobsTest extends AppTestBase {

    /**
     * The path is resolved against the working directory, so the file Uri handed to the crop
     * screen is absolute.
     */
    private static final File IMAGE = new File("stubs/jsside/media/cover1.png").getAbsoluteFile();

    private View root() {
        return activity.getWindow().getDecorView();
    }

    /** The page the pager of this screen shows now. */
    private static Fragment page(Fragment host) {
        // The host must have a view holding R.id.viewpager with a FragmentPagerAdapter; otherwise
        // the lookup or cast throws and the test fails.
        ViewPager pager = host.getView().findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static List<String> pageTexts(Fragment host) {
        return texts(page(host).getView());
    }

    /**
     * setText fires the field's text watchers as typing would, which is what turns a submit button
     * on or off in blankFieldsKeepSubmitOff.
     */
    private static void type(Fragment screen, int id, String text) {
        ((EditText) screen.getView().findViewById(id)).setText(text);
    }

    private void dialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting isShowing makes the test fail if the latest dialog is an old one that has
        // already closed, rather than clicking inside it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Picks an item of the popup menu that is up. */
    private void pick(String title) {
        // The popup's content view is searched for its ListView, since the items are MenuItems in
        // that list's adapter.
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getTitle returns a CharSequence, so contentEquals compares the text itself. The
            // first item that matches is clicked; if none matches, the test fails.
            if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("No popup item " + title);
    }

    /**
     * Depth-first and pre-order: the first ListView found wins, and null means the tree holds
     * none. A view that is not a ViewGroup ends the loop before its first pass.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The text of the app's last toast (its own toast layout). */
    private static String toast() {
        // The app's toasts with their own layout keep their text in R.id.toast. A toast made with
        // plain text, as in job33, is read with ShadowToast.getTextOfLatestToast instead.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString();
    }

    private static boolean follows(String user, String kind, String target) {
        // A follow matches only when user, kind and target all match. This lets one list answer
        // for boards, tags and people.
        for (JsonObject f : TestStore.current().list("follows")) {
            if (user.equals(f.get("user").getAsString()) && kind.equals(f.get("kind").getAsString())
                    && target.equals(f.get("target").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject record(String kind) {
        for (JsonObject r : TestStore.current().list("records")) {
            // Returns the first record of that kind in list order, or null.
            // blankFieldsKeepSubmitOff relies on null to show that nothing was sent.
            if (kind.equals(r.get("kind").getAsString())) {
                return r;
            }
        }
        return null;
    }

    private static String board(String id, String key) {
        // Throws NullPointerException if the board id or the key is missing from the store.
        return TestStore.current().map("boards").get(id).get(key).getAsString();
    }

    /** Explore tab, then "All" on its boards row. */
    private void allBoards() {
        tab(1);
        clickText("All");
    }

    /** The size of the image file a store uri names, as "WxH". */
    private static String size(String uri) throws Exception {
        // Uri.parse treats "#" as the start of a fragment, so a logo uri ending in ".jpg#" gives a
        // path ending in ".jpg". ImageIO.read returns null for bytes it cannot decode, which fails
        // here.
        BufferedImage image = ImageIO.read(new File(Uri.parse(uri).getPath()));
        return image.getWidth() + "x" + image.getHeight();
    }

    /** Answers the image picker the screen started with this file, as the gallery would. */
    private void answerPick(File image) {
        // getNextStartedActivity consumes the intent, so each pick can be answered only once.
        // Asserting ACTION_PICK catches a screen that started something else.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The file Uri goes back as the result data, as a gallery would return it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
    }

    @Test
    public void job28_browseABoard() throws Exception {
        start("u1");
        open("six:///board/b1");
        BoardFeedDetailFragment board = fragment(BoardFeedDetailFragment.class);
        assertNotNull(findText(root(), "Cute Animals"));
        assertNotNull(findText(root(), "5 posts · 42 followers"));
        // u1 does not moderate b1, so neither edit button shows; the editing tests sign in as u2
        // instead.
        assertFalse(view(R.id.edit_logo).isShown() || view(R.id.edit_bg).isShown());
        List<String> popular = pageTexts(board);
        assertEquals("Photo contest this week: post your pet!", popular.get(0));
        // On the popular page the notice comes first, then posts in their order, and b1 lists no
        // posts from the other board.
        assertTrue(popular.indexOf("Cat meets cucumber") < popular.indexOf("Dog opens the fridge"));
        assertFalse(popular.contains("Skateboard fail"));

        clickText("Most Voted");
        assertTrue(pageTexts(board).contains("Puppy zoomies"));
        ((View) findText(root(), "Most Voted").getParent()).findViewById(R.id.icon).performClick();
        idle();
        pick("Last hour");
        List<String> hour = pageTexts(board);
        assertTrue(hour.contains("Cat meets cucumber") && hour.contains("Dog opens the fridge"));
        assertFalse(hour.contains("Puppy zoomies"));

        // The list-style menu item saves "big" in UserSettings, and the bigger rows show the
        // author's name.
        shadowOf(activity).clickMenuItem(R.id.list_view);
        idle();
        assertEquals("big", UserSettings.getBoardViewStyle());
        assertTrue(pageTexts(board).contains("Bea Kim"));

        clickText("About");
        List<String> about = pageTexts(board);
        assertTrue(about.contains("Photo contest this week: post your pet!"));
        assertTrue(about.contains("Only animals. Be kind."));
        // The About page offers no Edit to someone who does not moderate the board.
        assertFalse(about.contains("Edit"));
        clickText("Followers");
        assertTrue(pageTexts(board).contains("Chen Li"));
    }

    @Test
    public void job29_followAndUnfollowABoard() throws Exception {
        start("u1");
        open("six:///board/b1");
        // u1 already follows b1. Unfollowing needs a confirm, which takes the count from 42 to 41;
        // following again needs none and brings it back to 42.
        clickText("Following");
        dialogButton(R.id.confirm);
        assertNotNull(findText(root(), "5 posts · 41 followers"));
        assertNotNull(findText(root(), "Follow"));
        assertFalse(follows("u1", "board", "b1"));

        clickText("Follow");
        assertNotNull(findText(root(), "5 posts · 42 followers"));
        assertNotNull(findText(root(), "Following"));
        assertTrue(follows("u1", "board", "b1"));
    }

    @Test
    public void job30_browseAllBoards() throws Exception {
        start("u1");
        allBoards();
        AllBoardsFragment all = fragment(AllBoardsFragment.class);
        List<String> texts = texts(all.getView());
        // Boards are listed with Cute Animals before Epic Fails, each with its posts, and a post
        // opens PostFragment.
        assertTrue(texts.indexOf("Cute Animals") < texts.indexOf("Epic Fails"));
        assertTrue(texts.contains("Skateboard fail"));
        clickText("Skateboard fail");
        assertTrue(texts(fragment(PostFragment.class).getView()).contains("Skateboard fail"));
    }

    @Test
    public void job31_requestANewBoard() throws Exception {
        start("u1");
        allBoards();
        // Create Board takes name, description, reason and contact. Submitting writes a
        // create_board record whose board id names a new board, "Cooking", in the store.
        clickText("Create Board");
        CreateBoardFragment create = fragment(CreateBoardFragment.class);
        type(create, R.id.board_name, "Cooking");
        type(create, R.id.description, "Food clips");
        type(create, R.id.reason, "I cook every day");
        type(create, R.id.contact, "alex@example.com");
        create.getView().findViewById(R.id.subtitle_view).performClick();
        idle();
        assertEquals(activity.getString(R.string.toast_created), toast());
        JsonObject request = record("create_board");
        assertEquals("I cook every day", request.get("reason").getAsString());
        assertEquals("Cooking", board(request.get("board").getAsString(), "name"));
    }

    @Test
    public void job32_applyToModerate() throws Exception {
        start("u1");
        // The moderator application is sent from b2's About page, and the record keeps the board,
        // the user and the reason.
        open("six:///board/b2");
        clickText("About");
        clickText(activity.getString(R.string.fragment_title_be_moderate));
        BeModerateFragment be = fragment(BeModerateFragment.class);
        type(be, R.id.reason, "I post fails daily");
        type(be, R.id.contact, "alex@example.com");
        be.getView().findViewById(R.id.subtitle_view).performClick();
        idle();
        assertEquals(activity.getString(R.string.toast_created), toast());
        JsonObject application = record("be_moderator");
        assertEquals("b2", application.get("board").getAsString());
        assertEquals("u1", application.get("user").getAsString());
        assertEquals("I post fails daily", application.get("reason").getAsString());
    }

    @Test
    public void job33_editABoardNotice() throws Exception {
        start("u2");
        open("six:///board/b1");
        BoardFeedDetailFragment board = fragment(BoardFeedDetailFragment.class);
        clickText("About");
        // Edit belongs to the About page, so it is found in the pager's current page and not in
        // the whole window.
        page(board).getView().findViewById(R.id.edit).performClick();
        idle();
        EditBoardInfoFragment edit = fragment(EditBoardInfoFragment.class);
        assertEquals("Photo contest this week: post your pet!",
                ((EditText) edit.getView().findViewById(android.R.id.edit)).getText().toString());
        type(edit, android.R.id.edit, "Contest closed, thanks all!");
        edit.getView().findViewById(R.id.post).performClick();
        idle();
        // This toast uses plain text, not the app's toast layout, so it is read through
        // ShadowToast.
        assertEquals(activity.getString(R.string.toast_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Contest closed, thanks all!", board("b1", "announcement"));
        // The board is reopened so the About page loads the notice again from the store.
        open("six:///board/b1");
        clickText("About");
        assertTrue(pageTexts(fragment(BoardFeedDetailFragment.class)).contains("Contest closed, thanks all!"));
    }

    @Test
    public void job34_changeABoardLogo() throws Exception {
        start("u2");
        // The storage permission is granted ahead of time, so tapping the logo goes straight to
        // the picker with no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("six:///board/b1");
        click(R.id.edit_logo);
        answerPick(IMAGE);
        assertNotNull(fragment(CropImageFragment.class));
        shadowOf(activity).clickMenuItem(R.id.main_action_crop);
        idle();
        assertNull(fragment(CropImageFragment.class));
        assertNotNull(fragment(BoardFeedDetailFragment.class));
        assertEquals("Update success.", toast());
        String logo = board("b1", "logo");
        // The saved logo is a cropped JPEG written under the cache directory, and its uri ends
        // with "#".
        assertTrue(logo, logo.contains("/cache/crop_") && logo.endsWith(".jpg#"));
        assertEquals("36x36", size(logo));
    }

    @Test
    public void job35_cropAnImage() throws Exception {
        // No permission is granted ahead of time here. The confirm dialog comes first, then the
        // permission request, which the test answers as granted before the picker starts.
        start("u2");
        open("six:///board/b1");
        click(R.id.edit_bg);
        dialogButton(R.id.confirm);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        answerPick(IMAGE);
        shadowOf(activity).clickMenuItem(R.id.main_action_crop);
        idle();
        String cover = board("b1", "cover");
        // The cover crop comes out at 64x36, a wider shape than the 36x36 logo crop.
        assertEquals("64x36", size(cover));
    }

    @Test
    public void job36_browseATag() throws Exception {
        start("u1");
        open("six:///tag/t1");
        TagFeedDetailFragment tag = fragment(TagFeedDetailFragment.class);
        List<String> texts = texts(tag.getView());
        assertTrue(texts.contains("cats"));
        assertTrue(texts.contains("3 posts · 30 followers"));
        // The default order puts Best of cats this week before Kitten vs laser. The popular sort
        // reverses the two and shows its label.
        assertTrue(texts.indexOf("Best of cats this week") < texts.indexOf("Kitten vs laser"));
        assertFalse(texts.contains("Puppy zoomies"));
        shadowOf(activity).clickMenuItem(R.id.sort_popular);
        idle();
        texts = texts(tag.getView());
        assertTrue(texts.contains(activity.getString(R.string.menu_sort_popularity)));
        assertTrue(texts.indexOf("Kitten vs laser") < texts.indexOf("Best of cats this week"));
    }

    @Test
    public void job37_followAndUnfollowATag() throws Exception {
        start("u1");
        open("six:///tag/t1");
        // u1 does not follow t1 at first. Following takes no confirm (30 to 31); unfollowing takes
        // one (back to 30).
        clickText("Follow");
        assertNotNull(findText(root(), "3 posts · 31 followers"));
        assertTrue(follows("u1", "tag", "t1"));
        clickText("Following");
        dialogButton(R.id.confirm);
        assertNotNull(findText(root(), "3 posts · 30 followers"));
        assertFalse(follows("u1", "tag", "t1"));
    }

    @Test
    public void job38_followAndUnfollowAPerson() throws Exception {
        start("u1");
        open("six:///user/u3");
        assertNotNull(findText(root(), "Chen Li"));
        // Following a person changes only the button and the follows list; no count is checked on
        // this screen.
        clickText("Follow");
        assertNotNull(findText(root(), "Following"));
        assertTrue(follows("u1", "user", "u3"));
        clickText("Following");
        dialogButton(R.id.confirm);
        assertNotNull(findText(root(), "Follow"));
        assertFalse(follows("u1", "user", "u3"));
    }

    @Test
    public void job39_discoverPeople() throws Exception {
        start("u1");
        tab(4);
        click(R.id.discover);
        ProfileDiscoverFragment discover = fragment(ProfileDiscoverFragment.class);
        // The first page counts u1's Facebook friends on the app. Follow all turns both of their
        // buttons to Following and writes both follows.
        assertTrue(pageTexts(discover).contains("2 of your Facebook friends are here"));
        clickText("Follow all");
        assertEquals(2, java.util.Collections.frequency(pageTexts(discover), "Following"));
        assertTrue(follows("u1", "user", "u4") && follows("u1", "user", "u5"));

        clickText("Suggested");
        List<String> suggested = pageTexts(discover);
        assertTrue(suggested.contains("Moderator of Epic Fails"));
        assertFalse(suggested.contains("Bea Kim"));
        clickText("Rank");
        assertTrue(pageTexts(discover).contains("Weekly 330 / 332 reputation"));
        // after a restore, the period menu reaches the rank page that the pager restored
        activity = controller.recreate().get();
        idle();
        tab(4);
        discover = fragment(ProfileDiscoverFragment.class);
        ((View) findText(root(), "Rank").getParent()).findViewById(R.id.icon).performClick();
        idle();
        pick("Total");
        assertTrue(pageTexts(discover).contains("Total 332 reputation"));
    }

    @Test
    public void guestsGetTheSignInDialog() throws Exception {
        // start(null) signs in nobody, so each follow, the moderator form, Create Board and
        // Discover must stop at the sign-in dialog.
        start(null);
        open("six:///board/b1");
        clickText("Follow");
        closeSignIn();
        clickText("About");
        clickText(activity.getString(R.string.fragment_title_be_moderate));
        closeSignIn();
        assertNull(fragment(BeModerateFragment.class));
        open("six:///tag/t1");
        clickText("Follow");
        closeSignIn();
        open("six:///user/u3");
        clickText("Follow");
        closeSignIn();
        allBoards();
        clickText("Create Board");
        closeSignIn();
        assertNull(fragment(CreateBoardFragment.class));
        tab(4);
        click(R.id.discover);
        closeSignIn();
        assertNull(fragment(ProfileDiscoverFragment.class));
        // Checking the follows count after all the guest's clicks shows that none of them wrote a
        // follow.
        assertEquals(8, TestStore.current().list("follows").size());
    }

    private void closeSignIn() {
        // Asserting that the dialog exists makes a missing prompt fail the test. Dismissing it
        // stands for the user closing it.
        LoginDialogFragment dialog = fragment(LoginDialogFragment.class);
        assertNotNull(dialog);
        dialog.dismiss();
        idle();
    }

    @Test
    public void unfollowAsksToConfirm() throws Exception {
        start("u1");
        open("six:///board/b1");
        clickText("Following");
        // Cancel in the confirm dialog leaves the follow in place, for boards, tags and people
        // alike.
        dialogButton(R.id.cancel);
        assertNotNull(findText(root(), "Following"));
        assertTrue(follows("u1", "board", "b1"));
        open("six:///tag/t3");
        clickText("Following");
        dialogButton(R.id.cancel);
        assertTrue(follows("u1", "tag", "t3"));
        open("six:///user/u2");
        clickText("Following");
        dialogButton(R.id.cancel);
        assertNotNull(findText(root(), "Following"));
        assertTrue(follows("u1", "user", "u2"));
    }

    @Test
    public void blankFieldsKeepSubmitOff() throws Exception {
        start("u1");
        allBoards();
        clickText("Create Board");
        CreateBoardFragment create = fragment(CreateBoardFragment.class);
        type(create, R.id.board_name, "Cooking");
        type(create, R.id.description, "Food clips");
        type(create, R.id.reason, "I cook every day");
        // A contact of only spaces counts as blank, so submit stays off.
        type(create, R.id.contact, "   ");
        View submit = create.getView().findViewById(R.id.subtitle_view);
        assertFalse(submit.isEnabled());
        submit.performClick();
        idle();
        open("six:///board/b2");
        clickText("About");
        clickText(activity.getString(R.string.fragment_title_be_moderate));
        BeModerateFragment be = fragment(BeModerateFragment.class);
        // Here the reason is left empty, so a filled contact alone does not turn submit on.
        type(be, R.id.contact, "alex@example.com");
        submit = be.getView().findViewById(R.id.subtitle_view);
        assertFalse(submit.isEnabled());
        // The click is still made, and the records checked at the end show that neither form was
        // sent.
        submit.performClick();
        idle();
        assertNull(record("create_board"));
        assertNull(record("be_moderator"));
    }

    @Test
    public void aFailedCropKeepsTheOldLogo() throws Exception {
        start("u2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("six:///board/b1");
        String logo = board("b1", "logo");
        click(R.id.edit_logo);
        // A JSON file stands in for an image the crop cannot decode. The crop screen closes with a
        // failure toast, and the board keeps its old logo.
        answerPick(new File("stubs/jsside/sample.json").getAbsoluteFile());
        shadowOf(activity).clickMenuItem(R.id.main_action_crop);
        idle();
        assertEquals("Image crop failed.", toast());
        assertNull(fragment(CropImageFragment.class));
        assertNotNull(fragment(BoardFeedDetailFragment.class));
        assertEquals(logo, board("b1", "logo"));
    }
}
