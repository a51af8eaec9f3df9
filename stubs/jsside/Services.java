// Stand-in: part of the JS-side stand-in (the app's JS bundle and its server are not in this tree).
// The JS modules that are not lists: account, dashboard, profile, statistics, board details,
// downloads and publishing; plus the rules (sign-in, permissions, limits) the feed actions share.
package jsside;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static jsside.Feeds.row;
import static jsside.Json.bool;
import static jsside.Json.child;
import static jsside.Json.list;
import static jsside.Json.num;
import static jsside.Json.obj;
import static jsside.Json.str;
import static jsside.Store.eq;

final class Services {

    /** Time between two progress reports of a download or an upload. */
    static final long STEP_MS = 200;

    interface Body {
        JsonElement run();
    }

    private final JsBundle js;
    private final Store s;
    private boolean uploaderCreated;

    Services(JsBundle js, Store s) {
        this.js = js;
        this.s = s;
    }

    /** Answers a callback handle with the body's result, or with the error it throws. */
    private void answer(JsonElement handle, Body body) {
        String h = handle == null || handle.isJsonNull() ? null : handle.getAsString();
        try {
            js.reply(h, body.run());
        } catch (JsBundle.Err e) {
            js.fail(h, e.code, e.getMessage(), null);
        }
    }

    private static String text(JsonElement[] a, int i) {
        return i < a.length && a[i] != null && !a[i].isJsonNull() ? a[i].getAsString() : null;
    }

    private static JsonObject data(JsonObject model) {
        return obj("data", row(model));
    }

    private static JsonObject done() {
        return new JsonObject();
    }

    void call(String module, String method, JsonElement[] a) {
        JsonElement last = a.length > 0 ? a[a.length - 1] : null;
        switch (module + "." + method) {
            // ---- account
            case "AccountModule.login": {
                boolean[] ok = {false};
                answer(last, () -> {
                    JsonElement user = login(text(a, 0), text(a, 1));
                    ok[0] = true;
                    return user;
                });
                if (ok[0]) {
                    js.event("LOGIN", s.user(s.me, 69642));
                }
                return;
            }
            case "AccountModule.logout":
                answer(last, () -> new JsonPrimitive(true));
                js.setSession(null);
                js.event("LOGOUT", null);
                return;
            case "AccountModule.fakeLogin":
                js.setSession(null);
                answer(last, Services::done);
                return;
            case "AccountModule.getInfo":
                answer(last, () -> data(me()));
                return;
            case "AccountModule.syncFCMToken":
                s.settings.addProperty("fcm_token", text(a, 0));
                return;
            case "AccountModule.updateUserInfo":
                js.log("i", "account refreshed: " + s.me);
                return;
            // ---- dashboard
            case "DashboardModule.follow":
            case "DashboardModule.unfollow":
                answer(last, () -> {
                    JsonObject u = me();
                    String id = text(a, 0);
                    exists(s.users.containsKey(id), "This user doesn't exist.");
                    if (id.equals(s.me)) {
                        throw new JsBundle.Err(40001, "You can't follow yourself.");
                    }
                    boolean on = "follow".equals(method);
                    if (on && !s.follows(s.me, "user", id)) {
                        message(id, "follow", "<b>" + str(u, "name") + "</b> started following you",
                                obj("kind", "user", "id", s.me));
                    }
                    s.setFollow(s.me, "user", id, on);
                    return done();
                });
                return;
            case "DashboardModule.getUserInfo":
                answer(last, () -> {
                    exists(s.users.containsKey(text(a, 0)), "This user doesn't exist.");
                    return data(s.user(text(a, 0), 69642));
                });
                return;
            case "DashboardModule.getUserSetting":
                answer(last, () -> data(notifySettings()));
                return;
            case "DashboardModule.getServerConfigure":
                answer(last, () -> data(obj("type", 462849, "id", "server_config", "share_whitelist",
                        s.settings.has("share_whitelist") ? s.settings.get("share_whitelist")
                                : Json.arr(java.util.Arrays.asList("instagram", "facebook", "fb", "youtube")))));
                return;
            case "DashboardModule.getPostFromSharedUrl":
                answer(last, () -> {
                    String url = text(a, 0);
                    for (JsonObject p : s.posts.values()) {
                        if (url != null && (url.equals(Store.shareUrl(str(p, "id")))
                                || url.endsWith("/" + str(p, "id")))) {
                            JsonObject post = s.post(str(p, "id"), Store.postType(p, null), "url_share");
                            // The editor takes a cover as a web URL or as a file, and these covers
                            // are file:// URIs: it gets their files.
                            JsonArray items = list(post, "items");
                            if (post.has("item")) {
                                items.add(child(post, "item"));
                            }
                            for (JsonElement item : items) {
                                for (JsonElement c : list(item.getAsJsonObject(), "covers")) {
                                    JsonObject cover = c.getAsJsonObject();
                                    cover.addProperty("url", new File(java.net.URI.create(str(cover, "url").replace("#", ""))).getPath());
                                }
                            }
                            return data(post);
                        }
                    }
                    throw new JsBundle.Err(40400, "No video found at " + url);
                });
                return;
            case "DashboardModule.getNewFriendsStatus":
                answer(last, () -> {
                    me();
                    long since = parseLong(text(a, 0), 0);
                    int n = Store.count(s.follows, f -> eq(f, "kind", "user") && eq(f, "target", s.me)
                            && s.time(f) > since);
                    return obj("data", obj("type", 5, "id", "new_friends", "model", String.valueOf(n)));
                });
                return;
            case "DashboardModule.getTag":
                answer(last, () -> data(s.tag(tagId(text(a, 0)), 69639)));
                return;
            case "DashboardModule.addTag":
                answer(last, () -> data(s.tag(createTag(text(a, 0)), 69639)));
                return;
            case "DashboardModule.followPostTag":
            case "DashboardModule.unfollowPostTag":
                answer(last, () -> {
                    me();
                    s.setFollow(s.me, "tag", tagId(text(a, 0)), "followPostTag".equals(method));
                    return done();
                });
                return;
            case "DashboardModule.checkNewPost":
                answer(last, () -> {
                    check(Json.parse(text(a, 0)));
                    return done();
                });
                return;
            case "DashboardModule.checkHasNewMessage":
            case "DashboardModule.checkHasNewMessageV2":
                answer(last, () -> {
                    long read = num(s.settings, "messages_read", 0);
                    boolean has = s.me != null
                            && Store.find(s.messages, m -> eq(m, "user", s.me) && s.time(m) > read) != null;
                    return obj("data", obj("type", 5, "id", "has_new", "model", obj("has_new", has).toString()));
                });
                return;
            case "DashboardModule.followBoard":
            case "DashboardModule.unfollowBoard":
                answer(last, () -> {
                    me();
                    exists(s.boards.containsKey(text(a, 0)), "This board doesn't exist.");
                    s.setFollow(s.me, "board", text(a, 0), "followBoard".equals(method));
                    return done();
                });
                return;
            case "DashboardModule.updateBoardDes":
            case "DashboardModule.updateBoardNotice":
                answer(last, () -> {
                    boolean notice = "updateBoardNotice".equals(method);
                    JsonObject b = board(text(a, 0), notice ? 1024 : 4);
                    b.addProperty(notice ? "announcement" : "desc", text(a, 1));
                    if (notice) {
                        b.addProperty("announcement_version", num(b, "announcement_version", 0) + 1);
                    }
                    return done();
                });
                return;
            case "DashboardModule.createNewBoard":
                answer(last, () -> createBoard(text(a, 0), text(a, 1), text(a, 2), text(a, 3)));
                return;
            case "DashboardModule.feedback":
                answer(last, () -> {
                    filled(text(a, 0), "Please tell us what happened.");
                    filled(text(a, 1), "Please leave a way to reach you.");
                    s.records.add(obj("kind", "feedback", "user", s.me, "text", text(a, 0), "contact", text(a, 1)));
                    return done();
                });
                return;
            case "DashboardModule.updateUserSetting":
                answer(last, () -> {
                    String[] keys = {"today_on_6chan", "most_viral", "new_friend", "point_change", "follow",
                            "new_post", "comment", "reply"};
                    JsonObject n = new JsonObject();
                    for (int i = 0; i < keys.length; i++) {
                        n.add(keys[i], a[i]);
                    }
                    s.settings.add("notify", n);
                    return done();
                });
                return;
            case "DashboardModule.beModerate":
                answer(last, () -> {
                    me();
                    exists(s.boards.containsKey(text(a, 0)), "This board doesn't exist.");
                    if (s.boardRole(s.me, text(a, 0)) != 0) {
                        throw new JsBundle.Err(40900, "You already moderate this board.");
                    }
                    s.records.add(obj("kind", "be_moderator", "user", s.me, "board", text(a, 0),
                            "reason", text(a, 1), "contact", text(a, 2)));
                    return done();
                });
                return;
            case "DashboardModule.reportPost":
            case "DashboardModule.reportComment":
                answer(last, () -> report(text(a, 0), "reportComment".equals(method) ? text(a, 1) : null,
                        text(a, "reportComment".equals(method) ? 3 : 1)));
                return;
            case "DashboardModule.updatePost":
                answer(last, () -> updatePost(Json.parse(text(a, 0))));
                return;
            case "DashboardModule.getPost":
                answer(last, () -> {
                    JsonObject p = s.posts.get(text(a, 0));
                    exists(p != null, "This post doesn't exist.");
                    return data(s.post(text(a, 0), Store.postType(p, null), text(a, 1)));
                });
                return;
            // ---- profile, board, feeds' direct calls
            case "ProfileModule.saveProfile":
                answer(last, () -> {
                    JsonObject u = s.users.get(str(me(), "id"));
                    filled(text(a, 1), "Please enter a name.");
                    u.addProperty("name", text(a, 1).trim());
                    u.addProperty("desc", text(a, 2));
                    if (text(a, 0) != null) {
                        u.addProperty("avatar", s.img(local(text(a, 0))));
                    }
                    return data(s.user(s.me, 69642));
                });
                return;
            case "DashboardModule.getBoard":
            case "BoardModule.getBoardInfo":
                answer(last, () -> {
                    exists(s.boards.containsKey(text(a, 0)), "This board doesn't exist.");
                    return data(s.board(text(a, 0), 69640, false));
                });
                return;
            case "BoardModule.updateBoardCover":
            case "BoardModule.updateBoardLogo":
                answer(last, () -> {
                    boolean cover = "updateBoardCover".equals(method);
                    JsonObject b = board(text(a, 0), cover ? 2 : 1);
                    filled(text(a, 1), "No image chosen.");
                    b.addProperty(cover ? "cover" : "logo", s.img(local(text(a, 1))));
                    return data(s.board(text(a, 0), 69640, false));
                });
                return;
            case "BoardModule.updateAnnouncementBoardDelete": {
                JsonObject b = s.boards.get(text(a, 0));
                if (b != null) {
                    b.addProperty("announcement_read", num(b, "announcement_version", 0));
                }
                return;
            }
            case "PostsModule.setCardStyle":
                s.settings.addProperty("card_style", text(a, 0));
                return;
            case "PostsModule.setBoardDescRead":
                s.settings.addProperty("board_desc_read", true);
                return;
            case "PostsModule.setTagDescRead":
                s.settings.addProperty("tag_desc_read", true);
                return;
            case "SearchModule.hideBoardNoticeviewHolder":
                s.settings.addProperty("search_guide_hidden", true);
                return;
            case "DownloadsModule.download":
                answer(last, () -> download(Json.model(a[1] != null && a[1].isJsonObject()
                        ? a[1].getAsJsonObject() : null)));
                return;
            case "StatisticsModule.onEvent":
            case "StatisticsModule.onAppResume":
            case "StatisticsModule.onAppPause":
                s.records.add(obj("kind", "statistics", "method", method, "event", a.length > 0 ? a[0] : null,
                        "trans_id", a.length > 1 ? a[1] : null, "time", System.currentTimeMillis()));
                return;
            default:
                if ("VideoPostManagerModule".equals(module)) {
                    publishing(method, a);
                } else {
                    js.log("w", "no answer for " + module + "." + method);
                }
        }
    }

    // ---------------------------------------------------------------- rules shared with the feeds

    /** The signed-in user's model; a guest gets -401. */
    JsonObject me() {
        signedIn();
        return s.user(s.me, 69642);
    }

    void signedIn() {
        if (s.me == null) {
            throw new JsBundle.Err(-401, "Please sign in first.");
        }
    }

    static void exists(boolean found, String message) {
        if (!found) {
            throw new JsBundle.Err(40400, message);
        }
    }

    static void filled(String text, String message) {
        if (text == null || text.trim().isEmpty()) {
            throw new JsBundle.Err(40001, message);
        }
    }

    void allowed(int permission, int bit) {
        if ((permission & bit) == 0) {
            throw new JsBundle.Err(40300, "You are not allowed to do that.");
        }
    }

    void checkVote(boolean own, String what) {
        if (own) {
            throw new JsBundle.Err(41001, "You can't vote on your own " + what + ".");
        }
        if (s.votesToday() >= num(s.settings, "vote_limit", 500)) {
            throw new JsBundle.Err(41002, "You have voted too often today. Please try again tomorrow.");
        }
    }

    void viewed(String postId) {
        JsonObject p = s.posts.get(postId);
        if (p != null) {
            p.addProperty("pv", num(p, "pv", 0) + 1);
            if (s.me != null) {
                s.history.add(obj("user", s.me, "post", postId, "time", System.currentTimeMillis()));
            }
        }
    }

    void searched(String text) {
        if (text != null && !text.trim().isEmpty()) {
            s.searches.add(obj("user", s.me, "text", text.trim(), "time", System.currentTimeMillis()));
        }
    }

    void deletePost(String postId) {
        JsonObject p = s.posts.get(postId);
        exists(p != null, "This post doesn't exist.");
        signedIn();
        allowed(s.postPermission(p), 32);
        s.posts.remove(postId);
        s.comments.values().removeIf(c -> eq(c, "post", postId));
        s.favs.removeIf(f -> eq(f, "post", postId));
        s.history.removeIf(h -> eq(h, "post", postId));
    }

    void notifyAuthor(String author, String what, String postId) {
        if (author != null && !author.equals(s.me)) {
            message(author, "you", "<b>" + str(s.users.get(s.me), "name") + "</b> " + what,
                    obj("kind", "post", "id", postId));
        }
    }

    private void message(String to, String tab, String content, JsonObject target) {
        s.messages.add(obj("id", s.newId("m"), "user", to, "tab", tab, "content", content,
                "srcs", Json.arr(s.me == null ? new ArrayList<>() : java.util.Collections.singletonList(s.me)),
                "target", target, "time", System.currentTimeMillis()));
    }

    void addTagTo(JsonObject post, String tagId, JsonObject tagModel) {
        String id = s.tags.containsKey(tagId) ? tagId : createTag(str(tagModel, "name"));
        JsonArray tags = list(post, "tags");
        if (Store.contains(tags, id)) {
            return;
        }
        JsonObject limit = child(s.permissions, "tag_count");
        if (limit != null && tags.size() >= num(limit, "limit", Integer.MAX_VALUE)) {
            throw new JsBundle.Err(41007, str(limit, "warning",
                    "A post can't have more than " + num(limit, "limit", 0) + " tags."));
        }
        tags.add(id);
        post.add("tags", tags);
    }

    private String tagId(String idOrName) {
        if (s.tags.containsKey(idOrName)) {
            return idOrName;
        }
        for (JsonObject t : s.tags.values()) {
            if (str(t, "name") != null && str(t, "name").equalsIgnoreCase(idOrName)) {
                return str(t, "id");
            }
        }
        throw new JsBundle.Err(40400, "This tag doesn't exist.");
    }

    /** An existing tag of that name, or a new one; names are letters, digits and '_' (at most 30). */
    private String createTag(String name) {
        signedIn();
        filled(name, "Please enter a tag.");
        String n = name.trim().replaceFirst("^#", "");
        if (!n.matches("[\\p{L}\\p{N}_]{1,30}")) {
            throw new JsBundle.Err(40001, "A tag may hold only letters, digits and '_' (at most 30).");
        }
        for (JsonObject t : s.tags.values()) {
            if (n.equalsIgnoreCase(str(t, "name"))) {
                return str(t, "id");
            }
        }
        JsonObject create = child(s.permissions, "tag_create");
        if (create != null && create.has("enable") && !bool(create, "enable")) {
            throw new JsBundle.Err(40300, str(create, "warning", "You can't create tags."));
        }
        String id = s.newId("t");
        s.tags.put(id, obj("id", id, "name", n, "time", System.currentTimeMillis()));
        return id;
    }

    private JsonObject board(String id, int bit) {
        signedIn();
        JsonObject b = s.boards.get(id);
        exists(b != null, "This board doesn't exist.");
        allowed(s.boardPermission(id), bit);
        return b;
    }

    private JsonElement createBoard(String name, String desc, String reason, String contact) {
        signedIn();
        for (String f : new String[]{name, desc, reason, contact}) {
            filled(f, "Please fill in every field.");
        }
        for (JsonObject b : s.boards.values()) {
            if (name.trim().equalsIgnoreCase(str(b, "name"))) {
                throw new JsBundle.Err(40900, "A board with this name exists already.");
            }
        }
        String id = s.newId("b");
        s.boards.put(id, obj("id", id, "name", name.trim(), "desc", desc.trim(), "moderators",
                Json.arr(java.util.Collections.singletonList(s.me)), "time", System.currentTimeMillis()));
        s.records.add(obj("kind", "create_board", "user", s.me, "board", id, "reason", reason, "contact", contact));
        return done();
    }

    private JsonElement report(String postId, String commentId, String reason) {
        signedIn();
        JsonObject p = s.posts.get(postId);
        JsonObject c = commentId == null ? null : s.comments.get(commentId);
        if (p == null || commentId != null && c == null) {
            throw new JsBundle.Err(41003, "This content doesn't exist anymore.");
        }
        if (eq(c != null ? c : p, "author", s.me)) {
            throw new JsBundle.Err(41001, "You can't report your own content.");
        }
        if (Store.find(s.reports, r -> eq(r, "user", s.me) && eq(r, "post", postId)
                && java.util.Objects.equals(str(r, "comment"), commentId)) != null) {
            throw new JsBundle.Err(41002, "You have reported this already.");
        }
        s.reports.add(obj("user", s.me, "post", postId, "comment", commentId, "reason", reason,
                "time", System.currentTimeMillis()));
        return done();
    }

    private JsonElement updatePost(JsonObject edit) {
        signedIn();
        JsonObject p = s.posts.get(str(edit, "id"));
        exists(p != null, "This post doesn't exist.");
        allowed(s.postPermission(p), 512);
        filled(str(edit, "name"), "Please enter a title.");
        p.addProperty("name", str(edit, "name").trim());
        JsonObject b = child(edit, "board");
        if (b != null && s.boards.containsKey(str(b, "id"))) {
            p.addProperty("board", str(b, "id"));
        }
        if (edit.has("tags")) {
            JsonArray tags = new JsonArray();
            for (JsonElement t : list(edit, "tags")) {
                String id = s.tags.containsKey(str(t.getAsJsonObject(), "id")) ? str(t.getAsJsonObject(), "id")
                        : createTag(str(t.getAsJsonObject(), "name"));
                if (!Store.contains(tags, id)) {
                    tags.add(id);
                }
            }
            p.add("tags", tags);
        }
        return done();
    }

    private JsonObject notifySettings() {
        JsonObject n = child(s.settings, "notify");
        JsonObject o = obj("type", 327681, "id", "notify_settings");
        for (String k : new String[]{"today_on_6chan", "most_viral", "new_friend", "point_change", "follow",
                "new_post", "comment", "reply"}) {
            o.addProperty(k, num(n, k, 1));
        }
        return o;
    }

    /** The UserPermissionsModule rows: what the signed-in user may post. */
    List<JsonObject> permissions() {
        List<JsonObject> out = new ArrayList<>();
        String[] keys = {"post_create", "item_count", "item_duration", "item_size", "tag_count", "tag_create"};
        for (int i = 0; i < keys.length; i++) {
            JsonObject p = child(s.permissions, keys[i]);
            boolean enable = p == null || !p.has("enable") || bool(p, "enable");
            if (i == 0 && s.me != null && bool(s.users.get(s.me), "banned")) {
                enable = false;
            }
            out.add(row(obj("type", 397313 + i, "id", keys[i], "enable", enable,
                    "limit", num(p, "limit", Integer.MAX_VALUE), "warning", str(p, "warning", ""))));
        }
        return out;
    }

    /** checkNewPost: what the server refuses before an upload starts. */
    private void check(JsonObject task) {
        signedIn();
        exists(task != null, "Nothing to publish.");
        for (JsonObject p : permissions()) {
            JsonObject m = Json.parse(str(p, "model"));
            long limit = num(m, "limit", Integer.MAX_VALUE);
            String warning = str(m, "warning");
            boolean over;
            switch (str(m, "id")) {
                case "post_create":
                    over = !bool(m, "enable");
                    break;
                case "item_count":
                    over = list(task, "medias").size() > limit;
                    break;
                case "tag_count":
                    over = list(task, "tags").size() > limit;
                    break;
                case "item_duration":
                case "item_size":
                    over = false;
                    for (JsonElement e : list(task, "medias")) {
                        boolean duration = "item_duration".equals(str(m, "id"));
                        JsonObject media = e.getAsJsonObject();
                        over |= (duration ? num(media, "duration", 0) / 1000 : num(media, "size", 0)) > limit;
                    }
                    break;
                default:
                    over = false;
            }
            if (over) {
                throw new JsBundle.Err(40001, warning.isEmpty() ? "This post is over the limits." : warning);
            }
        }
        filled(str(task, "title"), "Please enter a title.");
        if (!"board_post".equals(str(task, "from")) && list(task, "medias").size() == 0) {
            throw new JsBundle.Err(40001, "Please add a video or a GIF.");
        }
    }

    private static long parseLong(String text, long def) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A device path as a file URI (paths that are URIs already stay). */
    private static String local(String path) {
        return path == null || path.contains("://") ? path : "file://" + new File(path).getAbsolutePath();
    }

    // ---------------------------------------------------------------- account

    private JsonElement login(String token, String expires) {
        filled(token, "Facebook sign-in returned no token.");
        if (parseLong(expires, Long.MAX_VALUE) < System.currentTimeMillis()) {
            throw new JsBundle.Err(61001, "The Facebook sign-in has expired.");
        }
        String id = s.account;
        if (id == null || !s.users.containsKey(id)) {
            id = "fb" + Integer.toHexString(token.hashCode());
            if (!s.users.containsKey(id)) {
                s.users.put(id, obj("id", id, "name", "Facebook user", "time", System.currentTimeMillis()));
            }
            s.account = id;
        }
        js.setSession(id);
        return data(s.user(id, 69642));
    }

    // ---------------------------------------------------------------- downloads

    JsonObject downloadStatus(JsonObject d) {
        return obj("type", 69647, "id", str(d, "id"), "status", num(d, "status", 0), "progress", num(d, "progress", 0),
                "received", num(d, "received", 0), "total", num(d, "total", 0), "speed", num(d, "speed", 0),
                "leftSecs", num(d, "leftSecs", 0), "path", str(d, "path"), "content", child(d, "content"));
    }

    private JsonElement download(JsonObject item) {
        exists(item != null && str(item, "url") != null, "Nothing to download.");
        String id = str(item, "id");
        s.downloads.removeIf(d -> eq(d, "id", id));
        JsonObject d = obj("id", id, "status", 1, "progress", 0, "content", item, "time", System.currentTimeMillis());
        s.downloads.add(d);
        File dir = new File(js.context().getFilesDir(), "downloads");
        String url = str(item, "url");
        String name = id + url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "");
        downloadStep(d, url, new File(dir, name), 0);
        return data(downloadStatus(d));
    }

    /** Reports 25% steps, then copies the media (a file:// or http URL) into the app's files. */
    private void downloadStep(JsonObject d, String url, File to, int step) {
        js.later(() -> {
            if (!s.downloads.contains(d)) {
                return;
            }
            if (step < 4) {
                d.addProperty("progress", step * 25);
                d.addProperty("received", num(d, "total", 0) * step / 4);
                d.addProperty("leftSecs", 4 - step);
                js.event("DOWNLOAD", downloadStatus(d));
                downloadStep(d, url, to, step + 1);
                return;
            }
            try (InputStream in = new URL(url).openStream()) {
                to.getParentFile().mkdirs();
                long size = Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                d.addProperty("status", 2);
                d.addProperty("progress", 100);
                d.addProperty("total", size);
                d.addProperty("received", size);
                d.addProperty("leftSecs", 0);
                d.addProperty("path", to.getAbsolutePath());
            } catch (Exception e) {
                d.addProperty("status", -1);
                js.log("e", "download failed: " + url + ": " + e);
            }
            js.event("DOWNLOAD", downloadStatus(d));
        }, STEP_MS);
    }

    // ---------------------------------------------------------------- publishing

    private void publishing(String method, JsonElement[] a) {
        String arg = text(a, 0);
        switch (method) {
            case "loadVideoGallery":
            case "loadGIFGallery": {
                JsonArray g = "loadVideoGallery".equals(method) ? s.videoGallery : s.gifGallery;
                js.reply(arg, new JsonPrimitive(g == null ? "" : g.toString()));
                return;
            }
            case "saveVideoGallery":
            case "saveGIFGallery":
                if ("saveVideoGallery".equals(method)) {
                    s.videoGallery = Json.parseArray(arg);
                } else {
                    s.gifGallery = Json.parseArray(arg);
                }
                return;
            case "removeVideoGallery":
            case "removeGIFGallery":
            case "saveOneVideo":
            case "saveOneGIF": {
                boolean video = method.contains("Video");
                JsonArray g = video ? s.videoGallery : s.gifGallery;
                g = g == null ? new JsonArray() : g;
                JsonArray gone = method.startsWith("remove") ? Json.parseArray(arg) : Json.arr(
                        java.util.Collections.singletonList(Json.parse(arg)));
                JsonArray kept = new JsonArray();
                for (JsonElement m : g) {
                    boolean match = false;
                    for (JsonElement x : gone == null ? new JsonArray() : gone) {
                        match |= x.isJsonObject() && (eq(m.getAsJsonObject(), "path", str(x.getAsJsonObject(), "path"))
                                || eq(m.getAsJsonObject(), "id", str(x.getAsJsonObject(), "id")));
                    }
                    if (!match) {
                        kept.add(m);
                    }
                }
                if (method.startsWith("save") && gone != null) {
                    kept.addAll(gone);
                }
                if (video) {
                    s.videoGallery = kept;
                } else {
                    s.gifGallery = kept;
                }
                return;
            }
            case "configure": {
                JsonObject c = Json.parse(arg);
                if (c != null && c.has("upload_network")) {
                    s.settings.add("upload_network", c.get("upload_network"));
                }
                return;
            }
            case "loadEditingPublishing":
                js.reply(arg, new JsonPrimitive(s.draft == null ? "" : s.draft.toString()));
                return;
            case "saveEditingPublishing":
                s.draft = Json.parse(arg);
                return;
            case "removeEditingPublishing":
                s.draft = null;
                return;
            case "getTasks":
                js.reply(arg, new JsonPrimitive(Json.arr(s.tasks).toString()));
                return;
            case "removeTask": {
                JsonArray uuids = arg != null && arg.trim().startsWith("[") ? Json.parseArray(arg) : null;
                s.tasks.removeIf(t -> uuids == null ? eq(t, "uuid", arg) : Store.contains(uuids, str(t, "uuid")));
                return;
            }
            case "publish": {
                JsonObject task = Json.parse(arg);
                if (task == null) {
                    return;
                }
                task.addProperty("type", 69636);
                task.addProperty("id", UUID.randomUUID().toString());
                task.addProperty("uuid", str(task, "id"));
                task.addProperty("user", s.me);
                task.addProperty("time", System.currentTimeMillis());
                s.tasks.add(task);
                upload(task);
                return;
            }
            case "resumeOnePublishingById": {
                JsonObject task = Store.find(s.tasks, t -> eq(t, "uuid", arg));
                if (task != null && num(task, "status", 0) == 2) {
                    task.addProperty("try_times", num(task, "try_times", 0) + 1);
                    upload(task);
                }
                return;
            }
            case "createInstance":
                // The uploader is created once per run; a later call finds it already at work.
                if (uploaderCreated) {
                    return;
                }
                uploaderCreated = true;
                for (JsonObject task : s.tasks) {
                    long st = num(task, "status", 0);
                    if (st != 1 && st != 2) {
                        upload(task);
                    }
                }
                return;
            default:
                js.log("d", "VideoPostManagerModule." + method);
        }
    }

    private NetworkInfo network() {
        ConnectivityManager cm = (ConnectivityManager) js.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    /**
     * Waiting (4), then each media read and uploading (3) in steps, verifying (5), finished (1) with
     * the new post; failed (2) with no reason when a media's file can't be read.
     */
    private void upload(JsonObject task) {
        task.addProperty("status", 4);
        task.remove("fail_reason");
        js.event("UPLOAD", task);
        JsonArray medias = list(task, "medias");
        for (JsonElement m : medias) {
            m.getAsJsonObject().addProperty("status", 4);
        }
        uploadStep(task, 0);
    }

    private void uploadStep(JsonObject task, int step) {
        js.later(() -> {
            if (!s.tasks.contains(task)) {
                return;
            }
            JsonArray medias = list(task, "medias");
            NetworkInfo net = network();
            String fail = net == null ? "no_network" : num(s.settings, "upload_network", 1) == 0
                    && net.getType() != ConnectivityManager.TYPE_WIFI ? "need_wifi" : null;
            if (fail != null) {
                task.addProperty("status", 2);
                task.addProperty("fail_reason", fail);
                js.event("UPLOAD", task);
                return;
            }
            int media = step / 3;
            if (media < medias.size()) {
                JsonObject m = medias.get(media).getAsJsonObject();
                int part = step % 3;
                // Each media is read from its file first; a file that can't be read fails the task.
                long size = part == 0 ? read(str(m, "path")) : num(m, "size", 0);
                if (size < 0) {
                    task.addProperty("status", 2);
                    js.event("UPLOAD", task);
                    return;
                }
                m.addProperty("size", size);
                task.addProperty("status", 3);
                m.addProperty("status", part == 2 ? 1 : 3);
                m.addProperty("progress", part * 50);
                m.addProperty("uploaded", size * part / 2);
                m.addProperty("speed", size / 2 / Math.max(1, STEP_MS) * 1000);
                m.addProperty("time_left", (2 - part) * STEP_MS / 1000.0);
                js.event("UPLOAD", task);
                uploadStep(task, step + 1);
            } else if (num(task, "status", 0) != 5) {
                task.addProperty("status", 5);
                js.event("UPLOAD", task);
                uploadStep(task, step);
            } else {
                String post = createPost(task);
                task.addProperty("status", 1);
                task.addProperty("post_id", post);
                task.addProperty("content_thumb_nail", medias.size() > 0
                        ? str(medias.get(0).getAsJsonObject(), "thumb_path") : null);
                js.event("UPLOAD", task);
            }
        }, STEP_MS);
    }

    /** Reads the media (a path, or a file:// or http URL) to its end: the bytes read, or -1 when it can't be read. */
    private static long read(String path) {
        try (InputStream in = new URL(local(path)).openStream()) {
            long count = 0;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                count += n;
            }
            return count;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The post a finished upload becomes, by the task's author, in its board, with its tags. */
    private String createPost(JsonObject task) {
        JsonArray items = new JsonArray();
        for (JsonElement e : list(task, "medias")) {
            JsonObject m = e.getAsJsonObject();
            boolean video = "VIDEO".equalsIgnoreCase(str(m, "media_type"));
            items.add(obj("id", s.newId("i"), "kind", video ? "video" : "gif", "url", local(str(m, "path")),
                    "cover", s.img(local(str(m, "thumb_path", str(m, "path")))),
                    "width", num(m, "width", 0), "height", num(m, "height", 0), "duration", num(m, "duration", 0),
                    "size", num(m, "size", 0), "desc", str(m, "description"),
                    "format", str(m, "file_type", video ? "mp4" : "gif")));
        }
        JsonArray tags = new JsonArray();
        for (JsonElement t : list(task, "tags")) {
            String tid = str(t.getAsJsonObject(), "id");
            String id = s.tags.containsKey(tid) ? tid : null;
            if (id == null) {
                String me = s.me;
                s.me = str(task, "user");
                id = createTag(str(t.getAsJsonObject(), "name"));
                s.me = me;
            }
            tags.add(id);
        }
        String board = str(child(task, "board"), "id");
        String id = s.newId("p");
        JsonObject post = obj("id", id, "kind", items.size() > 1 ? "multi"
                        : items.size() == 1 ? str(items.get(0).getAsJsonObject(), "kind") : "gif",
                "name", str(task, "title"), "author", str(task, "user"),
                "board", s.boards.containsKey(board) ? board : null, "tags", tags, "items", items,
                "time", System.currentTimeMillis());
        s.posts.put(id, post);
        String author = str(task, "user");
        s.messages.add(obj("id", s.newId("m"), "user", author, "tab", "you",
                "content", "Your post <b>" + str(task, "title") + "</b> is published",
                "srcs", new JsonArray(), "target", obj("kind", "post", "id", id), "time", System.currentTimeMillis()));
        return id;
    }
}
