/*
 * Robolectric tests for the publishing flows: picking clips from the gallery, drafts, reordering
 * and removing items, links, share intents, the clipboard tip, the upload queue, downloads, and
 * rejected input. Each test registers a fresh in-memory media store provider; offer copies sample
 * media into shadow external storage, adds rows to that store, and for videos registers metadata
 * and a frame with ShadowMediaMetadataRetriever so the app's gallery and decoder can read them.
 * The window helpers search every root view the shadow window manager holds, so dialogs,
 * drop-downs and overlays can be found and clicked like the activity. Outcomes are checked in
 * TestStore.current() (posts, tags, tasks, downloads) and by opening the board feed.
 */
package tv.caldeto.android;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jsside.TestStore;
import tv.caldeto.android.fragment.ContentPublishingFragment;
import tv.caldeto.android.fragment.ContentSelectorFragment;
import tv.caldeto.android.fragment.DownloadPreviewFragment;
import tv.caldeto.android.fragment.PostFragment;
import tv.caldeto.android.fragment.ReadFirstFragment;
import tv.caldeto.android.service.ClipboardMonitorService;
import tv.caldeto.android.testing.AppTestBase;
import tv.caldeto.android.view.AspectRatioVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublishingJobsTest extends AppTestBase {

    /** The device's media store as the host keeps it: one table of files, each row under its uri's path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * An in-memory database created in onCreate and closed after each test.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The dir column holds the URI path a row was inserted under, so images, videos and
            // thumbnails share one table.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, dir TEXT, _data TEXT, mime_type TEXT,"
                    + " _size INTEGER, width INTEGER, height INTEGER, duration INTEGER, date_modified INTEGER,"
                    + " album TEXT, _display_name TEXT, title TEXT, image_id TEXT, video_id TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String dir = uri.getPath();
            List<String> values = new ArrayList<>();
            String where = "dir=?";
            if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
                dir = dir.substring(0, dir.lastIndexOf('/'));
                where += " AND _id=?";
                values.add(uri.getLastPathSegment());
            }
            // dir goes in at index 0 because the dir placeholder comes first in the clause, ahead
            // of the id.
            values.add(0, dir);
            if (selection != null) {
                where += " AND (" + selection + ")";
                values.addAll(Arrays.asList(args));
            }
            return db.query("files", projection, where, values.toArray(new String[0]), null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row is filed under the URI path it was inserted into, and the returned URI
            // appends the new row id, so querying that URI takes the digits branch and finds
            // exactly this row.
            values.put("dir", uri.getPath());
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Rows are never removed or changed here; delete and update report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Kept so the After method can close the provider's database.
     */
    private MediaStoreProvider mediaStore;

    @Before
    public void device() {
        // Registered under the authority "media", which MediaStore's content URIs use, so the
        // app's queries reach this provider.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    @After
    public void closeMediaStore() {
        // Closing discards the in-memory rows; the next test's Before builds a new provider.
        mediaStore.db.close();
    }

    /**
     * Counts offers made in the current test instance, and JUnit creates a new instance for each
     * test, so it restarts at zero.
     */
    private int offered;

    /**
     * Puts one of the sample clips on the device and into its media store, as a camera app would;
     * a video's decoder then reads its size, length and frames.
     */
    private Uri offer(String name, long seconds) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(dir, "Camera/" + name);
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/jsside/media/" + name).toPath(), file.toPath());
        // Each offer moves the modified time one minute past a fixed base: the first offer is base
        // + 60000 ms, the second base + 120000 ms, so later offers are always newer.
        file.setLastModified(1500000000000L + ++offered * 60000);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.WIDTH, 32);
        values.put(MediaStore.MediaColumns.HEIGHT, 32);
        // DATE_MODIFIED is kept in seconds, hence the division by 1000.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        // A GIF is inserted as an image, together with a thumbnail row that links IMAGE_ID to the
        // new image's id and points at a copied sample PNG. It returns before any video metadata
        // is set, so seconds is not used for GIFs.
        if (name.endsWith(".gif")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            File thumb = new File(dir, ".thumbnails/" + name + ".png");
            thumb.getParentFile().mkdirs();
            Files.copy(new File("stubs/jsside/media/cover1.png").toPath(), thumb.toPath());
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Thumbnails.IMAGE_ID, ContentUris.parseId(uri));
            row.put(MediaStore.Images.Thumbnails.DATA, thumb.getAbsolutePath());
            getContentResolver().insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, row);
            return uri;
        }
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // The store's duration is in milliseconds: a 3-second clip is stored as 3000.
        values.put(MediaStore.Video.Media.DURATION, seconds * 1000);
        String path = file.getAbsolutePath();
        // Metadata is keyed by the file's absolute path, the same path the row's DATA column
        // holds, so a retriever opened on that path reads 32×32, rotation 0 and the duration.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, seconds * 1000 + "");
        // The frame is registered at seconds × 100000, for example 300000 for a 3-second clip;
        // getFrameAtTime takes microseconds, so that is a tenth of the way into the clip.
        ShadowMediaMetadataRetriever.addFrame(path, seconds * 1000 * 100, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static ContentResolver getContentResolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static List<View> windows() {
        // All root views the shadow window manager holds, including dialogs and popups as well as
        // the activity's window.
        ShadowWindowManagerImpl manager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        return manager.getViews();
    }

    private static boolean windowShows(String text) {
        for (View window : windows()) {
            if (findText(window, text) != null) {
                return true;
            }
        }
        return false;
    }

    /** Clicks this text in the topmost window showing it: a drop-down, a dialog, an overlay, the activity. */
    private void clickInWindow(String text) {
        // A copy is reversed so the most recently added window, taken as topmost, is searched
        // first; the manager's own list is left untouched.
        List<View> windows = new ArrayList<>(windows());
        Collections.reverse(windows);
        for (View window : windows) {
            View view = findText(window, text);
            if (view != null) {
                // Walks up to the nearest clickable ancestor, since the matched text is often a
                // label inside a clickable row or button.
                while (!view.isClickable()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                idle();
                return;
            }
        }
        // Failing here names the missing text, instead of letting a later assertion fail with no
        // clue.
        throw new AssertionError("No window shows " + text);
    }

    private String shown() {
        // The string form of every text in the activity window, used both for contains checks and
        // as the failure message.
        return texts(activity.getWindow().getDecorView()).toString();
    }

    /** Publish tab, then one of the overlay's buttons once it has fanned out. */
    private void publishMenu(int button) {
        tab(2);
        idleFor(600);
        click(button);
    }

    /** Ticks the three rules of the first-post notice and continues. */
    private void readRules() {
        // All three rules are ticked before continuing; publishingMistakes shows that continuing
        // with only two ticked keeps the notice open.
        click(R.id.really_awesome_videos);
        click(R.id.item_choose);
        click(R.id.win_respect);
        click(R.id.continue_icon);
    }

    private RecyclerView grid() {
        return fragment(ContentSelectorFragment.class).getView().findViewById(R.id.recycler_view);
    }

    /** Picks these cells of the gallery grid, in this order, and goes on with Next. */
    private void pick(int... cells) throws InterruptedException {
        // The wait covers both the selector fragment attaching and its grid laying out rows. Cells
        // are child indices of the laid-out rows, and the click order sets the item order in the
        // editor.
        waitFor(() -> fragment(ContentSelectorFragment.class) != null && grid().getChildCount() > 0);
        RecyclerView grid = grid();
        for (int cell : cells) {
            grid.getChildAt(cell).performClick();
            idle();
        }
        click(R.id.next);
    }

    /**
     * Looks only inside the editor fragment's view. The return type is inferred at each call site,
     * so a wrong id or type fails there.
     */
    private <T extends View> T inEditor(int id) {
        return fragment(ContentPublishingFragment.class).getView().findViewById(id);
    }

    private EditText title() {
        return inEditor(R.id.title);
    }

    private static String toast() {
        // Reads the text of the latest toast's custom view through its R.id.toast field.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString();
    }

    /** Picks a board in the editor's drop-down; the editor ignores taps for 500 ms after it closes. */
    private void chooseBoard(String name) {
        click(R.id.board_selector);
        clickInWindow(name);
        // 600 ms outlasts the 500 ms during which the editor ignores taps after the drop-down
        // closes.
        idleFor(600);
    }

    /** Posts, closes the "Uploading" dialog and lets the upload run to its end. */
    private void post() throws InterruptedException {
        click(R.id.post);
        // The dialog is waited for by its title; clicking its cancel text closes it, and the 3000
        // ms idle lets the upload finish.
        waitFor(() -> windowShows(activity.getString(R.string.dialog_title_upload)));
        clickInWindow(activity.getString(R.string.dialog_cancel_upload));
        idleFor(3000);
    }

    /** The one post of the store with this title. */
    private static JsonObject postNamed(String title) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : TestStore.current().map("posts").values()) {
            if (title.equals(post.get("name").getAsString())) {
                found.add(post);
            }
        }
        // Exactly one match is required, so a missing post or a duplicate title fails here.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private void assertInBoardFeed(String boardId, String title) {
        open("six:///board/" + boardId);
        assertTrue(shown(), shown().contains(title));
    }

    @Test
    public void job46_publishVideosFromGallery() throws Exception {
        offer("clip1.mp4", 3);
        offer("clip2.mp4", 4);
        start("u1");
        publishMenu(R.id.publish_video_button);
        assertNotNull(fragment(ReadFirstFragment.class));
        readRules();
        // Cell 1 is picked before cell 0, and the post's first item below is clip1.mp4, the older
        // of the two offers.
        pick(1, 0);
        assertNotNull(fragment(ContentPublishingFragment.class));
        RecyclerView rows = inEditor(R.id.recycler_view);
        title().setText("Two cats");
        ((EditText) rows.getChildAt(2).findViewById(R.id.description)).setText("the older one");
        chooseBoard("Cute Animals");
        click(R.id.add_tag_view);
        EditText query = view(R.id.edit_query);
        query.setText("kittens");
        // The tag is added by sending IME_ACTION_DONE to the query field, as pressing Done on the
        // keyboard would.
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertTrue(shown().contains("kittens"));
        click(R.id.post);
        // Here the upload dialog is left through its browse button, which shows the upload list
        // with the post's title and, after 3000 ms, its finished status.
        waitFor(() -> windowShows(activity.getString(R.string.dialog_browse_upload)));
        clickInWindow(activity.getString(R.string.dialog_browse_upload));
        assertTrue(shown(), shown().contains("Two cats"));
        idleFor(3000);
        assertTrue(shown().contains(activity.getString(R.string.upload_status_finish)));

        JsonObject post = postNamed("Two cats");
        assertEquals("u1", post.get("author").getAsString());
        assertEquals("b1", post.get("board").getAsString());
        JsonArray items = post.getAsJsonArray("items");
        assertEquals(2, items.size());
        assertTrue(items.get(0).getAsJsonObject().get("url").getAsString().endsWith("clip1.mp4"));
        assertEquals("the older one", items.get(0).getAsJsonObject().get("desc").getAsString());
        // The post stores a tag id; the tag's name is looked up in the store's tags map.
        String tag = post.getAsJsonArray("tags").get(0).getAsString();
        assertEquals("kittens", TestStore.current().map("tags").get(tag).get("name").getAsString());
        assertInBoardFeed("b1", "Two cats");
    }

    @Test
    public void job47_resumeSaveAndDiscardADraft() throws Exception {
        offer("clip1.mp4", 3);
        start("u1");
        publishMenu(R.id.publish_video_button);
        readRules();
        pick(0);
        title().setText("Unfinished");
        activity.onBackPressed();
        idle();
        // Saving the draft closes the editor; going back to the publish tab reopens it with the
        // same title.
        clickInWindow(activity.getString(R.string.dialog_save_publish_draft));
        assertNull(fragment(ContentPublishingFragment.class));

        tab(2);
        assertNotNull(fragment(ContentPublishingFragment.class));
        assertEquals("Unfinished", title().getText().toString());
        // The editor's row count is two, plus one per item, plus one: here 2 + 1 + 1 = 4 for a
        // single clip.
        assertEquals(2 + 1 + 1, ((RecyclerView) inEditor(R.id.recycler_view)).getAdapter().getItemCount());
        activity.onBackPressed();
        idle();
        // Discarding removes the draft, so the publish tab shows its pre_publish view instead of
        // the editor.
        clickInWindow(activity.getString(R.string.dialog_cancel_publish_draft));
        assertNull(fragment(ContentPublishingFragment.class));
        tab(2);
        assertNull(fragment(ContentPublishingFragment.class));
        assertEquals(View.VISIBLE, view(R.id.pre_publish).getVisibility());
    }

    /** Drags or swipes with the finger, as ItemTouchHelper reads it. */
    private void touch(RecyclerView list, View start, float dx, float dy) {
        int[] at = new int[2];
        int[] origin = new int[2];
        start.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The start view's centre in the list's coordinates: its window location minus the list's,
        // plus half its size.
        float x = at[0] - origin[0] + start.getWidth() / 2f;
        float y = at[1] - origin[1] + start.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves about a frame (16 ms) apart; move i is at i/10 of the offset, so the last move
        // and the UP both reach the full offset.
        for (int i = 1; i <= 10; i++) {
            idleFor(16);
            list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Gives the drop or swipe-out animations time to end.
        idleFor(1000);
        // A frame after the animations: ItemTouchHelper lets go of the rows it animated when it draws.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void job48_rearrangeAndRemoveItems() throws Exception {
        offer("clip1.mp4", 3);
        offer("clip2.mp4", 4);
        offer("clip3.mp4", 5);
        start("u1");
        publishMenu(R.id.publish_video_button);
        readRules();
        // With three items the editor has 2 + 3 + 1 = 6 rows, so adapter position 4 is the third
        // picked item.
        pick(2, 1, 0);
        title().setText("Reordered");
        RecyclerView rows = inEditor(R.id.recycler_view);
        // Position 4 must be laid out first, because findViewHolderForAdapterPosition returns null
        // for rows with no view.
        rows.scrollToPosition(4);
        idle();
        rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.delete).performClick();
        idle();
        rows.scrollToPosition(0);
        idle();
        click(R.id.rearrange);
        RecyclerView list = view(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Dragging the first row by its handle 1.5 row heights down moves it below the second, so
        // the two remaining items swap.
        touch(list, list.getChildAt(0).findViewById(R.id.handler), 0, list.getChildAt(0).getHeight() * 1.5f);
        // Swiping the row now at position 0 a full list width removes it. That leaves only the
        // item picked first, which the post holds as clip1.mp4.
        touch(list, list.findViewHolderForAdapterPosition(0).itemView, list.getWidth(), 0);
        assertEquals(1, list.getAdapter().getItemCount());
        click(R.id.done);
        post();
        JsonArray items = postNamed("Reordered").getAsJsonArray("items");
        assertEquals(1, items.size());
        assertTrue(items.get(0).getAsJsonObject().get("url").getAsString().endsWith("clip1.mp4"));
    }

    @Test
    public void job49_publishFromAPastedLink() throws Exception {
        start("u1");
        publishMenu(R.id.publish_video_link_button);
        ((EditText) view(android.R.id.edit)).setText("https://m.youtube.com/watch/p1");
        click(R.id.add);
        idleFor(600);
        assertNotNull(fragment(ContentPublishingFragment.class));
        // The title is filled in from the post the link names. publishingMistakes gives the same
        // p1 path on another host and gets the no-video toast, so the host decides whether a link
        // is accepted.
        assertEquals("Cat meets cucumber", title().getText().toString());
        title().setText("Cucumber again");
        chooseBoard("Cute Animals");
        post();
        JsonObject post = postNamed("Cucumber again");
        assertEquals("b1", post.get("board").getAsString());
        assertInBoardFeed("b1", "Cucumber again");
    }

    @Test
    public void job50_shareAVideoAndALinkIntoTheApp() throws Exception {
        Uri video = offer("clip2.mp4", 4);
        start("u1");
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, video);
        // The share intent is delivered by building ShareActivity directly; the editor is then
        // looked up through the running main activity.
        Robolectric.buildActivity(ShareActivity.class, share).setup();
        idle();
        assertNotNull(fragment(ContentPublishingFragment.class));
        title().setText("Shared clip");
        chooseBoard("Game Clips");
        post();
        JsonObject post = postNamed("Shared clip");
        assertEquals("b3", post.get("board").getAsString());
        assertTrue(post.getAsJsonArray("items").get(0).getAsJsonObject().get("url").getAsString().endsWith("clip2.mp4"));
        assertInBoardFeed("b3", "Shared clip");

        share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(video, offer("clip3.mp4", 5))));
        Robolectric.buildActivity(ShareActivity.class, share).setup();
        idle();
        // Two streams give 2 + 2 + 1 = 5 rows; this draft is discarded before the next share.
        assertEquals(2 + 2 + 1, ((RecyclerView) inEditor(R.id.recycler_view)).getAdapter().getItemCount());
        activity.onBackPressed();
        idle();
        clickInWindow(activity.getString(R.string.dialog_cancel_publish_draft));

        // The link sits inside other text and still fills in the title of p1.
        share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look: https://youtu.be/p1 !");
        Robolectric.buildActivity(ShareActivity.class, share).setup();
        idle();
        idleFor(600);
        assertEquals("Cat meets cucumber", title().getText().toString());
    }

    @Test
    public void job51_clipboardLinkTip() throws Exception {
        start("u1");
        // The overlay permission lets the service's floating tip become a window.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://example.com/watch/p1"));
        // nextService pops the service start the app recorded; the first clip's host brings up no
        // tip.
        Robolectric.buildService(ClipboardMonitorService.class, nextService()).create().startCommand(0, 1);
        assertFalse(windowShows("Share here"));

        clipboard.setPrimaryClip(ClipData.newPlainText("link", "see https://www.instagram.com/p/p1"));
        Intent service = nextService();
        // A new clip starts the service again, carrying the whole clip text in the text extra.
        assertEquals("see https://www.instagram.com/p/p1", service.getStringExtra("text"));
        // startCommand's second argument is the start id, so each delivery gets its own id.
        Robolectric.buildService(ClipboardMonitorService.class, service).create().startCommand(0, 2);
        clickInWindow("Share here");
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), activity.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        Robolectric.buildActivity(ShareActivity.class, send).setup();
        idle();
        idleFor(600);
        assertEquals("Cat meets cucumber", title().getText().toString());
    }

    private static Intent nextService() {
        // Pops the next recorded service start and requires it to be the clipboard monitor, so any
        // other service start fails the test.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ClipboardMonitorService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    @Test
    public void job52_uploadQueue() throws Exception {
        start("u1");
        // A failed task is injected straight into the store; JsonParser parses leniently, so
        // single quotes and unquoted keys are accepted.
        TestStore.current().list("tasks").add(new JsonParser().parse("{uuid: 'k1', type: 69636, title: 'Offline clip',"
                + " status: 2, fail_reason: 'no_network', user: 'u1', board: {id: 'b2'}, medias: [{media_type: 'VIDEO',"
                + " path: '" + new File("stubs/jsside/media/clip1.mp4").getAbsolutePath() + "', size: 152,"
                + " width: 32, height: 32, duration: 3000}]}").getAsJsonObject());
        open("six:///uploaddownload");
        // The stored reason no_network is shown after the failed status as "no network".
        assertTrue(shown(), shown().contains(activity.getString(R.string.upload_status_fail) + ":no network"));
        // Tapping the task retries it: it shows waiting at once, uploading after 400 ms, and
        // finished 2000 ms later, with the post on the task's board b2.
        click(R.id.basic_info);
        assertTrue(shown().contains(activity.getString(R.string.upload_status_waiting)));
        idleFor(400);
        assertTrue(shown().contains(activity.getString(R.string.upload_status_uploading)));
        idleFor(2000);
        assertTrue(shown().contains(activity.getString(R.string.upload_status_finish)));
        assertEquals("b2", postNamed("Offline clip").get("board").getAsString());

        click(R.id.thumb);
        assertTrue(texts(fragment(PostFragment.class).getView()).contains("Offline clip"));
        activity.onBackPressed();
        idle();
        // Edit, select and delete empties the store's tasks list and shows the empty-list message.
        click(R.id.edit);
        click(R.id.select);
        click(R.id.delete);
        assertTrue(TestStore.current().list("tasks").isEmpty());
        assertTrue(shown().contains("No uploads yet"));
    }

    @Test
    public void job52_uploadReadsItsFile() throws Exception {
        start("u1");
        // The path is in the cache directory and the file does not exist yet.
        File clip = new File(activity.getCacheDir(), "lost.mp4");
        TestStore.current().list("tasks").add(new JsonParser().parse("{uuid: 'k2', type: 69636, title: 'Lost clip',"
                + " status: 2, user: 'u1', medias: [{media_type: 'VIDEO', path: '" + clip.getAbsolutePath() + "',"
                + " size: 1, width: 32, height: 32, duration: 3000}]}").getAsJsonObject());
        open("six:///uploaddownload");
        JsonObject task = TestStore.current().list("tasks").get(0);
        // the file is missing: the retried upload fails again, with no reason, and makes no post
        click(R.id.basic_info);
        idleFor(2400);
        // The retry leaves status at 2, the same failed status the task was injected with.
        assertEquals(2, task.get("status").getAsInt());
        assertTrue(task.get("fail_reason") == null || task.get("fail_reason").isJsonNull());
        assertTrue(shown(), shown().contains(activity.getString(R.string.upload_status_fail)));
        assertTrue(TestStore.current().map("posts").values().stream().noneMatch(post -> "Lost clip".equals(post.get("name").getAsString())));
        // once the file is there, Retry uploads its bytes and makes the post
        Files.copy(new File("stubs/jsside/media/clip1.mp4").toPath(), clip.toPath());
        click(R.id.basic_info);
        idleFor(2400);
        assertTrue(shown().contains(activity.getString(R.string.upload_status_finish)));
        // uploaded equals the file's length, so the upload counted the bytes it actually read from
        // the file.
        assertEquals(clip.length(), task.getAsJsonArray("medias").get(0).getAsJsonObject().get("uploaded").getAsLong());
        assertEquals("u1", postNamed("Lost clip").get("author").getAsString());
    }

    @Test
    public void job53_downloadsQueueAndPreview() throws Exception {
        start("u1");
        open("six:///post/p1");
        click(R.id.post_download);
        // Confirming in the dialog starts the download; 3000 ms lets it finish.
        clickInWindow(activity.getString(R.string.dialog_save_downloading));
        idleFor(3000);
        String done = activity.getString(R.string.feed_download_success);
        assertTrue(shown().contains(done));
        // Tapping the finished download opens the preview with the video already playing.
        clickText(done);
        AspectRatioVideoView video = fragment(DownloadPreviewFragment.class).getView().findViewById(R.id.video);
        assertTrue(video.getControlApi().isPlaying());
        activity.onBackPressed();
        idle();

        // The path comes from the store's first download entry; once the file is deleted, a tap
        // shows the invalid-file toast and opens no preview.
        File file = new File(TestStore.current().list("downloads").get(0).get("path").getAsString());
        assertTrue(file.delete());
        clickText(done);
        assertEquals(activity.getString(R.string.toast_the_download_file_had_invalidate), toast());
        assertNull(fragment(DownloadPreviewFragment.class));
        // Edit, select and delete empties the store's downloads list.
        click(R.id.edit);
        click(R.id.select);
        click(R.id.delete);
        assertTrue(TestStore.current().list("downloads").isEmpty());
    }

    @Test
    public void publishingMistakes() throws Exception {
        // A GIF is offered so the GIF flow below has a gallery item; its duration argument is not
        // used.
        offer("clip1.gif", 0);
        start("u1");
        publishMenu(R.id.publish_video_link_button);
        ((EditText) view(android.R.id.edit)).setText("https://example.com/watch/p1");
        click(R.id.add);
        // A link on a host that is not accepted shows the no-video toast instead of opening the
        // editor.
        assertEquals(activity.getString(R.string.no_video_tips), toast());
        activity.onBackPressed();
        idle();

        publishMenu(R.id.publish_gif_button);
        click(R.id.really_awesome_videos);
        click(R.id.item_choose);
        click(R.id.continue_icon);
        assertNotNull(fragment(ReadFirstFragment.class));
        click(R.id.win_respect);
        click(R.id.continue_icon);
        assertNull(fragment(ReadFirstFragment.class));
        pick(0);
        // Posting at once, with no title or board set, shows no upload dialog and creates no task.
        click(R.id.post);
        idle();
        assertFalse(windowShows(activity.getString(R.string.dialog_title_upload)));
        assertTrue(TestStore.current().list("tasks").isEmpty());

        RecyclerView rows = inEditor(R.id.recycler_view);
        // add_more_media sits in the editor's last row, which must be scrolled into view to be
        // laid out.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        idle();
        click(R.id.add_more_media);
        waitFor(() -> grid().getChildCount() > 0);
        grid().getChildAt(0).performClick();
        // Picking the same GIF again shows the already-added toast.
        assertEquals(activity.getString(R.string.toast_video_has_been_added), toast());
    }
}
