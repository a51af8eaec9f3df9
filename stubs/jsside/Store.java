// Stand-in: part of the JS-side stand-in (the app's JS bundle and its server are not in this tree).
// The server's data in memory: users, boards, tags, posts with media, comments, votes, favourites,
// follows, history, messages, emotions, countries, downloads, publishing tasks, settings; and the
// model JSON the app's model classes read, computed for the signed-in viewer.
package jsside;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import static jsside.Json.arr;
import static jsside.Json.bool;
import static jsside.Json.list;
import static jsside.Json.num;
import static jsside.Json.obj;
import static jsside.Json.str;

/**
 * Holds an in-memory data set and builds the model JSON the app reads from it, all computed for
 * the signed-in user in me. load fills the maps and lists from one JSON file, giving records
 * without a time one taken from "ago" minutes before the load. It also resolves relative media
 * paths against that file's folder, so load must run before media or img produce file URIs for
 * relative paths. The relation helpers add vote, follow and favourite records to the counts stored
 * on each record, and derive roles and permission bits. The model builders (post, board, tag,
 * user, comment and the rest) combine those helpers into nested objects, so a change to me changes
 * likes, follow flags and permissions in every object built afterwards.
 */
final class Store {

    // permission bits (the app's PermissionUtils)
    static final int TAG_REMOVE = 64, TAG_ADD = 128, STAFF_PICK = 2048, POST_SELF = 736,
            MODERATOR = 2047, VICE_MODERATOR = 1506, DELETE_COMMENT = 65536, UP_COMMENT = 131072;

    final long now = System.currentTimeMillis();
    private File base = new File(".");
    private int seq;

    String account;
    /** The signed-in user, or null (nobody, or a guest after fakeLogin). */
    String me;

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, JsonObject> boards = new LinkedHashMap<>();
    final Map<String, JsonObject> tags = new LinkedHashMap<>();
    final Map<String, JsonObject> posts = new LinkedHashMap<>();
    final Map<String, JsonObject> comments = new LinkedHashMap<>();
    /** {user, post|comment, value}, {user, post, time}, {user, kind, target, time}, ... */
    final List<JsonObject> votes = new ArrayList<>(), favs = new ArrayList<>(), follows = new ArrayList<>(),
            history = new ArrayList<>(), messages = new ArrayList<>(), reports = new ArrayList<>(),
            records = new ArrayList<>(), searches = new ArrayList<>(), downloads = new ArrayList<>(),
            tasks = new ArrayList<>();
    JsonArray emotions = new JsonArray(), countries = new JsonArray(), videoGallery, gifGallery;
    JsonObject settings = new JsonObject(), permissions = new JsonObject(), draft;
    String country;

    /** Reads a data file (see JsBundle for its format); a missing file leaves the store empty. */
    void load(File file) throws Exception {
        base = file.getAbsoluteFile().getParentFile();
        JsonObject d = Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (JsonElement e : list(d, "users")) {
            JsonObject u = stamp(e.getAsJsonObject());
            u.addProperty("avatar", img(str(u, "avatar")));
            users.put(str(u, "id"), u);
        }
        for (JsonElement e : list(d, "boards")) {
            JsonObject b = stamp(e.getAsJsonObject());
            b.addProperty("logo", img(str(b, "logo")));
            b.addProperty("cover", img(str(b, "cover")));
            boards.put(str(b, "id"), b);
        }
        for (JsonElement e : list(d, "tags")) {
            JsonObject t = stamp(e.getAsJsonObject());
            t.addProperty("cover", img(str(t, "cover")));
            tags.put(str(t, "id"), t);
        }
        for (JsonElement e : list(d, "posts")) {
            JsonObject p = stamp(e.getAsJsonObject());
            for (JsonElement i : list(p, "items")) {
                JsonObject item = i.getAsJsonObject();
                item.addProperty("url", media(str(item, "url")));
                item.addProperty("cover", img(str(item, "cover")));
            }
            posts.put(str(p, "id"), p);
        }
        for (JsonElement e : list(d, "comments")) {
            JsonObject c = stamp(e.getAsJsonObject());
            comments.put(str(c, "id"), c);
        }
        addAll(votes, d, "votes");
        addAll(favs, d, "favourites");
        addAll(follows, d, "follows");
        addAll(history, d, "history");
        addAll(messages, d, "messages");
        addAll(downloads, d, "downloads");
        for (JsonObject download : downloads) {
            JsonObject item = Json.child(download, "content");
            item.addProperty("url", media(str(item, "url")));
            item.addProperty("cover", img(str(item, "cover")));
        }
        addAll(tasks, d, "tasks");
        for (JsonObject task : tasks) {
            task.addProperty("type", 69636);
            task.addProperty("uuid", str(task, "uuid", str(task, "id")));
        }
        emotions = list(d, "emotions");
        for (JsonElement e : emotions) {
            JsonObject meta = e.getAsJsonObject();
            meta.addProperty("thumbnail", img(str(meta, "thumbnail")));
            for (JsonElement g : list(meta, "gifs")) {
                JsonObject gif = g.getAsJsonObject();
                gif.addProperty("url", media(str(gif, "url")));
                gif.addProperty("thumbnail", img(str(gif, "thumbnail", str(gif, "url"))));
            }
        }
        countries = list(d, "countries");
        country = str(d, "country");
        if (Json.child(d, "settings") != null) {
            settings = Json.child(d, "settings");
        }
        if (Json.child(d, "permissions") != null) {
            permissions = Json.child(d, "permissions");
        }
        draft = Json.child(d, "draft");
        account = str(d, "account");
        me = users.containsKey(str(d, "session")) ? str(d, "session") : null;
    }

    private void addAll(List<JsonObject> to, JsonObject d, String key) {
        for (JsonElement e : list(d, key)) {
            to.add(stamp(e.getAsJsonObject()));
        }
    }

    /** Gives the record a "time" in ms: from "time", else "ago" minutes before the load, else now. */
    private JsonObject stamp(JsonObject o) {
        if (!o.has("time")) {
            o.addProperty("time", now - num(o, "ago", 0) * 60000L);
        }
        return o;
    }

    /** A media path relative to the data file's folder becomes a file:// URI. */
    String media(String path) {
        if (path == null || path.isEmpty() || path.contains("://")) {
            return path;
        }
        return "file://" + new File(base, path).getAbsolutePath();
    }

    /** Image URIs end with '#' so the size suffix the app appends lands in the fragment. */
    String img(String path) {
        String uri = media(path);
        return uri != null && uri.startsWith("file://") && !uri.contains("#") ? uri + "#" : uri;
    }

    String newId(String prefix) {
        String id;
        do {
            id = prefix + (++seq);
        } while (users.containsKey(id) || boards.containsKey(id) || tags.containsKey(id)
                || posts.containsKey(id) || comments.containsKey(id));
        return id;
    }

    long time(JsonObject o) {
        return num(o, "time", now);
    }

    // ---------------------------------------------------------------- relations

    boolean follows(String user, String kind, String target) {
        return find(follows, f -> eq(f, "user", user) && eq(f, "kind", kind) && eq(f, "target", target)) != null;
    }

    void setFollow(String user, String kind, String target, boolean on) {
        follows.removeIf(f -> eq(f, "user", user) && eq(f, "kind", kind) && eq(f, "target", target));
        if (on) {
            follows.add(obj("user", user, "kind", kind, "target", target, "time", System.currentTimeMillis()));
        }
    }

    List<String> followed(String user, String kind) {
        return follows(kind, "user", user, "target");
    }

    List<String> followers(String kind, String target) {
        return follows(kind, "target", target, "user");
    }

    /** The {@code out} side of the follows of a kind whose {@code key} side is {@code value}. */
    private List<String> follows(String kind, String key, String value, String out) {
        List<String> list = new ArrayList<>();
        for (JsonObject f : follows) {
            if (eq(f, key, value) && eq(f, "kind", kind)) {
                list.add(str(f, out));
            }
        }
        return list;
    }

    /** The viewer's vote (1, -1 or 0) on a post or comment ({@code field} "post" or "comment"). */
    int vote(String field, String id) {
        JsonObject v = me == null ? null : find(votes, o -> eq(o, "user", me) && eq(o, field, id));
        return v == null ? 0 : (int) num(v, "value", 0);
    }

    /** Votes like (1) or dislike (-1); voting the same way again takes the vote back. */
    void setVote(String field, String id, int value) {
        int old = vote(field, id);
        votes.removeIf(o -> eq(o, "user", me) && eq(o, field, id));
        if (old != value) {
            votes.add(obj("user", me, field, id, "value", value, "time", System.currentTimeMillis()));
        }
    }

    int votesToday() {
        long dayAgo = System.currentTimeMillis() - 86400000L;
        int n = 0;
        for (JsonObject v : votes) {
            if (eq(v, "user", me) && time(v) > dayAgo) {
                n++;
            }
        }
        return n;
    }

    int likes(String field, JsonObject o) {
        return (int) num(o, "likes", 0) + count(votes, v -> eq(v, field, str(o, "id")) && num(v, "value", 0) > 0);
    }

    int dislikes(String field, JsonObject o) {
        return (int) num(o, "dislikes", 0) + count(votes, v -> eq(v, field, str(o, "id")) && num(v, "value", 0) < 0);
    }

    int point(String field, JsonObject o) {
        return likes(field, o) - dislikes(field, o);
    }

    boolean isFav(String post) {
        return me != null && find(favs, f -> eq(f, "user", me) && eq(f, "post", post)) != null;
    }

    List<JsonObject> commentsOf(String post) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (eq(c, "post", post)) {
                out.add(c);
            }
        }
        return out;
    }

    int userPoints(String user) {
        int points = (int) num(users.get(user), "points", 0);
        for (JsonObject p : posts.values()) {
            if (eq(p, "author", user)) {
                points += point("post", p);
            }
        }
        for (JsonObject c : comments.values()) {
            if (eq(c, "author", user)) {
                points += point("comment", c);
            }
        }
        return points;
    }

    /** 1 moderator, 2 vice moderator, 0 none, for the user on the board. */
    int boardRole(String user, String board) {
        JsonObject b = boards.get(board);
        if (user == null || b == null) {
            return 0;
        }
        return contains(list(b, "moderators"), user) ? 1 : contains(list(b, "vice_moderators"), user) ? 2 : 0;
    }

    int boardPermission(String board) {
        int role = boardRole(me, board);
        return role == 1 ? MODERATOR : role == 2 ? VICE_MODERATOR : 0;
    }

    int postPermission(JsonObject p) {
        int perm = boardPermission(str(p, "board"));
        if (me != null && eq(p, "author", me)) {
            perm |= POST_SELF;
        }
        if (me != null && bool(users.get(me), "staff")) {
            perm |= STAFF_PICK;
        }
        return perm;
    }

    int commentPermission(JsonObject c) {
        JsonObject p = posts.get(str(c, "post"));
        int perm = 0;
        if (me != null && (eq(c, "author", me) || boardRole(me, str(p, "board")) != 0)) {
            perm |= DELETE_COMMENT;
        }
        if (me != null && (eq(p, "author", me) || boardRole(me, str(p, "board")) != 0)) {
            perm |= UP_COMMENT;
        }
        return perm;
    }

    // ---------------------------------------------------------------- queries

    List<JsonObject> postsWhere(Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            if (filter.test(p)) {
                out.add(p);
            }
        }
        return out;
    }

    /** newest, popularity, rising (points per hour of age) or random; anything else is newest. */
    void sort(List<JsonObject> list, String sort, long seed) {
        if ("popularity".equals(sort)) {
            list.sort(Comparator.comparingInt((JsonObject p) -> -point("post", p)).thenComparing(p -> -time(p)));
        } else if ("rising".equals(sort)) {
            list.sort(Comparator.comparingDouble((JsonObject p) -> -(point("post", p) + 1.0)
                    / (1 + (now - time(p)) / 3600000.0)));
        } else if ("random".equals(sort)) {
            java.util.Collections.shuffle(list, new java.util.Random(seed));
        } else {
            list.sort(Comparator.comparingLong((JsonObject p) -> -time(p)));
        }
    }

    /** hour, day, week, month or all (or null): the age limit in ms. */
    static long window(String time) {
        switch (time == null ? "all" : time) {
            case "hour":
                return 3600000L;
            case "day":
                return 86400000L;
            case "week":
                return 7 * 86400000L;
            case "month":
                return 30 * 86400000L;
            default:
                return Long.MAX_VALUE;
        }
    }

    boolean matches(JsonObject p, String keyword) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.US);
        if (k.isEmpty()) {
            return true;
        }
        StringBuilder text = new StringBuilder(String.valueOf(str(p, "name")));
        for (JsonElement t : list(p, "tags")) {
            text.append(' ').append(str(tags.get(t.getAsString()), "name"));
        }
        text.append(' ').append(str(boards.get(str(p, "board")), "name"));
        text.append(' ').append(str(users.get(str(p, "author")), "name"));
        return text.toString().toLowerCase(Locale.US).contains(k);
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (e.isJsonPrimitive() && e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static boolean eq(JsonObject o, String key, String value) {
        return value != null && value.equals(str(o, key));
    }

    static JsonObject find(List<JsonObject> list, Predicate<JsonObject> p) {
        for (JsonObject o : list) {
            if (p.test(o)) {
                return o;
            }
        }
        return null;
    }

    static int count(List<JsonObject> list, Predicate<JsonObject> p) {
        int n = 0;
        for (JsonObject o : list) {
            if (p.test(o)) {
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- model JSON

    static JsonObject photo(String id, String url, long w, long h) {
        return obj("id", id, "url", url, "width", w, "height", h);
    }

    JsonObject user(String id, int type) {
        JsonObject u = users.get(id);
        if (u == null) {
            return null;
        }
        return obj("type", type, "id", id, "name", str(u, "name"), "avatar", str(u, "avatar"),
                "desc", str(u, "desc"), "points", userPoints(id),
                "following", me != null && follows(me, "user", id),
                "follower_count", followers("user", id).size(),
                "following_count", followed(id, "user").size(), "role", num(u, "role", 0),
                "reason", str(u, "reason"), "artifact_id", id);
    }

    JsonObject board(String id, int type, boolean withPosts) {
        JsonObject b = boards.get(id);
        if (b == null) {
            return null;
        }
        JsonObject o = obj("type", type, "id", id, "name", str(b, "name"), "desc", str(b, "desc"),
                "logo", str(b, "logo"), "imgs", arr(java.util.Collections.singletonList(
                        photo(id + "-cover", str(b, "cover"), 640, 360))),
                "post_num", postsWhere(p -> eq(p, "board", id)).size(),
                "follow_num", num(b, "followers", 0) + followers("board", id).size(),
                "following", me != null && follows(me, "board", id), "permission", boardPermission(id),
                "announcement", str(b, "announcement"), "announcement_version", num(b, "announcement_version", 0),
                "artifact_id", id);
        if (withPosts) {
            List<JsonObject> list = postsWhere(p -> eq(p, "board", id));
            sort(list, "newest", 0);
            JsonArray a = new JsonArray();
            for (JsonObject p : list.subList(0, Math.min(6, list.size()))) {
                a.add(post(str(p, "id"), postType(p, null), "board"));
            }
            o.add("posts", a);
        }
        return o;
    }

    JsonObject tag(String id, int type) {
        JsonObject t = tags.get(id);
        if (t == null) {
            return null;
        }
        return obj("type", type, "id", id, "name", str(t, "name"),
                "post_num", postsWhere(p -> contains(list(p, "tags"), id)).size(),
                "follow_count", num(t, "followers", 0) + followers("tag", id).size(),
                "following", me != null && follows(me, "tag", id), "random_color", num(t, "color", Math.floorMod(id.hashCode(), 5)),
                "imgs", arr(str(t, "cover") == null ? new ArrayList<>() : java.util.Collections.singletonList(
                        photo(id + "-cover", str(t, "cover"), 320, 320))), "artifact_id", id);
    }

    /** 7782x gallery (no style), 7784x big, 7785x list; x: 5 gif, 6 video, 7 multi (big/list order differs). */
    static int postType(JsonObject p, String style) {
        String kind = str(p, "kind");
        int k = "video".equals(kind) ? 0 : "multi".equals(kind) ? 1 : 2;
        if ("big".equals(style)) {
            return 77841 + k;
        } else if ("list".equals(style)) {
            return 77857 + k;
        }
        return new int[]{77826, 77827, 77825}[k];
    }

    static int itemType(JsonObject item) {
        return "video".equals(str(item, "kind")) ? 135171 : 135169;
    }

    JsonObject postItem(JsonObject p, JsonObject item) {
        JsonObject o = obj("type", itemType(item), "id", str(item, "id"), "url", str(item, "url"),
                "cover", str(item, "cover"), "covers", arr(java.util.Collections.singletonList(
                        photo(str(item, "id") + "-cover", str(item, "cover"), num(item, "width", 0),
                                num(item, "height", 0)))),
                "width", num(item, "width", 0), "height", num(item, "height", 0), "size", num(item, "size", 0),
                "format", str(item, "format", "video".equals(str(item, "kind")) ? "mp4" : "gif"),
                "desc", str(item, "desc"), "is_most_viral", bool(p, "most_viral"),
                "is_staff_pick", bool(p, "staff_pick"), "artifact_id", str(item, "id"), "qt", "post");
        if (itemType(item) == 135171) {
            o.addProperty("duration", num(item, "duration", 0));
        } else {
            o.addProperty("small_url", str(item, "url"));
        }
        return o;
    }

    JsonObject post(String id, int type, String qt) {
        JsonObject p = posts.get(id);
        if (p == null) {
            return null;
        }
        JsonArray items = list(p, "items");
        JsonObject first = items.size() > 0 ? items.get(0).getAsJsonObject() : new JsonObject();
        JsonArray tagList = new JsonArray();
        for (JsonElement t : list(p, "tags")) {
            JsonObject tag = tag(t.getAsString(), 69639);
            if (tag != null) {
                tagList.add(tag);
            }
        }
        JsonObject viewed = me == null ? null : find(history, h -> eq(h, "user", me) && eq(h, "post", id));
        JsonObject o = obj("type", type, "id", id, "name", str(p, "name"),
                "cover", photo(id + "-cover", str(first, "cover"), num(first, "width", 0), num(first, "height", 0)),
                "point", point("post", p), "like_num", likes("post", p), "dislike_num", dislikes("post", p),
                "like_status", vote("post", id), "comment_count", commentsOf(id).size(), "pv", num(p, "pv", 0),
                "create_time", time(p), "show_time", viewed == null ? 0 : time(viewed),
                "author", user(str(p, "author"), 69642), "board", board(str(p, "board"), 69640, false),
                "tags", tagList, "permission", postPermission(p), "is_fav", isFav(id),
                "is_moderator_pick", bool(p, "moderator_pick"), "is_staff_pick", bool(p, "staff_pick"),
                "is_most_viral", bool(p, "most_viral"), "share_url", shareUrl(id),
                "artifact_id", id, "qt", qt);
        if ("multi".equals(str(p, "kind"))) {
            JsonArray a = new JsonArray();
            for (JsonElement i : items) {
                a.add(postItem(p, i.getAsJsonObject()));
            }
            o.add("items", a);
        } else {
            o.add("item", postItem(p, first));
        }
        return o;
    }

    static String shareUrl(String postId) {
        return "https://share.invalid/post/" + postId;
    }

    JsonObject comment(String id, boolean showReplies) {
        JsonObject c = comments.get(id);
        if (c == null) {
            return null;
        }
        boolean reply = str(c, "parent") != null;
        JsonObject o = obj("type", reply ? 135203 : 135202, "id", id, "post_id", str(c, "post"),
                "content", str(c, "content"), "is_sticky", bool(c, "sticky") ? 1 : 0,
                "author", user(str(c, "author"), 69642), "create_time", time(c),
                "like_num", likes("comment", c), "dislike_num", dislikes("comment", c),
                "like_status", vote("comment", id), "root_id", reply ? str(c, "root") : id,
                "parent_id", str(c, "parent"), "permission", commentPermission(c),
                "showRepliesMode", showReplies);
        if (reply) {
            o.addProperty("parent_user_id", str(comments.get(str(c, "parent")), "author"));
        } else {
            o.addProperty("reply_num", repliesOf(id).size());
        }
        return o;
    }

    List<JsonObject> repliesOf(String root) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (eq(c, "root", root)) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong(this::time));
        return out;
    }

    JsonObject countInfo(String postId) {
        JsonObject p = posts.get(postId);
        int videos = 0;
        for (JsonElement i : list(p, "items")) {
            if (itemType(i.getAsJsonObject()) == 135171) {
                videos++;
            }
        }
        return obj("type", 135185, "id", "count:" + postId, "permission", postPermission(p),
                "like_num", likes("post", p), "dislike_num", dislikes("post", p), "pv", num(p, "pv", 0),
                "like_status", vote("post", postId), "is_fav", isFav(postId),
                "comment_count", commentsOf(postId).size(), "point", point("post", p),
                "video_item_count", videos);
    }

    /** Tags first, then the author, then the board (the app indexes the tag chips into this list). */
    JsonObject group(String postId) {
        JsonObject p = posts.get(postId);
        JsonArray items = new JsonArray();
        for (JsonElement t : list(p, "tags")) {
            JsonObject tag = tag(t.getAsString(), 69639);
            if (tag != null) {
                items.add(tag);
            }
        }
        items.add(user(str(p, "author"), 69642));
        JsonObject b = board(str(p, "board"), 69640, false);
        if (b != null) {
            items.add(b);
        }
        int perm = me == null ? 0 : (postPermission(p) & (TAG_ADD | TAG_REMOVE)) != 0 ? TAG_ADD | TAG_REMOVE : TAG_ADD;
        return obj("type", 266241, "id", "group:" + postId, "permission", perm, "items", items);
    }

    /** The PostSimple a message or a post card links to. */
    JsonObject postSimple(String postId) {
        JsonObject p = posts.get(postId);
        JsonArray items = list(p, "items");
        return obj("type", 69645, "id", postId,
                "thumbnail", items.size() > 0 ? str(items.get(0).getAsJsonObject(), "cover") : null);
    }
}
