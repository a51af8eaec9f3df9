package tv.caldeto.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jsside.TestStore;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.fragment.ContentPublishingFragment;
import tv.caldeto.android.fragment.EmotionMetaFragment;
import tv.caldeto.android.fragment.EmotionsFragment;
import tv.caldeto.android.fragment.FavFragment;
import tv.caldeto.android.fragment.LoginDialogFragment;
import tv.caldeto.android.fragment.MainFragment;
import tv.caldeto.android.fragment.PostFragment;
import tv.caldeto.android.fragment.PostReportFragment;
import tv.caldeto.android.fragment.ProfilePostFragment;
import tv.caldeto.android.fragment.ReplyFragment;
import tv.caldeto.android.fragment.SuggestedTagsFragment;
import tv.caldeto.android.testing.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-27: acting on a post and its comments, on the post screen a six:///post link opens (a tall screen shows it whole). */
@Config(qualifiers = "w400dp-h3000dp")
public class PostActionsJobsTest extends AppTestBase {

    /** Starts the app signed in as this user (null: skips sign-in as a guest) and opens the post's link. */
    private PostFragment openPost(String user, String postId) throws Exception {
        // The base class's start signs in (or stays a guest). The link then reaches the already
        // running activity through newIntent, and settle runs the work it posts before the
        // fragment is looked up.
        start(user);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("six:///post/" + postId)));
        settle();
        PostFragment post = fragment(PostFragment.class);
        // Fails the test at once if the link did not open a post screen, rather than later with a
        // null fragment.
        assertNotNull(post);
        return post;
    }

    /**
     * Runs what is due, a task at a time, then delivers the app's own starts. (A looper idle() can
     * chase the frames of a playing video for as long as it plays.)
     */
    private void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs one main-looper task per pass until the queue is idle. The cap of 3000 passes turns
        // a never-ending stream of tasks into a failed assertion instead of a hung test; a screen
        // that posts 10 tasks settles after 10 passes.
        for (int n = 0; !looper.isIdle(); n++) {
            assertTrue("the app never settles", n < 3000);
            looper.runOneTask();
        }
        // The base class's idle() runs only once the looper queue is already drained.
        idle();
    }

    private void tap(View view) {
        // performClick runs the click listener synchronously, and settle then runs whatever it
        // posted, so callers can assert straight after a tap.
        view.performClick();
        settle();
    }

    private void tap(View root, int id) {
        tap(root.findViewById(id));
    }

    private static RecyclerView list(Fragment fragment) {
        // Each list screen used here keeps its RecyclerView under the platform id
        // android.R.id.list. getView() is only non-null once the fragment's view exists, so this
        // must be called on a shown fragment.
        return fragment.getView().findViewById(android.R.id.list);
    }

    /** The shown row of the post screen with this item id. */
    private View row(PostFragment post, String id) {
        RecyclerView list = list(post);
        // Only attached children are searched, so a row scrolled out of view is not found; the
        // tall-screen qualifier keeps the whole post laid out. Each holder's model is assumed to
        // be a FeedItemData.
        for (int i = 0; i < list.getChildCount(); i++) {
            CollectionItemViewHolder holder = (CollectionItemViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (id.equals(((FeedItemData) holder.getItemModel()).getId())) {
                return holder.itemView;
            }
        }
        // The message lists every shown text, so a failure tells what was on screen instead.
        throw new AssertionError("No row " + id + " in " + texts(list));
    }

    private void tapText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("No text " + text + " in " + texts(root), view);
        // A text label is often not clickable itself, so this climbs to the nearest clickable
        // ancestor, such as the row or button holding it, and taps that.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Taps an item of the post screen's toolbar menu, as the action bar does. */
    private void menu(PostFragment post, int id) {
        ((Toolbar) post.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // performIdentifierAction runs the menu item's handler as if it had been picked; flags 0
        // asks for no special behaviour.
        settle();
    }

    /** Taps the item with this id of the popup menu now shown. */
    private void popup(int id) throws Exception {
        // A popup menu lives in its own window, outside the activity's decor view, so the window
        // roots are read from WindowManagerGlobal's private mViews list by reflection. The last
        // root is taken as the newest window, the popup.
        java.lang.reflect.Field views = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(android.view.WindowManagerGlobal.getInstance());
        ListView list = find((View) roots.get(roots.size() - 1), ListView.class);
        // Finds the adapter entry whose menu id matches and clicks that position, which is how the
        // popup's list delivers a selection to the app.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            if (item.getItemId() == id) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        throw new AssertionError("No such item in the shown menu");
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Returns the first view of the type in the order shown(root) yields, or null when there
        // is none.
        for (View view : shown(root)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** The app's dialog now shown, or null. */
    private SCDialogFragment dialog() {
        // Dialogs are found by the "Dialog" tag, so a null result is how tests check that no
        // confirmation was asked.
        return (SCDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog");
    }

    private List<String> dialogTexts() {
        // In these tests entry 0 is the dialog's title and entry 1 its message.
        return texts(dialog().getDialog().getWindow().getDecorView());
    }

    private void confirm() {
        // Taps the shown dialog's confirm button; this needs a dialog on screen, since dialog()
        // would be null otherwise.
        tap(dialog().getDialog().getWindow().getDecorView(), R.id.confirm);
    }

    private static String toast() {
        // Robolectric keeps the most recently shown toast; the first text in its view is taken as
        // the message.
        return texts(ShadowToast.getLatestToast().getView()).get(0);
    }

    private ReplyFragment openReply(View button) {
        tap(button);
        ReplyFragment reply = fragment(ReplyFragment.class);
        assertNotNull(reply);
        return reply;
    }

    private void send(ReplyFragment reply, String text) {
        ((EditText) reply.getView().findViewById(R.id.comment)).setText(text);
        assertTrue(reply.getView().findViewById(R.id.comment_send).isEnabled());
        tap(reply.getView(), R.id.comment_send);
    }

    private static List<JsonObject> where(String records, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        // Comments and tags are stored as maps keyed by id, the other record kinds as lists, so
        // the iteration source is chosen by the record name. where("votes", "user", "u1") walks
        // the votes list.
        Iterable<JsonObject> all = "comments".equals(records) || "tags".equals(records)
                ? TestStore.current().map(records).values() : TestStore.current().list(records);
        for (JsonObject o : all) {
            // str gives null for a missing or JSON-null key, and value.equals(null) is false, so
            // such records never match; value itself must not be null.
            if (value.equals(str(o, key))) {
                out.add(o);
            }
        }
        return out;
    }

    private static JsonObject last(String records, String key, String value) {
        // The last match in store order is the newest record; the assertion fails the test when
        // nothing matches.
        List<JsonObject> found = where(records, key, value);
        assertFalse("no " + records + " with " + key + "=" + value, found.isEmpty());
        return found.get(found.size() - 1);
    }

    private static int vote(String user, String field, String id) {
        // Looks through the user's votes for the first whose field ("post" or "comment") names the
        // id and returns its value. A user with no vote on it reads as 0, as job24's own-post
        // check expects.
        for (JsonObject v : where("votes", "user", user)) {
            if (id.equals(str(v, field))) {
                return v.get("value").getAsInt();
            }
        }
        return 0;
    }

    private static JsonObject post(String id) {
        // The post record by id, or null once the post is deleted, which job26 relies on.
        return TestStore.current().map("posts").get(id);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean checked(View view) {
        // Looks for state_checked in the drawable state, so this works on any view, Checkable or
        // not.
        for (int state : view.getDrawableState()) {
            if (state == android.R.attr.state_checked) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void job14_likeAndDislikeAPostFirstTimeConfirmed() throws Exception {
        // The first up vote asks with the vote_up dialog; confirming stores 1 and shows the button
        // checked. The first down vote asks with not_interested, stores -1 and marks its button
        // selected.
        PostFragment post = openPost("u1", "p4");
        View header = post.getView();
        tap(header, R.id.post_up);
        assertEquals(activity.getString(R.string.vote_up), dialogTexts().get(0));
        confirm();
        assertEquals(1, vote("u1", "post", "p4"));
        assertTrue(checked(header.findViewById(R.id.post_up)));
        tap(header, R.id.post_down);
        assertEquals(activity.getString(R.string.not_interested), dialogTexts().get(0));
        confirm();
        assertEquals(-1, vote("u1", "post", "p4"));
        assertTrue(header.findViewById(R.id.post_down).isSelected());
        // asked once only
        tap(header, R.id.post_up);
        // After both confirmations a further vote is sent without a dialog, and the stored vote
        // reads 1 again.
        assertNull(dialog());
        assertEquals(1, vote("u1", "post", "p4"));
    }

    @Test
    public void job15_commentAndReplyToAReply() throws Exception {
        PostFragment post = openPost("u1", "p1");
        // The "add:p1" row's add button opens the reply screen; the sent comment shows in the list
        // and is stored with u1 as author.
        send(openReply(row(post, "add:p1").findViewById(R.id.comment_add)), "Nice jump");
        assertNotNull(findText(list(post), "Nice jump"));
        assertEquals("u1", str(last("comments", "content", "Nice jump"), "author"));
        // a reply to a reply names whom it answers
        tap(row(post, "c3"), R.id.comment_show_reply);
        send(openReply(row(post, "c5").findViewById(R.id.reply)), "Every day");
        JsonObject reply = last("comments", "parent", "c5");
        assertEquals("<a href=\"six:///user/u2\">@Bea Kim</a> Every day", str(reply, "content"));
        assertNotNull(findText(list(post), "@Bea Kim Every day"));
    }

    @Test
    public void commentLengthAndAttachmentRules() throws Exception {
        PostFragment post = openPost("u1", "p4");
        ReplyFragment reply = openReply(row(post, "add:p4").findViewById(R.id.comment_add));
        View send = reply.getView().findViewById(R.id.comment_send);
        TextView counter = reply.getView().findViewById(R.id.comment_count);
        EditText edit = reply.getView().findViewById(R.id.comment);
        assertFalse(send.isEnabled());
        // Builds 141 'a' characters. The counter shows 140 minus the length, here "-1", and send
        // stays disabled; 140 characters read "0" and enable it.
        edit.setText(new String(new char[141]).replace('\0', 'a'));
        assertEquals("-1", counter.getText().toString());
        assertFalse(send.isEnabled());
        edit.setText(new String(new char[140]).replace('\0', 'a'));
        assertEquals("0", counter.getText().toString());
        assertTrue(send.isEnabled());
        // Text of only spaces leaves send disabled, as does the empty field at the start.
        edit.setText("   ");
        assertFalse(send.isEnabled());
    }

    @Test
    public void job16_commentWithAGifEmotion() throws Exception {
        PostFragment post = openPost("u1", "p4");
        ReplyFragment reply = openReply(row(post, "add:p4").findViewById(R.id.comment_add));
        tap(reply.getView(), R.id.add_gif);
        // The GIF picker opens on categories: "Happy" is chosen, then the first GIF of its list.
        tapText(fragment(EmotionMetaFragment.class).getView(), "Happy");
        tap(list(fragment(EmotionsFragment.class)).getChildAt(0));
        // The reply screen is looked up again once the pickers close, rather than trusting the
        // earlier reference.
        reply = fragment(ReplyFragment.class);
        assertEquals(View.VISIBLE, reply.getView().findViewById(R.id.gif).getVisibility());
        send(reply, "");
        JsonObject comment = last("comments", "author", "u1");
        assertEquals("p4", str(comment, "post"));
        // The stored content carries the chosen clip's file name, and the new comment's row shows
        // its GIF view.
        assertTrue(str(comment, "content"), str(comment, "content").contains("clip1.gif"));
        assertEquals(View.VISIBLE, row(post, str(comment, "id")).findViewById(R.id.comment_gif).getVisibility());
    }

    @Test
    public void aRemovedGifStaysRemovedAfterThePicker() throws Exception {
        PostFragment post = openPost("u1", "p4");
        ReplyFragment reply = openReply(row(post, "add:p4").findViewById(R.id.comment_add));
        tap(reply.getView(), R.id.add_gif);
        tapText(fragment(EmotionMetaFragment.class).getView(), "Happy");
        tap(list(fragment(EmotionsFragment.class)).getChildAt(0));
        reply = fragment(ReplyFragment.class);
        // Removes the attached GIF, reopens the picker and backs out without choosing. The
        // attachment area R.id.other must stay GONE rather than bring the old GIF back.
        tap(reply.getView(), R.id.delete);
        tap(reply.getView(), R.id.add_gif);
        activity.onBackPressed();
        settle();
        assertEquals(View.GONE, fragment(ReplyFragment.class).getView().findViewById(R.id.other).getVisibility());
    }

    @Test
    public void job17_commentWithAFavouritePost() throws Exception {
        PostFragment post = openPost("u1", "p4");
        ReplyFragment reply = openReply(row(post, "add:p4").findViewById(R.id.comment_add));
        // The favourites picker returns the chosen post, whose title then shows in the reply
        // screen.
        tap(reply.getView(), R.id.add_fav);
        tapText(fragment(FavFragment.class).getView(), "Puppy zoomies");
        reply = fragment(ReplyFragment.class);
        assertNotNull(findText(reply.getView(), "Puppy zoomies"));
        send(reply, "Same energy");
        JsonObject comment = last("comments", "author", "u1");
        // The typed text comes first in the stored content, and the new comment's row shows the
        // favourite post's title.
        assertTrue(str(comment, "content").startsWith("Same energy"));
        assertNotNull(findText(row(post, str(comment, "id")), "Puppy zoomies"));
    }

    @Test
    public void job18_voteOnAComment() throws Exception {
        PostFragment post = openPost("u1", "p1");
        // Expanding all comments makes c2 a shown row.
        tapText(list(post), "See all 6 comments");
        tap(row(post, "c2"), R.id.post_upvote_icon);
        assertEquals(1, vote("u1", "comment", "c2"));
        assertEquals("4", ((TextView) row(post, "c2").findViewById(R.id.post_upvote_count)).getText().toString());
        // Switching from up to down replaces the stored value with -1 for the same comment and
        // updates the down count.
        tap(row(post, "c2"), R.id.post_downvote_icon);
        assertEquals(-1, vote("u1", "comment", "c2"));
        assertEquals("2", ((TextView) row(post, "c2").findViewById(R.id.post_downvote_count)).getText().toString());
    }

    @Test
    public void job19_moderatorDeletesAndHighlightsComments() throws Exception {
        // u2 moderates the post's board
        PostFragment post = openPost("u2", "p1");
        // u2 is signed in as the board's moderator. The comment's more menu offers delete, which
        // asks with the delete message as the dialog's second text.
        tapText(list(post), "See all 6 comments");
        tap(row(post, "c2"), R.id.more);
        popup(R.id.comment_delete);
        assertEquals(activity.getString(R.string.dialog_content_delete), dialogTexts().get(1));
        confirm();
        // After confirming, c2 is gone from the store and its text from the list.
        assertFalse(TestStore.current().map("comments").containsKey("c2"));
        assertNull(findText(list(post), "Poor cat."));
        tap(row(post, "c1"), R.id.more);
        // Setting a highlight needs no confirmation: sticky becomes true at once and the row shows
        // its highlight view.
        popup(R.id.comment_highlight);
        assertTrue(TestStore.current().map("comments").get("c1").get("sticky").getAsBoolean());
        assertEquals(View.VISIBLE, row(post, "c1").findViewById(R.id.highlight).getVisibility());
        // taking a highlight back asks first
        tap(row(post, "c1"), R.id.more);
        popup(R.id.comment_highlight);
        confirm();
        assertFalse(TestStore.current().map("comments").get("c1").get("sticky").getAsBoolean());
    }

    @Test
    public void job20_21_favouriteAPostAndFindItInFavorites() throws Exception {
        PostFragment post = openPost("u1", "p4");
        // The fav action stores exactly one favs record for p4.
        menu(post, R.id.action_post_fav);
        assertEquals(1, where("favs", "post", "p4").size());
        activity.onBackPressed();
        settle();
        // Tab index 4 of the main screen is opened, then its favorites entry, where both the newly
        // saved post and the earlier favourite are listed.
        fragment(MainFragment.class).mTabHost.getTabWidget().getChildAt(4).performClick();
        settle();
        clickText(activity.getString(R.string.fragment_title_favorites));
        settle();
        assertNotNull(findText(activity.getWindow().getDecorView(), "Skateboard fail"));
        assertNotNull(findText(activity.getWindow().getDecorView(), "Puppy zoomies"));
    }

    @Test
    public void job22_shareAPost() throws Exception {
        PostFragment post = openPost("u1", "p4");
        // The share action starts a chooser whose wrapped intent carries the post title followed
        // by its share link.
        menu(post, R.id.action_post_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Skateboard fail https://share.invalid/post/p4",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        View video = row(post, "i5");
        // No app with that package is installed in Robolectric's package manager, so the share
        // shows the not-installed toast.
        tap(video, R.id.share_to_facebook);
        assertEquals("Please install Facebook first.", toast());
        // WhatsApp gets the video file once it is downloaded
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(video, R.id.share_to_whatsapp);
        idleFor(1500);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent targets the package's contact picker with the file as its stream, and
        // the download record reaches status 2, the same value job23 sees after its download.
        assertEquals("com.whatsapp.ContactPicker", share.getComponent().getClassName());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(2, last("downloads", "id", "i5").get("status").getAsInt());
    }

    @Test
    public void job23_downloadAVideoAfterTheStoragePermission() throws Exception {
        PostFragment post = openPost("u1", "p4");
        // Tapping Download first explains the storage permission, and confirming requests it with
        // request code 65.
        tapText(row(post, "count:p4"), "Download");
        assertEquals(activity.getString(R.string.dialog_content_permission_download), dialogTexts().get(1));
        confirm();
        assertEquals(65, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric does not answer permission requests itself, so the test grants the
        // permission and delivers the result by hand with the same code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(65, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        // The downloading dialog shows; after 1500 ms the record's status is 2, and confirming
        // opens the profile post screen.
        assertEquals(activity.getString(R.string.dialog_title_downloading), dialogTexts().get(0));
        idleFor(1500);
        assertEquals(2, last("downloads", "id", "i5").get("status").getAsInt());
        confirm();
        assertNotNull(fragment(ProfilePostFragment.class));
    }

    @Test
    public void job24_reportAPostAndOwnCommentRefused() throws Exception {
        PostFragment post = openPost("u1", "p4");
        menu(post, R.id.action_post_report);
        PostReportFragment report = fragment(PostReportFragment.class);
        // no reason chosen: nothing is sent
        tap(report.getView(), R.id.report);
        assertTrue(TestStore.current().list("reports").isEmpty());
        tap(report.getView(), R.id.item_spam);
        tap(report.getView(), R.id.report);
        assertEquals(activity.getString(R.string.toast_reported), toast());
        assertEquals("3", str(last("reports", "post", "p4"), "reason"));
        activity.onBackPressed();
        settle();
        // the comment's own author can't report it: the server's refusal shows as a warning
        tap(row(post, "c7"), R.id.more);
        popup(R.id.comment_report);
        report = fragment(PostReportFragment.class);
        tap(report.getView(), R.id.item_abuse);
        tap(report.getView(), R.id.report);
        assertEquals(activity.getString(R.string.dialog_title_post_warning), dialogTexts().get(0));
        assertEquals("You can't report your own content.", dialogTexts().get(1));
        assertEquals(1, TestStore.current().list("reports").size());
    }

    @Test
    public void job25_addAndRemoveTags() throws Exception {
        // u4 moderates the post's board
        PostFragment post = openPost("u4", "p4");
        // u4 is signed in as the board's moderator. Picking "dogs" from the suggestions adds tag
        // id t2 to the post and shows it in the post's tag row.
        tapText(row(post, "group:p4"), "Add tag");
        tapText(fragment(SuggestedTagsFragment.class).getView(), "dogs");
        assertTrue(post("p4").get("tags").toString().contains("\"t2\""));
        assertNotNull(findText(row(post, "group:p4"), "dogs"));
        // a name no tag has yet makes a new tag
        tapText(row(post, "group:p4"), "Add tag");
        EditText query = fragment(SuggestedTagsFragment.class).getView().findViewById(R.id.edit_query);
        // The query is typed, settled, then submitted with the keyboard's done action, which
        // creates exactly one tag named "skate" and shows it on the post.
        query.setText("skate");
        settle();
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals(1, where("tags", "name", "skate").size());
        assertNotNull(findText(row(post, "group:p4"), "skate"));
        View funny = findText(row(post, "group:p4"), "funny");
        // Climbs from the "funny" label to the chip that is a direct child of the FlowLayout,
        // since its remove icon sits in that chip. After confirming, the test expects tag id t3
        // gone from the post and the label gone from the row.
        while (!(funny.getParent() instanceof tv.caldeto.android.view.FlowLayout)) {
            funny = (View) funny.getParent();
        }
        tap(funny, R.id.right_icon);
        confirm();
        assertFalse(post("p4").get("tags").toString().contains("\"t3\""));
        assertNull(findText(row(post, "group:p4"), "funny"));
    }

    @Test
    public void job26_moderatorPicksThenDeletesAPost() throws Exception {
        PostFragment post = openPost("u4", "p4");
        // Setting the moderator pick needs no confirmation; taking it back asks first and then
        // stores false.
        menu(post, R.id.action_post_moderator_pick);
        assertTrue(post("p4").get("moderator_pick").getAsBoolean());
        // taking the pick back asks first
        menu(post, R.id.action_post_moderator_pick);
        confirm();
        assertFalse(post("p4").get("moderator_pick").getAsBoolean());
        // Deleting asks first, then removes the post record, closes the post screen and leaves its
        // title nowhere in the window.
        menu(post, R.id.action_post_delete);
        confirm();
        assertNull(post("p4"));
        assertNull(fragment(PostFragment.class));
        assertNull(findText(activity.getWindow().getDecorView(), "Skateboard fail"));
    }

    @Test
    public void job26_staffPickByStaff() throws Exception {
        // u5 sets a staff pick on p2 from the toolbar, and the post's staff_pick becomes true.
        PostFragment post = openPost("u5", "p2");
        menu(post, R.id.action_post_staff_pick);
        assertTrue(post("p2").get("staff_pick").getAsBoolean());
    }

    @Test
    public void job27_editAPost() throws Exception {
        PostFragment post = openPost("u4", "p4");
        // The edit action opens the publishing screen on the post. Saving a new title stores it in
        // the post's name field and returns to a post screen.
        menu(post, R.id.action_post_edit);
        ContentPublishingFragment editor = fragment(ContentPublishingFragment.class);
        ((EditText) editor.getView().findViewById(R.id.title)).setText("Skateboard fail, slow motion");
        tap(editor.getView(), R.id.post);
        assertEquals("Skateboard fail, slow motion", str(post("p4"), "name"));
        assertNotNull(fragment(PostFragment.class));
    }

    @Test
    public void guestIsAskedToSignIn() throws Exception {
        PostFragment post = openPost(null, "p4");
        // A guest's post vote opens the login dialog. It is dismissed after each check, so each
        // later check sees a new one.
        tap(post.getView(), R.id.post_up);
        assertNotNull(fragment(LoginDialogFragment.class));
        fragment(LoginDialogFragment.class).dismiss();
        settle();
        // Adding a comment as a guest opens the login dialog instead of the reply screen.
        tap(row(post, "add:p4"), R.id.comment_add);
        assertNull(fragment(ReplyFragment.class));
        assertNotNull(fragment(LoginDialogFragment.class));
        fragment(LoginDialogFragment.class).dismiss();
        settle();
        // Voting on a comment as a guest also asks for sign-in and stores no vote for c7.
        tap(row(post, "c7"), R.id.post_upvote_icon);
        assertNotNull(fragment(LoginDialogFragment.class));
        assertTrue(where("votes", "comment", "c7").isEmpty());
    }

    @Test
    public void voteOnOwnPostShowsTheServersWarning() throws Exception {
        PostFragment post = openPost("u4", "p4");
        // u4 voting on their own post gets past the confirmation, then sees the server's refusal
        // as a warning dialog, and the stored vote stays 0.
        tap(post.getView(), R.id.post_up);
        confirm();
        assertEquals(activity.getString(R.string.dialog_title_post_warning), dialogTexts().get(0));
        assertEquals("You can't vote on your own post.", dialogTexts().get(1));
        assertEquals(0, vote("u4", "post", "p4"));
    }
}
