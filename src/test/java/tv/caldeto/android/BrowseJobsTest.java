package tv.caldeto.android;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.google.gson.JsonArray;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import tv.caldeto.android.view.NormalVideoControl;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jsside.TestStore;
import tv.caldeto.android.collection.CollectionAdapter;
import tv.caldeto.android.collection.ViewItem;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.fragment.AllBoardsFragment;
import tv.caldeto.android.fragment.BoardFeedDetailFragment;
import tv.caldeto.android.fragment.CustomPostFragment;
import tv.caldeto.android.fragment.FullGifFragment;
import tv.caldeto.android.fragment.FullPagerFragment;
import tv.caldeto.android.fragment.FullVideoFragment;
import tv.caldeto.android.fragment.HomeFeedsFragment;
import tv.caldeto.android.fragment.HomePostsFragment;
import tv.caldeto.android.fragment.LoadingPostFragment;
import tv.caldeto.android.fragment.LoginDialogFragment;
import tv.caldeto.android.fragment.MostViralNavigationOptionFragment;
import tv.caldeto.android.fragment.PostFragment;
import tv.caldeto.android.fragment.ProfileDiscoverFragment;
import tv.caldeto.android.fragment.ProfileFragment;
import tv.caldeto.android.fragment.SearchDetailFragment;
import tv.caldeto.android.fragment.SearchFragment;
import tv.caldeto.android.fragment.SearchResultFragment;
import tv.caldeto.android.fragment.ShowEmotionFragment;
import tv.caldeto.android.fragment.UserSubmittedFragment;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.testing.AppTestBase;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5-13: browsing the feeds, lists, Explore and search, reading a post and its media. */
public class BrowseJobsTest extends AppTestBase {

    /**
     * The expected post order of the Popular sort, checked both in the Most Viral feed and in the
     * user-submitted list.
     */
    private static final List<String> POPULAR = asList("p4", "p1", "p9", "p2", "p6", "p10");

    /**
     * Depth-first search for the first RecyclerView at or under this view, visiting children in
     * index order; returns null when there is none. A null view also gives null, since instanceof
     * is false for it.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The rows ("type:id") of the first list under the fragment's view, in order. */
    private static List<String> rows(Fragment fragment) {
        return rows(list(fragment.getView()));
    }

    /**
     * Reads the adapter rather than the visible children, so rows scrolled off screen count too.
     * The adapter must be a CollectionAdapter or the cast throws.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ViewItem item = ((CollectionAdapter) list.getAdapter()).getItem(i);
            rows.add(item.getType() + ":" + item.getId());
        }
        return rows;
    }

    /** The ids of the rows that are posts of the store, in order. */
    private static List<String> posts(Fragment fragment) {
        return ids(fragment, TestStore.current().map("posts"));
    }

    private static List<String> comments(Fragment fragment) {
        return ids(fragment, TestStore.current().map("comments"));
    }

    /**
     * Takes the id after the first colon, so "69640:b1" gives "b1" and "81955:explore:tag:t3"
     * gives "explore:tag:t3". A row is dropped when its id is not a key of the map, so cards and
     * guides never appear.
     */
    private static List<String> ids(Fragment fragment, Map<String, JsonObject> of) {
        List<String> ids = new ArrayList<>();
        for (String row : rows(fragment)) {
            String id = row.substring(row.indexOf(':') + 1);
            if (of.containsKey(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Scrolls the fragment's list to the row with this id, as a user does, and returns its view. */
    private View row(Fragment fragment, String id) {
        RecyclerView list = list(fragment.getView());
        // Searches backwards from the last row, splitting type from id at the first colon as ids()
        // does. If no row matches, the loop stops at position 0 and that row is used.
        int at = rows(list).size() - 1;
        while (at > 0 && !rows(list).get(at).split(":", 2)[1].equals(id)) {
            at--;
        }
        // Scrolling first makes the list bind a view holder for that position; the short idle
        // gives it time to lay out before the holder is read.
        list.scrollToPosition(at);
        idleFor(100);
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    /** The item of a slide (a list inside a row) that shows this text. */
    private static View slideItem(View row, String text) {
        // Climbs from the text's view to the child whose parent is the slide's RecyclerView, so
        // the caller can reach that item's own buttons.
        View item = findText(row, text);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        return item;
    }

    /**
     * Scrolling to the last row is what makes a paged list ask for more; the tests then read rows
     * past the first page.
     */
    private void scrollToEnd(Fragment fragment) {
        List<String> rows = rows(fragment);
        row(fragment, rows.get(rows.size() - 1).split(":", 2)[1]);
        idle();
    }

    /** Adds a copy of a post of the store under a new id, this many minutes old. */
    private static void copyPost(String from, String id, int minutes) {
        // deepCopy leaves the source post untouched while the copy gets its own id and time.
        JsonObject post = TestStore.current().map("posts").get(from).deepCopy();
        post.addProperty("id", id);
        // The long literal makes the product a long; copyPost("p4", "n1", 3) stamps the current
        // time minus 180000 ms.
        post.addProperty("time", System.currentTimeMillis() - minutes * 60000L);
        TestStore.current().map("posts").put(id, post);
    }

    /** Whether the store's list holds a record with these values (key, value, key, value, ...). */
    private static boolean has(String list, String... pairs) {
        // pairs must have an even length: each key is followed by its expected string value. A
        // record matches only if it has every key with that value, e.g. has("follows", "user",
        // "u1", "target", "u4") needs both to hold in one record.
        for (JsonObject record : TestStore.current().list(list)) {
            boolean all = true;
            for (int i = 0; i < pairs.length; i += 2) {
                all &= record.has(pairs[i]) && pairs[i + 1].equals(record.get(pairs[i]).getAsString());
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looked up by the tag "Dialog"; null means no such dialog is shown, which is how the one-time
     * notice is checked.
     */
    private SCDialogFragment dialog() {
        return (SCDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog");
    }

    @Test
    public void job05_browseMostViralFeed() throws Exception {
        start("u1");
        HomePostsFragment home = fragment(HomePostsFragment.class);
        // only the most viral posts, newest first, with the rate-us card among them
        assertEquals(asList("p4", "p1", "p2", "p9", "p6", "p10"), posts(home));
        // The rate-us card is a row of the list but not a post of the store, so it is checked in
        // rows() and not in posts().
        assertTrue(rows(home).contains("69665:gp_card"));
        assertNotNull(findText(home.getView(), "Skateboard fail"));
        // three new most viral posts: the check of the minute slides in the tip, whose tap reloads
        copyPost("p4", "n1", 3);
        copyPost("p4", "n2", 2);
        copyPost("p4", "n3", 1);
        TextView tip = view(R.id.new_post_count_tip_text);
        // Polls a second at a time for at most 61 seconds, a little over a minute, so the minute's
        // check has had time to run.
        for (int second = 0; second < 61 && !tip.isShown(); second++) {
            idleFor(1000);
        }
        assertTrue(tip.isShown());
        // Compared against the same plural resource with a count of 3 rather than a fixed string.
        assertEquals(activity.getResources().getQuantityString(R.plurals.new_posts, 3, 3), tip.getText().toString());
        tip.performClick();
        idle();
        assertEquals(asList("n3", "n2", "n1", "p4"), posts(home).subList(0, 4));
    }

    @Test
    public void job06_changeMostViralSort() throws Exception {
        start("u1");
        HomePostsFragment home = fragment(HomePostsFragment.class);
        click(R.id.menu_right_layout);
        MostViralNavigationOptionFragment panel = fragment(MostViralNavigationOptionFragment.class);
        assertFalse(panel.isHidden());
        // The Newest option's checkbox is the first child of its row and is checked when the panel
        // first opens.
        assertTrue(((CheckBox) ((ViewGroup) panel.getView().findViewById(R.id.most_viral_newest)).getChildAt(0)).isChecked());
        // Choosing Popular both hides the panel and reorders the feed to POPULAR.
        click(R.id.most_viral_popular);
        assertTrue(panel.isHidden());
        assertEquals(POPULAR, posts(home));
        // a tap outside the options closes the panel and keeps the sort
        click(R.id.menu_right_layout);
        assertTrue(((CheckBox) ((ViewGroup) panel.getView().findViewById(R.id.most_viral_popular)).getChildAt(0)).isChecked());
        // The panel's root view takes the tap that lands outside the options.
        panel.getView().performClick();
        idle();
        assertTrue(panel.isHidden());
        assertEquals(POPULAR, posts(home));
    }

    @Test
    public void job07_browsePersonalFeed() throws Exception {
        start("u1");
        // the home's guide card jumps to the Feed page
        row(fragment(HomePostsFragment.class), "guide:feed").performClick();
        idle();
        // Index 1 of the main ViewPager is the Feed page the guide card points to.
        assertEquals(1, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        // the posts of the people, boards and tags u1 follows, and no others
        assertEquals(new HashSet<>(asList("p1", "p2", "p3", "p4", "p7", "p8", "p9", "p11")),
                new HashSet<>(posts(fragment(HomeFeedsFragment.class))));
        // a post without a board shows its author's avatar, and a tap on it opens the author
        row(fragment(HomeFeedsFragment.class), "p11").findViewById(R.id.post_user_avatar).performClick();
        idle();
        // The opened profile is recognised by the user name it shows.
        assertEquals("Fay Ono", ((TextView) fragment(ProfileFragment.class).getView().findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void job08_seeMoreLists() throws Exception {
        start("u1");
        tab(1);
        SearchFragment explore = fragment(SearchFragment.class);
        // a tag's slide: its posts in the slide's order
        row(explore, "explore:tag:t3").findViewById(R.id.more).performClick();
        idle();
        CustomPostFragment custom = fragment(CustomPostFragment.class);
        assertNotNull(findText(custom.getView(), "#funny"));
        assertEquals(asList("p4", "p1", "p9", "p7", "p8", "p11"), posts(custom));
        // Back returns to Explore so the next slide's row can be found again.
        activity.onBackPressed();
        idle();
        row(explore, "explore:boards").findViewById(R.id.more).performClick();
        idle();
        assertTrue(rows(fragment(AllBoardsFragment.class)).containsAll(asList("69640:b1", "69640:b2", "69640:b3")));
        activity.onBackPressed();
        idle();
        row(explore, "explore:people").findViewById(R.id.more).performClick();
        idle();
        assertNotNull(fragment(ProfileDiscoverFragment.class));
    }

    @Test
    public void job08_userSubmittedList() throws Exception {
        start("u1");
        tab(1);
        row(fragment(SearchFragment.class), "explore:user_submitted").findViewById(R.id.more).performClick();
        idle();
        UserSubmittedFragment list = fragment(UserSubmittedFragment.class);
        // the one-time notice
        assertEquals(activity.getString(R.string.first_enter_usersubmmit_notice_dialog_title),
                ((TextView) dialog().getView().findViewById(R.id.content)).getText().toString());
        // Confirming closes the notice so the list below can be read.
        dialog().getView().findViewById(R.id.confirm).performClick();
        idle();
        // every post, newest first, ten a page; the second page comes by load more
        assertEquals(asList("p8", "p4", "p1", "p2", "p3", "p11", "p5", "p9", "p6", "p7"), posts(list));
        // p10 and p12 sit at indexes 10 and 11, the first two rows of the second page.
        scrollToEnd(list);
        assertEquals(asList("p10", "p12"), posts(list).subList(10, 12));
        // the sort panel: Popular
        list.getView().findViewById(R.id.menu_right_layout).performClick();
        idle();
        list.getView().findViewById(R.id.user_submitted_popular).performClick();
        idle();
        // Only the first six rows are compared, the size of POPULAR.
        assertEquals(POPULAR, posts(list).subList(0, 6));
        // Leaving and reopening the list must not show the notice again, so dialog() must be null
        // afterwards.
        activity.onBackPressed();
        idle();
        row(fragment(SearchFragment.class), "explore:user_submitted").findViewById(R.id.more).performClick();
        idle();
        assertNull(dialog());
    }

    @Test
    public void job09_exploreTab() throws Exception {
        start("u1");
        tab(1);
        SearchFragment explore = fragment(SearchFragment.class);
        // The first five rows in order: the search guide, then the people, boards, user-submitted
        // and tag t3 slides; row types are compared as they stand.
        assertEquals(asList("69665:search_guide", "81955:explore:people", "81958:explore:boards",
                "81955:explore:user_submitted", "81955:explore:tag:t3"), rows(explore).subList(0, 5));
        // follow a suggested person from the slide
        slideItem(row(explore, "explore:people"), "Dana Cruz").findViewById(R.id.follow_btn).performClick();
        idle();
        // The follow shows up in the store as a record from u1, of kind user, to target u4.
        assertTrue(has("follows", "user", "u1", "kind", "user", "target", "u4"));
        // the closed guide stays closed
        row(explore, "search_guide").findViewById(R.id.close).performClick();
        idle();
        // refreshData() rebuilds Explore's rows, so the guide must stay gone after a reload, not
        // only after its row is removed.
        explore.refreshData();
        idle();
        assertFalse(rows(explore).contains("69665:search_guide"));
    }

    @Test
    public void job10_search() throws Exception {
        start("u1");
        tab(1);
        click(R.id.search_container);
        SearchDetailFragment detail = fragment(SearchDetailFragment.class);
        // Before anything is typed, the search screen lists boards, tags and users, here including
        // b1, t5 and u4.
        assertTrue(rows(detail).containsAll(asList("69640:b1", "69639:t5", "69642:u4")));
        // live suggestions while typing
        SearchView search = detail.getView().findViewById(R.id.search_view);
        // With submit false the query is only typed, which should show tag t5 as the single
        // suggestion for "fa".
        search.setQuery("fa", false);
        idle();
        RecyclerView suggestions = detail.getView().findViewById(R.id.search_key_word_suggestion_recycler_view);
        assertTrue(suggestions.isShown());
        assertEquals(asList("69639:t5"), rows(suggestions));
        // With submit true the search is sent and the result screen opens.
        search.setQuery("fail", true);
        idle();
        // four result tabs, each with what matches the keyword only
        SearchResultFragment result = fragment(SearchResultFragment.class);
        Map<String, Fragment> pages = new HashMap<>();
        // The result tabs are told apart by their query_type argument; String.valueOf turns a
        // missing one into "null", which becomes the key of the tags tab.
        for (Fragment page : result.getChildFragmentManager().getFragments()) {
            pages.put(String.valueOf(page.getArguments().getString("query_type")), page);
        }
        assertEquals(asList("p4", "p5", "p10"), posts(pages.get("search")));
        assertEquals(asList("69640:b2"), rows(pages.get("search_board")));
        assertEquals(asList("69639:t5"), rows(pages.get("null")));
        // Only the type prefix "4:" of the first user row is checked.
        assertTrue(rows(pages.get("search_user")).get(0).startsWith("4:"));
        // The last record of the store's searches list must hold the keyword that was sent.
        assertEquals("fail", TestStore.current().list("searches").get(TestStore.current().list("searches").size() - 1).get("text").getAsString());
        // a result opens its screen
        row(pages.get("search_board"), "b2").performClick();
        idle();
        assertNotNull(fragment(BoardFeedDetailFragment.class));
    }

    @Test
    public void job11_openPostAndReadComments() throws Exception {
        start("u1");
        Map<String, JsonObject> store = TestStore.current().map("comments");
        // Adds eleven comments, c10 to c20, as copies of c2 without likes or dislikes. Comment ci
        // is 100 + i minutes old, so c10 is 110 minutes old and c20 is 120, which makes c10 the
        // newest of them.
        for (int i = 10; i <= 20; i++) {
            JsonObject comment = store.get("c2").deepCopy();
            comment.addProperty("id", "c" + i);
            comment.remove("likes");
            comment.remove("dislikes");
            comment.addProperty("time", System.currentTimeMillis() - (100 + i) * 60000L);
            store.put("c" + i, comment);
        }
        row(fragment(HomePostsFragment.class), "p1").performClick();
        idle();
        PostFragment post = fragment(PostFragment.class);
        assertNotNull(findText(post.getView(), "Cat meets cucumber"));
        // The post's first rows: item i1, its description, then p1's count and group rows; row
        // types are compared as they stand.
        assertEquals(asList("135171:i1", "2:desc:i1", "135185:count:p1", "266241:group:p1"), rows(post).subList(0, 4));
        // Opening the post adds a history record for u1 and p1.
        assertTrue(has("history", "user", "u1", "post", "p1"));
        // best comments: the pinned one, then by points; "see all" shows a page of ten
        assertEquals(asList("c4", "c1", "c3"), comments(post));
        row(post, "all:p1").performClick();
        idle();
        // The first page of ten: the three best comments, then the rest, with c10 ahead of c11
        // because it is newer.
        assertEquals(asList("c4", "c1", "c3", "c2", "c10", "c11", "c12", "c13", "c14", "c15"), comments(post));
        scrollToEnd(post);
        // The five left over, c16 to c20, arrive with the second page at indexes 10 to 14.
        assertEquals(asList("c16", "c17", "c18", "c19", "c20"), comments(post).subList(10, 15));
        // newest first, then the replies under their comment
        row(post, "switch:p1").findViewById(R.id.comment_type_text).performClick();
        idle();
        assertEquals(asList("c3", "c2", "c1", "c4", "c10"), comments(post).subList(0, 5));
        // Showing the replies puts c5 and c6 directly after c3 and ahead of c2.
        row(post, "c3").findViewById(R.id.comment_show_reply).performClick();
        idle();
        assertEquals(asList("c3", "c5", "c6", "c2"), comments(post).subList(0, 4));
        // the order row keeps its label when the post's list is built again
        open("six:///user/u3");
        activity.onBackPressed();
        idle();
        // After back, the post screen is looked up again rather than reusing the earlier
        // reference.
        post = fragment(PostFragment.class);
        assertEquals(activity.getString(R.string.comment_latest),
                ((TextView) row(post, "switch:p1").findViewById(R.id.comment_type_text)).getText().toString());
    }

    @Test
    public void job11_openPostById() throws Exception {
        start("u1");
        open("six:///post/p3");
        // Opening by link must not leave the loading screen behind once the post is shown.
        assertNull(fragment(LoadingPostFragment.class));
        assertNotNull(findText(fragment(PostFragment.class).getView(), "Best of cats this week"));
        // p3's only comment is c8.
        assertEquals(asList("c8"), comments(fragment(PostFragment.class)));
    }

    @Test
    public void job12_commentGifFullScreen() throws Exception {
        start("u1");
        // Builds a 32 by 32 gif from the url of p2's first item and appends its encoded form to
        // c4's text, so the pinned comment shows the word Pinned followed by a gif.
        PostItem.Gif gif = new PostItem.Gif();
        gif.setUrl(TestStore.current().map("posts").get("p2").getAsJsonArray("items").get(0).getAsJsonObject().get("url").getAsString());
        gif.setWidth(32);
        gif.setHeight(32);
        TestStore.current().map("comments").get("c4").addProperty("content", "Pinned " + Constant.getGifString(gif));
        row(fragment(HomePostsFragment.class), "p1").performClick();
        idle();
        View comment = row(fragment(PostFragment.class), "c4");
        assertNotNull(findText(comment, "Pinned"));
        ViewGroup inComment = comment.findViewById(R.id.comment_gif);
        // Inside the comment the gif view's second child is shown; in full screen the same child
        // must be hidden and the first child must hold a drawable.
        assertTrue(inComment.getChildAt(1).isShown());
        inComment.performClick();
        idle();
        // full screen, playing at once: no play button, a frame drawn
        ViewGroup full = fragment(ShowEmotionFragment.class).getView().findViewById(R.id.gif);
        assertTrue(full.isShown());
        assertFalse(full.getChildAt(1).isShown());
        assertNotNull(((ImageView) full.getChildAt(0)).getDrawable());
    }

    @Test
    public void job13_fullScreenPager() throws Exception {
        start("u1");
        open("six:///post/p3");
        // Tapping item i4 opens the pager on that item's page, the second of two.
        row(fragment(PostFragment.class), "i4").performClick();
        idle();
        FullPagerFragment pager = fragment(FullPagerFragment.class);
        // Full screen is checked on the window's flags, and the requested orientation must follow
        // the sensor.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        TextView nav = pager.getView().findViewById(R.id.nav_text);
        assertEquals("2/2", nav.getText().toString());
        assertNotNull(fragment(FullGifFragment.class));
        ((ViewGroup) pager.getView().findViewById(R.id.nav_layout)).getChildAt(0).performClick();
        idle();
        assertEquals("1/2", nav.getText().toString());
        assertEquals(0, ((ViewPager) pager.getView().findViewById(R.id.videos_viewpager)).getCurrentItem());
        assertNotNull(fragment(FullVideoFragment.class));
        // download without the storage permission: explanation, request 0x21, then the download
        clickText("Download");
        // Confirming the explanation leads to the permission request, which the shadow activity
        // records.
        dialog().getView().findViewById(R.id.confirm).performClick();
        idle();
        assertEquals(0x21, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The grant is made on the shadow application and then reported to the activity with the
        // same request code 0x21.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(0x21, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        List<JsonObject> downloads = TestStore.current().list("downloads");
        // The newest download record must be for item i3.
        assertEquals("i3", downloads.get(downloads.size() - 1).getAsJsonObject("content").get("id").getAsString());
    }

    @Test
    public void fullScreenOpensAtTheTappedMediaAndPlaysIt() throws Exception {
        start("u1");
        // the video comes second, after the gif and the gif's description row
        JsonArray items = TestStore.current().map("posts").get("p3").getAsJsonArray("items");
        // JsonArray.remove returns the item it removes and add appends it, so p3's first item
        // moves to the end and the video follows the gif and its description row.
        items.add(items.remove(0));
        open("six:///post/p3");
        // find() takes the first shown VideoView under row i3.
        VideoView inline = (VideoView) find(row(fragment(PostFragment.class), "i3"), VideoView.class);
        ((NormalVideoControl) inline.getVideoControls()).getFullScreenView().performClick();
        idle();
        // The extra 100 ms lets the pager settle on its page and start playback before both are
        // checked.
        idleFor(100);
        FullPagerFragment pager = fragment(FullPagerFragment.class);
        // The pager must open at index 1, the tapped video, and not at the first page.
        assertEquals(1, ((ViewPager) pager.getView().findViewById(R.id.videos_viewpager)).getCurrentItem());
        VideoView full = (VideoView) find(fragment(FullVideoFragment.class).getView(), VideoView.class);
        assertTrue(full.getControlApi().isPlaying());
    }

    /**
     * Returns the first view from shown(root), in the order it gives, that is an instance of the
     * type, or null if there is none.
     */
    private static View find(View root, Class<?> type) {
        for (View view : shown(root)) {
            if (type.isInstance(view)) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void unknownPostShowsNotFoundAndGoesBack() throws Exception {
        start("u1");
        open("six:///post/nope");
        // An unknown id leaves neither the loading screen nor a post screen; home is shown again
        // and the latest toast carries the not-found text.
        assertNull(fragment(LoadingPostFragment.class));
        assertNull(fragment(PostFragment.class));
        assertNotNull(fragment(HomePostsFragment.class));
        assertEquals(activity.getString(R.string.toast_post_no_found),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString());
    }

    @Test
    public void blankSearchCannotBeSent() throws Exception {
        start("u1");
        tab(1);
        click(R.id.search_container);
        SearchView search = fragment(SearchDetailFragment.class).getView().findViewById(R.id.search_view);
        // Both the empty query and the all-spaces query are sent with the keyboard's search
        // action.
        for (String blank : new String[]{"", "   "}) {
            search.setQuery(blank, false);
            ((TextView) search.findViewById(R.id.search_src_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            idle();
        }
        assertNull(fragment(SearchResultFragment.class));
        assertNotNull(fragment(SearchDetailFragment.class));
    }

    @Test
    public void guestIsAskedToSignInToFollowOrBuildAFeed() throws Exception {
        // launch, then waiting past the splash and tapping Skip, gives a session with no sign-in.
        launch();
        waitForSplash();
        clickText("Skip");
        ((ViewPager) view(R.id.viewpager)).setCurrentItem(1);
        idle();
        clickText("Follow boards and tags to build your feed");
        assertNotNull(fragment(LoginDialogFragment.class));
        fragment(LoginDialogFragment.class).getView().findViewById(R.id.cancel).performClick();
        idle();
        // The follow count before the tap, so the test can show that the tap adds no record.
        int follows = TestStore.current().list("follows").size();
        tab(1);
        slideItem(row(fragment(SearchFragment.class), "explore:people"), "Bea Kim").findViewById(R.id.follow_btn).performClick();
        idle();
        assertNotNull(fragment(LoginDialogFragment.class));
        assertEquals(follows, TestStore.current().list("follows").size());
    }
}
