// Stand-in: part of the JS-side stand-in (the app's JS bundle and its server are not in this tree).
// The feed modules (FeedsModule and its subinterfaces): one instance per app collection, whose
// rows are computed from the store by the instance's query, paged, and edited by actions.
package jsside;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static jsside.Json.arr;
import static jsside.Json.bool;
import static jsside.Json.list;
import static jsside.Json.num;
import static jsside.Json.obj;
import static jsside.Json.str;
import static jsside.Store.contains;
import static jsside.Store.eq;

/**
 * Emulates the JS side's list modules. Each createInstance call makes an Inst keyed "module#n"
 * that holds the query options and a mirror of the rows the app's list holds. call routes request,
 * action and follow calls to that instance. request rebuilds or pages rows that the module's
 * builder computes from the Store, while act, comments and follow change the Store and answer with
 * list edits. Every edit goes through send, which applies it to Inst.rows before replying, so
 * later anchor lookups by row id see what the app holds; a JsBundle.Err becomes a fail reply on
 * each handle of the call.
 */
final class Feeds {

    /**
     * Page length used by the first page, by each load_more and by the rebuilt comment section
     * after switch_comment or see_all_comments.
     */
    private static final int PAGE = 10;

    /** What the JS side keeps per collection: its query and the rows the app's list now holds. */
    static final class Inst {
        /**
         * id has the form "module#seq" and is the key in insts; module picks the row builder,
         * paging rule and placeholder type.
         */
        final String id, module;
        /**
         * A deep copy of the createInstance options; reload and refresh of modules other than
         * PostModule merge their argument into it, so the merged keys last for every later page.
         */
        final JsonObject query;
        /**
         * The mirror of the app's list, kept in step by send; its order matters because indexOf
         * positions serve as insert anchors and as the start point of load_more.
         */
        final List<JsonObject> rows = new ArrayList<>();
        /**
         * Ids of root comments whose replies are shown under them; show_reply and send_comment add
         * to it, hide_reply removes, reload and refresh clear it.
         */
        final Set<String> openReplies = new HashSet<>();
        /**
         * Only PostModule uses this: the post id taken from the reload or refresh argument, kept
         * when a later call carries no id.
         */
        String post;
        /**
         * latestFirst is flipped by switch_comment and survives reloads; allComments is set by
         * see_all_comments and cleared by each reload or refresh.
         */
        boolean latestFirst, allComments;
        /**
         * Number of reload and refresh calls so far, incremented before the rows are built and
         * passed to Store.sort with the sort key.
         */
        int pages;

        Inst(String id, String module, JsonObject query) {
            this.id = id;
            this.module = module;
            this.query = query;
        }

        /**
         * Reads a query option as a string through Json.str.
         */
        String q(String key) {
            return str(query, key);
        }

        /**
         * Linear scan by the "id" field returning the first match; a null id gives -1 at once, so
         * rows without an id never count as a match.
         */
        int indexOf(String rowId) {
            for (int i = 0; i < rows.size(); i++) {
                if (rowId != null && rowId.equals(str(rows.get(i), "id"))) {
                    return i;
                }
            }
            return -1;
        }
    }

    private final JsBundle js;
    private final Store s;
    /**
     * Live instances by id; destroy removes an entry and any later call on that id fails with
     * 40000.
     */
    private final Map<String, Inst> insts = new HashMap<>();
    /**
     * Counter that only grows; it numbers instance ids, load-more row ids and recommendation ids,
     * so each of these is unique within one Feeds.
     */
    private int seq;

    Feeds(JsBundle js, Store s) {
        this.js = js;
        this.s = s;
    }

    /**
     * The method names that call handles; any other name gives false.
     */
    static boolean isFeedCall(String method) {
        switch (method) {
            case "createInstance":
            case "request":
            case "destroy":
            case "action":
            case "actionPostItem":
            case "follow":
            case "unFollow":
            case "followAll":
                return true;
            default:
                return false;
        }
    }

    /**
     * Argument layout: createInstance takes (options, handle), destroy takes (instance id),
     * request and the action methods take (instance id, verb, item, handles...), and follow,
     * unFollow and followAll take (instance id, item, handle).
     */
    void call(String module, String method, JsonElement[] a) {
        if ("createInstance".equals(method)) {
            // The third instance made, for a module "PostsModule", gets the id "PostsModule#3".
            String id = module + "#" + (++seq);
            // The copy keeps later merges into the query from changing the caller's object;
            // options that are missing or not an object give an empty query.
            JsonObject opts = a[0] != null && a[0].isJsonObject() ? a[0].getAsJsonObject().deepCopy()
                    : new JsonObject();
            insts.put(id, new Inst(id, module, opts));
            // The new instance id is the whole reply.
            js.reply(text(a[1]), Json.el(id));
            return;
        } else if ("destroy".equals(method)) {
            // An unknown id is a no-op; destroy sends no reply.
            insts.remove(text(a[0]));
            return;
        }
        // A missing instance is only reported inside the try below, so the error reaches each
        // handle instead of escaping.
        Inst inst = insts.get(text(a[0]));
        // request and action calls: (instance, verb, item, handles...); follows: (instance, item, handle)
        boolean verbCall = "request".equals(method) || "action".equals(method) || "actionPostItem".equals(method);
        // Follow methods carry no verb, so the method name stands in as the action echoed in error
        // content.
        String action = verbCall ? text(a[1]) : method;
        JsonElement item = a[verbCall ? 2 : 1];
        // An item that is JSON null or not an object reaches the handlers as a null argument.
        JsonObject arg = item != null && item.isJsonObject() ? item.getAsJsonObject() : null;
        List<String> handles = new ArrayList<>();
        // Every argument after the item is a handle; request and follow use the first, while act
        // and comments use the first two as the local and server handle.
        for (int i = verbCall ? 3 : 2; i < a.length; i++) {
            handles.add(text(a[i]));
        }
        try {
            if (inst == null) {
                // An unknown or destroyed instance id fails all the call's handles with code
                // 40000.
                throw new JsBundle.Err(40000, "The list is not ready yet.");
            }
            if ("request".equals(method)) {
                request(inst, action, arg, handles.get(0));
            } else if (verbCall) {
                act(inst, action, arg, handles);
            } else {
                follow(inst, method, arg, handles.get(0));
            }
        } catch (JsBundle.Err e) {
            for (String h : handles) {
                // Every handle of the call gets the same failure, with do_nothing content that
                // names the action and carries no rows, so the app's list is left unchanged.
                js.fail(h, e.code, e.getMessage(), content("do_nothing", action, new ArrayList<>(), null));
            }
        }
    }

    private static String text(JsonElement e) {
        // Null and JSON null give null; any other element goes through getAsString, so a number
        // becomes its decimal text.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---------------------------------------------------------------- replies

    private static JsonObject content(String type, String action, List<JsonObject> data, String position) {
        // The reply payload: edit type, the action that caused it, the rows as an array and, only
        // when non-null, the anchor row id.
        JsonObject c = obj("type", type, "action", action, "data", arr(data));
        if (position != null) {
            c.addProperty("position", position);
        }
        return c;
    }

    /** Replies with a list edit and applies the same edit to the instance's copy of the rows. */
    private void send(Inst inst, String handle, String type, String action, List<JsonObject> data, String position) {
        // The anchor is resolved against the rows before the edit; a null or unknown position
        // gives -1.
        int index = inst.indexOf(position);
        switch (type) {
            case "reset":
                // reset replaces the whole mirror with the data rows.
                inst.rows.clear();
                inst.rows.addAll(data);
                break;
            case "insert":
                // Rows go in right after the anchor, or at the end when the anchor is missing;
                // with rows [a, b, c] and position b (index 1) the data goes in at index 2.
                inst.rows.addAll(index >= 0 ? index + 1 : inst.rows.size(), data);
                break;
            case "delete":
                // Only the anchor row is removed and data is ignored; an unknown anchor leaves the
                // mirror as it was, but the reply is still sent.
                if (index >= 0) {
                    inst.rows.remove(index);
                }
                break;
            case "replace":
                // A replace applies only when the anchor exists and exactly one row comes with it;
                // otherwise the mirror stays as it was.
                if (index >= 0 && data.size() == 1) {
                    inst.rows.set(index, data.get(0));
                }
                break;
            case "delete_data":
                // Each data row is removed by its own id, first match only; ids the mirror lacks
                // are skipped.
                for (JsonObject row : data) {
                    int i = inst.indexOf(str(row, "id"));
                    if (i >= 0) {
                        inst.rows.remove(i);
                    }
                }
                break;
            default:
                // Other types, such as do_nothing, leave the mirror untouched.
                break;
        }
        // The reply goes out after the mirror update, whether or not the mirror changed.
        js.reply(handle, content(type, action, data, position));
    }

    /** A row of a model the app parses with Gson: its model travels as a JSON string. */
    static JsonObject row(JsonObject model) {
        // type and id are lifted to the top level, and the whole model, type and id included, is
        // serialized into one string.
        return obj("type", model.get("type"), "id", model.get("id"), "model", model.toString());
    }

    /** A row the app reads through Dynamic: its model is a plain value or map. */
    static JsonObject simple(int type, String id, Object model) {
        // A null model becomes the empty string; any other value is passed to obj as it is.
        return obj("type", type, "id", id, "model", model == null ? "" : model);
    }

    // ---------------------------------------------------------------- requests

    private void request(Inst inst, String type, JsonObject arg, String h) {
        switch (type) {
            case "reload":
            case "refresh":
                // For PostModule the argument's id selects the post and the previous post stays
                // when there is none; only reload, not refresh, records a view through
                // services.viewed.
                if ("PostModule".equals(inst.module)) {
                    if (arg != null && str(arg, "id") != null) {
                        inst.post = str(arg, "id");
                    }
                    if ("reload".equals(type)) {
                        js.services.viewed(inst.post);
                    }
                } else if (arg != null) {
                    // Other modules merge each argument key into the query, overwriting keys
                    // already there.
                    for (Map.Entry<String, JsonElement> e : arg.entrySet()) {
                        inst.query.add(e.getKey(), e.getValue());
                    }
                }
                // The counter rises before firstPage so that Store.sort sees the new count.
                inst.pages++;
                // A reload starts with every reply list closed and the comment section cut again,
                // while latestFirst is kept.
                inst.openReplies.clear();
                inst.allComments = false;
                send(inst, h, "reset", type, firstPage(inst), null);
                // After the reset, the read time of messages is stored in the settings, only when
                // someone is signed in.
                if ("MessageV2Module".equals(inst.module) && s.me != null) {
                    s.settings.addProperty("messages_read", System.currentTimeMillis());
                }
                return;
            case "count_refresh": {
                // Rows of a freshly built first page that the mirror lacks and whose type has bit
                // 0x1000 set; the load-more row (type 1) and the placeholders (types 4 and 65561)
                // lack that bit. They are sent as do_nothing, so the mirror does not change.
                List<JsonObject> fresh = new ArrayList<>();
                for (JsonObject row : firstPage(inst)) {
                    if (inst.indexOf(str(row, "id")) < 0 && (num(row, "type", 0) & 0x1000) != 0) {
                        fresh.add(row);
                    }
                }
                js.reply(h, content("do_nothing", type, fresh, null));
                return;
            }
            case "load_more":
                loadMore(inst, arg, h);
                return;
            case "delete":
                delete(inst, arg, h);
                return;
            case "selected": {
                // Every country is checked; when several share the id, the last one wins.
                // s.country is set before host builds the row, so the row comes out marked
                // selected.
                JsonObject host = null;
                for (JsonElement c : s.countries) {
                    if (eq(c.getAsJsonObject(), "id", str(arg, "id"))) {
                        s.country = str(arg, "id");
                        host = c.getAsJsonObject();
                    }
                }
                if (host == null) {
                    // An unknown country fails with 40400 and leaves s.country unchanged, since it
                    // is only assigned on a match.
                    throw new JsBundle.Err(40400, "Unknown country.");
                }
                // The replacement row keeps the country id, which is also the anchor, so the
                // mirror stays consistent; the COUNTRY_CHANGE event goes out after the reply.
                send(inst, h, "replace", type, Collections.singletonList(row(host(host))), s.country);
                js.event("COUNTRY_CHANGE", null);
                return;
            }
            case "no_action":
            case "no_more":
            case "related":
            case "recommend_board":
            case "recommend_user": {
                // recommend handles no_action, related and the two recommend_ types in their own
                // cases, while no_more falls to its default and builds the tags block. The block
                // or nothing goes back as do_nothing without touching the mirror.
                JsonObject rec = recommend(type, str(arg, "related_id"));
                js.reply(h, content("do_nothing", type,
                        rec == null ? new ArrayList<>() : Collections.singletonList(row(rec)), null));
                return;
            }
            default:
                // Unknown request types get an empty do_nothing reply.
                js.reply(h, content("do_nothing", type, new ArrayList<>(), null));
        }
    }

    /** First page of the instance's rows, with a load-more row when more follow. */
    private List<JsonObject> firstPage(Inst inst) {
        // The module's whole row list is computed first and then cut to one page.
        List<JsonObject> all = rows(inst);
        int size = pageSize(inst, all);
        // A copy of the sublist, so the rows added next do not write through into all.
        List<JsonObject> page = new ArrayList<>(all.subList(0, Math.min(size, all.size())));
        if (all.isEmpty()) {
            // A placeholder only appears when the module has no rows at all, and an empty type of
            // 0 means no placeholder.
            int empty = emptyType(inst);
            if (empty != 0) {
                page.add(simple(empty, "empty:" + inst.id, ""));
            }
        }
        // The load-more row is added when the module pages and rows are left over, or for
        // PostModule whenever there is any row. With 23 posts and PAGE 10 the page is 10 posts
        // plus the more row; seq makes each more row's id unique, and its model asks for page 2.
        if (pages(inst) && (all.size() > size || "PostModule".equals(inst.module) && !all.isEmpty())) {
            page.add(simple(1, "more:" + inst.id + ":" + (++seq), obj("page", 2)));
        }
        return page;
    }

    private int pageSize(Inst inst, List<JsonObject> all) {
        // The post screen ends its first page PAGE rows after the row of type 135235 ("add:" in
        // postDetail), so the post body, info rows and first ten comment rows arrive together;
        // with that row at index 7 the size is 18.
        if ("PostModule".equals(inst.module)) {
            for (int i = 0; i < all.size(); i++) {
                if (num(all.get(i), "type", 0) == 135235) {
                    return i + 1 + PAGE;
                }
            }
        }
        // Modules that don't page get the whole list, since Integer.MAX_VALUE exceeds any row
        // count.
        return pages(inst) ? PAGE : Integer.MAX_VALUE;
    }

    /** Whether the screen registers the load-more row (type 1). */
    private static boolean pages(Inst inst) {
        // The listed modules show their whole list and never get a load-more row;
        // SearchTagResultModule pages only without a query_type, and SearchTabModule pages except
        // in the search_board_with_fake picker.
        switch (inst.module) {
            case "SearchBoardModule":
            case "SettingCountryModule":
            case "HistoriesModule":
            case "DownloadsModule":
            case "UserPermissionsModule":
            case "NativePushModule":
            case "BoardInfoModule":
            case "NaviModule":
            case "BoardModule":
                return false;
            case "SearchTagResultModule":
                return inst.q("query_type") == null;
            case "SearchTabModule":
                return !"search_board_with_fake".equals(inst.q("query_type"));
            default:
                return true;
        }
    }

    private int emptyType(Inst inst) {
        // own is true when the query names no user or names the signed-in user, which includes a
        // query without query_arg while signed out.
        boolean own = inst.q("query_arg") == null || inst.q("query_arg").equals(s.me);
        // Returns the type of the placeholder row firstPage adds to an empty list, and 0 for none;
        // the branches choose between 65561 and 4 from the sign-in state, query_type and own.
        switch (inst.module) {
            case "PostsModule":
                return "fav".equals(inst.q("query_type")) && s.me == null ? 65561 : 4;
            case "MessageV2Module":
                return s.me == null ? 65561 : 4;
            case "PostModule":
                return 0;
            case "UserCommentsModule":
                return own ? 65561 : 4;
            case "PeopleModule":
                return own && ("following".equals(inst.q("query_type")) || "follower".equals(inst.q("query_type")))
                        ? 65561 : 4;
            case "SearchBoardModule":
            case "UserPermissionsModule":
            case "NativePushModule":
            case "NaviModule":
            case "BoardModule":
            case "BoardInfoModule":
            case "SearchTagResultModule":
            case "AllBoardsModule":
                return 0;
            case "SearchTabModule":
                return "search_board_with_fake".equals(inst.q("query_type")) ? 0 : 4;
            default:
                return 4;
        }
    }

    private void loadMore(Inst inst, JsonObject arg, String h) {
        // The argument's id is the id of the load-more row the app tapped; when the mirror lacks
        // it the call fails with 40000.
        String more = str(arg, "id");
        int at = inst.indexOf(more);
        if (at < 0) {
            throw new JsBundle.Err(40000, "Nothing to load.");
        }
        List<JsonObject> all = rows(inst);
        int start = 0;
        // Walking back from the row before the more row, the first mirrored row that is still in
        // the freshly built list fixes the start as the index just after it; if none is found, the
        // start stays 0. With the mirror [p1..p10, more] and the list [p1..p25], the start is 10.
        for (int i = at - 1; i >= 0 && start == 0; i--) {
            for (int j = 0; j < all.size(); j++) {
                if (eq(all.get(j), "id", str(inst.rows.get(i), "id"))) {
                    start = j + 1;
                    break;
                }
            }
        }
        List<JsonObject> page = new ArrayList<>();
        // Up to PAGE rows from the start that the mirror does not already hold, so rows shifted by
        // newer inserts are not sent twice.
        for (int j = start; j < all.size() && page.size() < PAGE; j++) {
            if (inst.indexOf(str(all.get(j), "id")) < 0) {
                page.add(all.get(j));
            }
        }
        if (page.isEmpty()) {
            // Nothing new left: the load-more row itself is deleted.
            send(inst, h, "delete", "load_more", page, more);
        } else {
            // The page goes in after the row before the more row, which leaves the more row last,
            // so repeated taps page on until the delete branch removes it; with the more row first
            // (at 0) the page is appended at the end.
            send(inst, h, "insert", "load_more", page, at > 0 ? str(inst.rows.get(at - 1), "id") : null);
        }
    }

    private void delete(Inst inst, JsonObject arg, String h) {
        String id = str(arg, "id");
        switch (inst.module) {
            case "PostModule":
                // Deleting on the post screen removes the post through the services and answers
                // do_nothing, leaving the mirror as it is.
                js.services.deletePost(id);
                js.reply(h, content("do_nothing", "delete", new ArrayList<>(), null));
                return;
            case "HistoriesModule":
                // Every history entry of the signed-in user for this post is removed.
                s.history.removeIf(o -> eq(o, "user", s.me) && eq(o, "post", id));
                // With deletePost set and the row mirrored, a delete edit goes to the app;
                // otherwise the row leaves only the mirror and the app gets do_nothing.
                if (bool(arg, "deletePost") && inst.indexOf(id) >= 0) {
                    send(inst, h, "delete", "delete", new ArrayList<>(), id);
                } else {
                    inst.rows.removeIf(r -> eq(r, "id", id));
                    js.reply(h, content("do_nothing", "delete", new ArrayList<>(), null));
                }
                return;
            case "DownloadsModule":
                // Download entries with this id leave the store, then the shared delete reply
                // below runs.
                s.downloads.removeIf(o -> eq(o, "id", id));
                break;
            default:
                break;
        }
        // Other modules change no store data; the row is deleted when mirrored, else the reply is
        // do_nothing.
        if (inst.indexOf(id) >= 0) {
            send(inst, h, "delete", "delete", new ArrayList<>(), id);
        } else {
            js.reply(h, content("do_nothing", "delete", new ArrayList<>(), null));
        }
    }

    // ---------------------------------------------------------------- rows per module

    private List<JsonObject> rows(Inst inst) {
        List<JsonObject> out = new ArrayList<>();
        String arg = inst.q("query_arg"), type = inst.q("query_type");
        // The query's user when query_arg names a known user, otherwise the signed-in user, which
        // may be null.
        String user = arg == null || !s.users.containsKey(arg) ? s.me : arg;
        switch (inst.module) {
            case "PostsModule":
                return posts(inst);
            case "PostModule":
                return postDetail(inst);
            case "BoardInfoModule":
                return boardInfo(arg);
            case "AllBoardsModule":
                // A create_board row comes first, then every board by follower count, built with
                // the third Store.board argument set to true.
                out.add(simple(65564, "create_board", ""));
                for (String b : byPopularity(s.boards.keySet(), "board")) {
                    out.add(row(s.board(b, 69640, true)));
                }
                return out;
            case "FetchFollowingBoardModule":
            case "FetchFollowingTagModule": {
                // Tags are listed by the tag module, and also by the board module whenever its
                // query has a query_type key, whatever its value.
                boolean tagList = "FetchFollowingTagModule".equals(inst.module) || inst.query.has("query_type");
                // With no user the list is empty; ids that Store can't build into a model are
                // skipped below.
                for (String id : user == null ? new ArrayList<String>() : s.followed(user, tagList ? "tag" : "board")) {
                    JsonObject m = tagList ? s.tag(id, 69639) : s.board(id, 69640, false);
                    if (m != null) {
                        out.add(row(m));
                    }
                }
                return out;
            }
            case "PeopleModule":
                return people(inst, user);
            case "SearchBoardModule":
                return exploreHome();
            case "SearchTabModule":
                return searchTab(type, arg);
            case "SearchTagResultModule":
                return tagSearch(inst);
            case "HistoriesModule": {
                List<JsonObject> seen = new ArrayList<>();
                for (JsonObject h : s.history) {
                    // Only the latest entry per post is kept, by dropping an earlier one before
                    // appending, and posts no longer in the store are skipped. With post A seen at
                    // t1 and t3 and B at t2, the sorted result is A (t3), B (t2).
                    if (eq(h, "user", s.me) && s.posts.containsKey(str(h, "post"))) {
                        seen.removeIf(o -> eq(o, "post", str(h, "post")));
                        seen.add(h);
                    }
                }
                seen.sort(Comparator.comparingLong(o -> -s.time(o)));
                for (JsonObject h : seen) {
                    JsonObject p = s.posts.get(str(h, "post"));
                    out.add(row(s.post(str(p, "id"), Store.postType(p, null), "history")));
                }
                return out;
            }
            case "MessageV2Module":
                return messages(arg);
            case "NativePushModule":
                // The push screen shows at most three most-viral posts the viewer hasn't opened,
                // in the style "big".
                for (JsonObject p : missed(3)) {
                    out.add(row(s.post(str(p, "id"), Store.postType(p, "big"), "PUSH")));
                }
                return out;
            case "SearchModule":
                return explore();
            case "EmotionMetaModule":
                for (JsonElement e : s.emotions) {
                    JsonObject m = e.getAsJsonObject();
                    out.add(row(obj("type", 135233, "id", str(m, "id"), "name", str(m, "name"),
                            "thumbnail", Store.photo(str(m, "id") + "-thumb", str(m, "thumbnail"), 120, 120))));
                }
                return out;
            case "EmotionsModule":
                for (JsonElement e : s.emotions) {
                    // Lists the gifs of the emotion whose id equals the query's content option.
                    if (eq(e.getAsJsonObject(), "id", inst.q("content"))) {
                        for (JsonElement g : list(e.getAsJsonObject(), "gifs")) {
                            out.add(row(emotion(g.getAsJsonObject())));
                        }
                    }
                }
                return out;
            case "DownloadsModule": {
                // Sorted as a copy, so the order of s.downloads is kept.
                List<JsonObject> list = new ArrayList<>(s.downloads);
                list.sort(Comparator.comparingLong(o -> -s.time(o)));
                for (JsonObject d : list) {
                    out.add(row(js.services.downloadStatus(d)));
                }
                return out;
            }
            case "SettingCountryModule":
                for (JsonElement e : s.countries) {
                    out.add(row(host(e.getAsJsonObject())));
                }
                return out;
            case "UserCommentsModule": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : s.comments.values()) {
                    // Comments written by the chosen user, newest first; each row carries the
                    // thumbnail of its post through postSimple.
                    if (user != null && eq(c, "author", user)) {
                        list.add(c);
                    }
                }
                list.sort(Comparator.comparingLong(o -> -s.time(o)));
                for (JsonObject c : list) {
                    out.add(row(obj("type", 69644, "id", str(c, "id"), "post_id", str(c, "post"),
                            "thumbnail", str(s.postSimple(str(c, "post")), "thumbnail"),
                            "content", str(c, "content"), "create_time", s.time(c), "points", s.point("comment", c))));
                }
                return out;
            }
            case "UserPermissionsModule":
                return js.services.permissions();
            default:
                return out;
        }
    }

    private JsonObject host(JsonObject country) {
        // selected is true only for the country equal to s.country.
        return obj("type", 69670, "id", str(country, "id"), "name", str(country, "name"),
                "selected", eq(country, "id", s.country));
    }

    private List<String> byPopularity(Iterable<String> ids, String kind) {
        // The ids are copied and sorted by follower count, highest first; List.sort is stable, so
        // ties keep the order the ids came in.
        List<String> out = new ArrayList<>();
        for (String id : ids) {
            out.add(id);
        }
        out.sort(Comparator.comparingInt(id -> -s.followers(kind, id).size()));
        return out;
    }

    private List<JsonObject> posts(Inst inst) {
        String type = inst.q("query_type"), arg = inst.q("query_arg"), sort = inst.q("query_sort");
        String style = inst.q("query_style");
        boolean home = "feed".equals(type) || "home_feed".equals(type);
        // The home feeds take their style from settings, "small" giving null and anything else
        // "big"; custom and user_submitted lists keep "big" only when the query asks for it.
        if (home) {
            style = "small".equals(Json.str(s.settings, "card_style")) ? null : "big";
        } else if ("custom".equals(type) || "user_submitted".equals(type)) {
            style = "big".equals(style) ? "big" : null;
        }
        String user = arg == null || !s.users.containsKey(arg) ? s.me : arg;
        // The cut-off for the query_time window; older posts are dropped after selection.
        long since = System.currentTimeMillis() - Store.window(inst.q("query_time"));
        List<JsonObject> list;
        List<JsonObject> out = new ArrayList<>();
        switch (type == null ? "" : type) {
            case "feed":
                // All posts, or only the most-viral ones when the argument is "most_viral".
                list = s.postsWhere(p -> !"most_viral".equals(arg) || bool(p, "most_viral"));
                break;
            case "home_feed":
                // Posts by followed users, boards or tags; the list is empty when signed out.
                list = s.postsWhere(p -> s.me != null && (s.follows(s.me, "user", str(p, "author"))
                        || s.follows(s.me, "board", str(p, "board")) || followsTagOf(p)));
                // With nothing followed, two build_feed rows head the list and all posts follow by
                // popularity; posts later sees that first row and skips the suggestion block.
                if (list.isEmpty()) {
                    out.add(simple(81956, "build_feed", ""));
                    out.add(simple(81957, "build_feed_space", ""));
                    list = s.postsWhere(p -> true);
                    sort = "popularity";
                }
                break;
            case "board":
            case "most_voted":
            case "controversial":
            case "no_vote":
            case "board_most_viral":
            case "board_moderator_pick_post":
                // The board variants narrow the board's posts: controversial needs likes and
                // dislikes both above zero, and no_vote needs both at zero.
                list = s.postsWhere(p -> eq(p, "board", arg)
                        && (!"board_most_viral".equals(type) || bool(p, "most_viral"))
                        && (!"board_moderator_pick_post".equals(type) || bool(p, "moderator_pick"))
                        && (!"controversial".equals(type) || s.likes("post", p) > 0 && s.dislikes("post", p) > 0)
                        && (!"no_vote".equals(type) || s.likes("post", p) + s.dislikes("post", p) == 0));
                if ("most_voted".equals(type)) {
                    sort = "popularity";
                } else if ("controversial".equals(type)) {
                    // Ranked by the smaller of likes and dislikes, highest first, so 5 likes and 3
                    // dislikes (3) comes before 10 and 1 (1); "kept" stops Store.sort from
                    // reordering.
                    list.sort(Comparator.comparingInt(p -> -Math.min(s.likes("post", p), s.dislikes("post", p))));
                    sort = "kept";
                }
                break;
            case "user":
            case "most_viral":
                list = s.postsWhere(p -> user != null && eq(p, "author", user)
                        && (!"most_viral".equals(type) || bool(p, "most_viral")));
                break;
            case "fav":
                list = new ArrayList<>();
                // A copy of favs sorted newest first, keeping the signed-in user's favorites of
                // posts that still exist; their order is kept as it is.
                List<JsonObject> favs = new ArrayList<>(s.favs);
                favs.sort(Comparator.comparingLong(o -> -s.time(o)));
                for (JsonObject f : favs) {
                    if (s.me != null && eq(f, "user", s.me) && s.posts.containsKey(str(f, "post"))) {
                        list.add(s.posts.get(str(f, "post")));
                    }
                }
                sort = "kept";
                break;
            case "search":
                // The search text is recorded before the posts are matched.
                js.services.searched(arg);
                list = s.postsWhere(p -> s.matches(p, arg));
                break;
            case "tag":
                // The argument may be a tag id or a tag name, the latter matched ignoring case
                // through tagByName.
                list = s.postsWhere(p -> contains(list(p, "tags"), arg) || contains(list(p, "tags"), tagByName(arg)));
                break;
            default:
                // The custom type reads its path from query_arg; any other type is itself used as
                // the path.
                list = custom("custom".equals(type) ? arg : type);
                break;
        }
        // The time window applies to every branch, after selection and before sorting.
        list.removeIf(p -> s.time(p) < since);
        if (!"kept".equals(sort)) {
            s.sort(list, sort, inst.pages);
        }
        String label = null;
        // Day labels only appear for a board sorted newest in a style other than big or list; a
        // label row, with an id such as "day:Today", precedes the first post of each day.
        boolean days = "board".equals(type) && "newest".equals(sort) && !"big".equals(style) && !"list".equals(style);
        for (JsonObject p : list) {
            if (days) {
                String day = day(s.time(p));
                if (!day.equals(label)) {
                    out.add(simple(2, "day:" + day, day));
                    label = day;
                }
            }
            out.add(row(s.post(str(p, "id"), Store.postType(p, style), type)));
        }
        // ext_blob is a comma-separated list of ids whose rows move to the top in that order, each
        // moved once and unknown ids ignored; "p3, p1" turns [p1, p2, p3] into [p3, p1, p2].
        String blob = inst.q("ext_blob");
        if (blob != null) {
            List<JsonObject> first = new ArrayList<>();
            for (String id : blob.split(",")) {
                for (JsonObject r : out) {
                    if (eq(r, "id", id.trim()) && !first.contains(r)) {
                        first.add(r);
                    }
                }
            }
            out.removeAll(first);
            out.addAll(0, first);
        }
        // An unread announcement row goes above everything, ext_blob rows included, for a board
        // sorted by popularity; announcement_read defaults to -1, so a version of 0 still counts
        // as unread.
        JsonObject b = s.boards.get(arg);
        if ("board".equals(type) && "popularity".equals(sort) && b != null && str(b, "announcement") != null
                && num(b, "announcement_version", 0) > num(b, "announcement_read", -1)) {
            out.add(0, row(obj("type", 69666, "id", "announcement:" + arg, "announcement", str(b, "announcement"),
                    "announcement_version", num(b, "announcement_version", 0))));
        }
        // The feed gets the home cards, and the home feed, unless it is showing the build_feed
        // rows, gets a suggestion block of type 69667 at index 3 or at the end.
        if ("feed".equals(type) && !out.isEmpty()) {
            homeCards(out);
        } else if ("home_feed".equals(type) && !out.isEmpty() && num(out.get(0), "type", 0) != 81956) {
            JsonObject rec = recommend("no_action", null);
            if (rec != null) {
                rec.addProperty("type", 69667);
                out.add(Math.min(3, out.size()), row(rec));
            }
        }
        return out;
    }

    /** Home posts: the feed guide on top, the rate-us card and a "you may have missed" block within. */
    private void homeCards(List<JsonObject> out) {
        // The feed guide goes on top only when someone is signed in.
        if (s.me != null) {
            out.add(0, row(obj("type", 8, "id", "guide:feed", "title", "See the posts of whom you follow",
                    "sub_data_type", "post", "list_sub_path", "feed", "jump_target", "feed", "show_more", true)));
        }
        if (!bool(s.settings, "gp_hidden")) {
            // The index is taken after the guide is inserted, so with the guide the card sits
            // below it and two posts; hide_gp stops the card for good by setting gp_hidden.
            out.add(Math.min(3, out.size()), simple(69665, "gp_card", ""));
        }
        List<JsonObject> missed = missed(5);
        // Missed posts already among the first PAGE rows are left out of the block.
        missed.removeIf(p -> {
            for (JsonObject r : out.subList(0, Math.min(PAGE, out.size()))) {
                if (eq(r, "id", str(p, "id"))) {
                    return true;
                }
            }
            return false;
        });
        // The block needs at least two posts; its last item is the link model that opens the whole
        // missed list.
        if (missed.size() >= 2) {
            JsonObject sub = subType("missed", "You may have missed", "post", "missed", "list");
            JsonArray items = new JsonArray();
            for (JsonObject p : missed) {
                items.add(entry(s.post(str(p, "id"), Store.postType(p, null), "missed")));
            }
            items.add(entry(sub));
            // The block goes at index 6, or at the end of a shorter list.
            out.add(Math.min(6, out.size()), row(obj("type", 81961, "id", "missed", "title", "You may have missed",
                    "sub_data_type", sub, "items", items)));
        }
    }

    /** Most viral posts the viewer has not opened, newest first. */
    private List<JsonObject> missed(int max) {
        // Most-viral posts without a history entry of the signed-in user, newest first, cut to
        // max.
        List<JsonObject> list = s.postsWhere(p -> bool(p, "most_viral")
                && Store.find(s.history, h -> eq(h, "user", s.me) && eq(h, "post", str(p, "id"))) == null);
        s.sort(list, "newest", 0);
        return new ArrayList<>(list.subList(0, Math.min(max, list.size())));
    }

    private boolean followsTagOf(JsonObject p) {
        for (JsonElement t : list(p, "tags")) {
            if (s.follows(s.me, "tag", t.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private String tagByName(String name) {
        // The first tag whose name equals the given one ignoring case, in the map's iteration
        // order; null when none matches.
        for (JsonObject t : s.tags.values()) {
            if (str(t, "name") != null && str(t, "name").equalsIgnoreCase(name)) {
                return str(t, "id");
            }
        }
        return null;
    }

    /** The posts behind a list path of a recommendation ("related:id", "board:id", "user:id", ...). */
    private List<JsonObject> custom(String path) {
        // A path is split at its first colon, so "board:b1" gives kind board and id b1, "missed"
        // gives kind missed and a null id, and a null path gives kind "".
        String kind = path == null ? "" : path.contains(":") ? path.substring(0, path.indexOf(':')) : path;
        String id = path != null && path.contains(":") ? path.substring(path.indexOf(':') + 1) : null;
        switch (kind) {
            case "related":
                return related(id);
            case "board":
                return s.postsWhere(p -> eq(p, "board", id));
            case "user":
                return s.postsWhere(p -> eq(p, "author", id));
            case "tag":
                return s.postsWhere(p -> contains(list(p, "tags"), id));
            case "missed":
                // The missed list with no size limit.
                return missed(Integer.MAX_VALUE);
            case "most_viral":
                return s.postsWhere(p -> bool(p, "most_viral"));
            case "staff_picks":
                return s.postsWhere(p -> bool(p, "staff_pick"));
            default:
                // Unknown and empty kinds give every post.
                return s.postsWhere(p -> true);
        }
    }

    private List<JsonObject> related(String postId) {
        JsonObject post = s.posts.get(postId);
        // Other posts in the same non-null board or sharing at least one tag, by popularity; an
        // unknown post id gives an empty list, since the test needs the post.
        List<JsonObject> list = s.postsWhere(p -> post != null && !p.equals(post)
                && (str(p, "board") != null && eq(p, "board", str(post, "board")) || sharesTag(p, post)));
        s.sort(list, "popularity", 0);
        return list;
    }

    private static boolean sharesTag(JsonObject a, JsonObject b) {
        // True when any tag of a is among b's tags.
        for (JsonElement t : list(a, "tags")) {
            if (contains(list(b, "tags"), t.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static String day(long time) {
        // "Today" and "Yesterday" follow the device's calendar day in the default time zone; older
        // days are formatted as "MMM d, yyyy" with US month names.
        Calendar c = Calendar.getInstance();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
        c.add(Calendar.DATE, -1);
        String yesterday = new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
        String d = new SimpleDateFormat("yyyyMMdd", Locale.US).format(time);
        return d.equals(today) ? "Today" : d.equals(yesterday) ? "Yesterday"
                : new SimpleDateFormat("MMM d, yyyy", Locale.US).format(time);
    }

    // ---------------------------------------------------------------- recommendations

    private static JsonObject subType(String id, String title, String kind, String path, String target) {
        // A link model of type 8: its title, the kind of data it lists, the list path it opens and
        // the jump target; show_more starts true.
        return obj("type", 8, "id", id, "title", title, "sub_data_type", kind, "list_sub_path", path,
                "jump_target", target, "show_more", true);
    }

    /** An element of Recommend.items: {type, id, model} with the model as an object. */
    private static JsonObject entry(JsonObject model) {
        // Unlike row, the model stays a JSON object instead of a string.
        return obj("type", model.get("type"), "id", model.get("id"), "model", model);
    }

    /** One recommendation block (81955) for a recommend request, or null when it would be empty. */
    private JsonObject recommend(String type, String relatedId) {
        JsonArray items = new JsonArray();
        // seq makes each block's id unique, even for two blocks of the same type.
        JsonObject rec = obj("type", 81955, "id", "rec:" + type + ":" + (++seq));
        String title;
        JsonObject sub;
        switch (type) {
            case "related": {
                // Related posts of the given post, titled "More like" and the post's name; "more"
                // opens the "related:id" list.
                JsonObject post = s.posts.get(relatedId);
                for (JsonObject p : related(relatedId)) {
                    items.add(entry(s.post(str(p, "id"), Store.postType(p, null), "related")));
                }
                title = "More like " + str(post, "name");
                sub = subType("related", title, "post", "related:" + relatedId, "list");
                break;
            }
            case "recommend_board":
            case "recommend_user": {
                boolean board = "recommend_board".equals(type);
                // Board blocks start with a board description item until board_desc_read is set.
                if (board && !bool(s.settings, "board_desc_read")) {
                    items.add(entry(obj("type", 81959, "id", "board_desc:" + relatedId)));
                }
                List<JsonObject> list = s.postsWhere(p -> eq(p, board ? "board" : "author", relatedId));
                s.sort(list, "popularity", 0);
                for (JsonObject p : list) {
                    items.add(entry(s.post(str(p, "id"), Store.postType(p, null), type)));
                }
                JsonObject from = board ? s.board(relatedId, 81964, false) : s.user(relatedId, 81962);
                // When the board or user can't be built the whole block is null, even if posts
                // were collected.
                if (from == null) {
                    return null;
                }
                rec.add("posts_from", from);
                title = str(from, "name");
                sub = subType(type, title, "post", (board ? "board:" : "user:") + relatedId, "list");
                break;
            }
            case "no_action":
                // Users by points, leaving out the viewer and anyone the viewer follows, then
                // boards the viewer doesn't follow by popularity.
                for (String u : byPoints()) {
                    if (!u.equals(s.me) && (s.me == null || !s.follows(s.me, "user", u))) {
                        items.add(entry(s.user(u, 69642)));
                    }
                }
                for (String b : byPopularity(s.boards.keySet(), "board")) {
                    if (s.me == null || !s.follows(s.me, "board", b)) {
                        items.add(entry(s.board(b, 69640, false)));
                    }
                }
                title = "Suggested for you";
                sub = subType("people", title, "user", "people", "list");
                break;
            default:
                // The default, also used for no_more and recommend_tag, starts with a tag
                // description item until tag_desc_read is set, then lists unfollowed tags by
                // popularity; its link doesn't show "more".
                if (!bool(s.settings, "tag_desc_read")) {
                    items.add(entry(obj("type", 81960, "id", "tag_desc")));
                }
                for (String t : byPopularity(s.tags.keySet(), "tag")) {
                    if (s.me == null || !s.follows(s.me, "tag", t)) {
                        items.add(entry(s.tag(t, 69639)));
                    }
                }
                title = "Tags to follow";
                sub = subType("tags", title, "tag", "most_viral", "list");
                sub.addProperty("show_more", false);
                break;
        }
        int real = 0;
        // Only items whose type has bit 0x1000 set count; the description items (types 81959 and
        // 81960) lack it, so a block holding only one of them is dropped as null.
        for (JsonElement i : items) {
            real += (num(i.getAsJsonObject(), "type", 0) & 0x1000) != 0 ? 1 : 0;
        }
        if (real == 0) {
            return null;
        }
        rec.addProperty("title", title);
        rec.add("sub_data_type", sub);
        rec.add("items", items);
        return rec;
    }

    private List<String> byPoints() {
        // Every user id, ordered by userPoints from high to low.
        List<String> out = new ArrayList<>(s.users.keySet());
        out.sort(Comparator.comparingInt(u -> -s.userPoints(u)));
        return out;
    }

    // ---------------------------------------------------------------- single screens

    private List<JsonObject> postDetail(Inst inst) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject p = s.posts.get(inst.post);
        // An unknown post gives no rows, and since PostModule's empty type is 0 the first page is
        // empty.
        if (p == null) {
            return out;
        }
        String pid = inst.post;
        // Each item row is followed by a description row when its desc is non-empty.
        for (JsonElement e : list(p, "items")) {
            JsonObject item = e.getAsJsonObject();
            out.add(row(s.postItem(p, item)));
            if (str(item, "desc") != null && !str(item, "desc").isEmpty()) {
                out.add(simple(2, "desc:" + str(item, "id"), str(item, "desc")));
            }
        }
        out.add(row(s.countInfo(pid)));
        out.add(row(s.group(pid)));
        JsonObject rec = recommend("related", pid);
        if (rec != null) {
            out.add(row(rec));
        }
        // The "add:" row (type 135235) ends the post body: pageSize counts the first page from it,
        // and comment inserts use it as their anchor.
        out.add(simple(131105, "switch:" + pid, ""));
        out.add(simple(135235, "add:" + pid, ""));
        out.addAll(commentRows(inst));
        return out;
    }

    /** The comment section: best (sticky, then points) or latest first, open replies under their comment. */
    private List<JsonObject> commentRows(Inst inst) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> roots = new ArrayList<>();
        // Roots are comments without a parent; commentsOf also returns replies, as the filter
        // shows.
        for (JsonObject c : s.commentsOf(inst.post)) {
            if (str(c, "parent") == null) {
                roots.add(c);
            }
        }
        if (roots.isEmpty()) {
            // The type 4 placeholder that add_comment removes from the mirror when the first
            // comment appears.
            out.add(simple(4, "empty:" + inst.post, ""));
            return out;
        }
        if (inst.latestFirst) {
            // Latest first sorts by time; best puts sticky comments first, then more points, then
            // newer.
            roots.sort(Comparator.comparingLong(c -> -s.time(c)));
        } else {
            roots.sort(Comparator.comparingInt((JsonObject c) -> bool(c, "sticky") ? 0 : 1)
                    .thenComparingInt(c -> -s.point("comment", c)).thenComparingLong(c -> -s.time(c)));
        }
        // The best order shows only three roots unless all comments were asked for; then an "all"
        // row carries the total, replies included, so 5 roots with 2 replies show 3 roots and
        // total_num 7.
        boolean cut = !inst.latestFirst && !inst.allComments && roots.size() > 3;
        for (JsonObject c : cut ? roots.subList(0, 3) : roots) {
            // An open root is built with its open flag and followed by all of its replies.
            boolean open = inst.openReplies.contains(str(c, "id"));
            out.add(row(s.comment(str(c, "id"), open)));
            if (open) {
                for (JsonObject r : s.repliesOf(str(c, "id"))) {
                    out.add(row(s.comment(str(r, "id"), false)));
                }
            }
        }
        if (cut) {
            out.add(simple(131108, "all:" + inst.post, obj("total_num", s.commentsOf(inst.post).size())));
        }
        return out;
    }

    private List<JsonObject> boardInfo(String boardId) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject b = s.boards.get(boardId);
        // An unknown board gives no rows.
        if (b == null) {
            return out;
        }
        JsonObject model = s.board(boardId, 69640, false);
        int perm = s.boardPermission(boardId);
        out.add(simple(2, "label:about", "About"));
        out.add(simple(3, "stats:" + boardId, num(model, "post_num", 0) + " posts, "
                + num(model, "follow_num", 0) + " followers"));
        // Each entry names the row label, the board field shown and the permission bit that lets
        // an empty field be created; with an empty desc and perm 4 a "rule_create" row appears.
        String[][] labels = {{"notice", "announcement", "1024"}, {"rule", "desc", "4"}};
        for (String[] l : labels) {
            boolean has = str(b, l[1]) != null && !str(b, l[1]).isEmpty();
            if (has || (perm & Integer.parseInt(l[2])) != 0) {
                out.add(row(obj("type", 7, "id", l[0] + ":" + boardId, "label", l[0],
                        "content_type", l[0] + (has ? "_description" : "_create"), "content", str(b, l[1]),
                        "permission", perm)));
            }
        }
        // Moderators and vice moderators are listed in that order, with role 1 or 2 and the row
        // type chosen by the array they come from; users Store can't build are skipped.
        JsonArray masters = list(b, "moderators"), slaves = list(b, "vice_moderators");
        if (masters.size() + slaves.size() > 0) {
            out.add(simple(2, "label:moderators", "Moderators"));
        }
        for (JsonArray group : new JsonArray[]{masters, slaves}) {
            for (JsonElement u : group) {
                JsonObject m = s.user(u.getAsString(), group == masters ? 69655 : 69656);
                if (m != null) {
                    m.addProperty("role", group == masters ? 1 : 2);
                    out.add(row(m));
                }
            }
        }
        // With no moderators a no_moderator row follows; otherwise a viewer with no permission
        // bits sees a be_moderator row.
        if (masters.size() == 0) {
            out.add(simple(65565, "no_moderator:" + boardId, ""));
        } else if (perm == 0) {
            out.add(simple(65566, "be_moderator:" + boardId, ""));
        }
        return out;
    }

    private List<JsonObject> people(Inst inst, String user) {
        List<JsonObject> out = new ArrayList<>();
        String type = inst.q("query_type"), arg = inst.q("query_arg");
        List<String> ids = new ArrayList<>();
        switch (type == null ? "" : type) {
            case "board_follower":
                // Followers of the board named by query_arg, whatever user was chosen.
                ids = s.followers("board", arg);
                break;
            case "following":
                ids = user == null ? ids : s.followed(user, "user");
                break;
            case "follower":
                ids = user == null ? ids : s.followers("user", user);
                break;
            case "user_by_facebook":
                for (JsonObject u : s.users.values()) {
                    if (bool(u, "facebook_friend") && !eq(u, "id", s.me)) {
                        ids.add(str(u, "id"));
                    }
                }
                if (!ids.isEmpty()) {
                    // A total row giving the number of friends is placed before the users.
                    out.add(simple(5, "facebook_total", ids.size()));
                }
                break;
            case "user_by_board": {
                // The window comes from the argument, with "total" meaning "all"; each author's
                // post points inside it are summed.
                long since = System.currentTimeMillis() - Store.window("total".equals(arg) ? "all" : arg);
                out.add(simple(2, "rank:" + arg, arg));
                Map<String, Integer> delta = new HashMap<>();
                for (JsonObject p : s.posts.values()) {
                    if (s.time(p) >= since) {
                        delta.merge(str(p, "author"), s.point("post", p), Integer::sum);
                    }
                }
                List<String> ranked = new ArrayList<>(delta.keySet());
                // Authors are ranked by summed points, so u1 with posts worth 3 and 2 (5) ranks
                // first ahead of u2 with 4. Users that can't be built are skipped without using up
                // a rank, and the early return keeps these rows out of the shared loop below.
                ranked.sort(Comparator.comparingInt(u -> -delta.get(u)));
                int rank = 0;
                for (String u : ranked) {
                    JsonObject m = s.user(u, 65568);
                    if (m != null) {
                        m.addProperty("rank", ++rank);
                        m.addProperty("delta_point", delta.get(u));
                        m.addProperty("rankType", arg);
                        out.add(row(m));
                    }
                }
                return out;
            }
            default:
                // Other types, user_by_suggested among them, list users by points, leaving out the
                // viewer and those the viewer follows.
                for (String u : byPoints()) {
                    if (!u.equals(s.me) && (s.me == null || !s.follows(s.me, "user", u))) {
                        ids.add(u);
                    }
                }
                break;
        }
        for (String id : ids) {
            JsonObject m = s.user(id, 69642);
            if (m != null) {
                if ("user_by_suggested".equals(type)) {
                    // Only user_by_suggested rows carry a reason.
                    m.addProperty("reason", reason(id));
                }
                out.add(row(m));
            }
        }
        return out;
    }

    /** Why a user is suggested: a board they moderate, else the board they post in most. */
    private String reason(String user) {
        // The first board in map order that the user moderates with role 1, else the board of the
        // first of their posts whose board exists, else their points.
        for (JsonObject b : s.boards.values()) {
            if (s.boardRole(user, str(b, "id")) == 1) {
                return "Moderator of " + str(b, "name");
            }
        }
        for (JsonObject p : s.posts.values()) {
            if (eq(p, "author", user) && s.boards.containsKey(str(p, "board"))) {
                return "Posts in " + str(s.boards.get(str(p, "board")), "name");
            }
        }
        return s.userPoints(user) + " points";
    }

    private List<JsonObject> exploreHome() {
        List<JsonObject> out = new ArrayList<>();
        List<String> words = new ArrayList<>();
        // Scanning from the end gives the viewer's five latest distinct search texts, newest
        // first.
        for (int i = s.searches.size() - 1; i >= 0 && words.size() < 5; i--) {
            String w = str(s.searches.get(i), "text");
            if (java.util.Objects.equals(str(s.searches.get(i), "user"), s.me) && !words.contains(w)) {
                words.add(w);
            }
        }
        // Popular tag names fill the word list up to eight, skipping names already there.
        for (String t : byPopularity(s.tags.keySet(), "tag")) {
            if (words.size() < 8 && !words.contains(str(s.tags.get(t), "name"))) {
                words.add(str(s.tags.get(t), "name"));
            }
        }
        if (!words.isEmpty()) {
            JsonArray items = new JsonArray();
            for (String w : words) {
                items.add(obj("type", 3, "id", "suggest:" + w, "model", w));
            }
            out.add(row(obj("type", 266241, "id", "suggestions", "items", items)));
        }
        out.add(simple(2, "label:boards", "Boards"));
        // The five boards and eight tags with the most followers.
        for (String b : byPopularity(s.boards.keySet(), "board").subList(0, Math.min(5, s.boards.size()))) {
            out.add(row(s.board(b, 69640, false)));
        }
        out.add(simple(2, "label:tags", "Tags"));
        for (String t : byPopularity(s.tags.keySet(), "tag").subList(0, Math.min(8, s.tags.size()))) {
            out.add(row(s.tag(t, 69639)));
        }
        out.add(simple(2, "label:people", "People"));
        int n = 0;
        for (String u : byPoints()) {
            // n++ only runs for users other than the viewer, because of the short circuit, so the
            // viewer never takes one of the five places.
            if (!u.equals(s.me) && n++ < 5) {
                out.add(row(s.user(u, 69642)));
            }
        }
        return out;
    }

    private List<JsonObject> searchTab(String type, String text) {
        List<JsonObject> out = new ArrayList<>();
        // An empty or missing text becomes "", which every name contains, so the whole list shows.
        String k = text == null ? "" : text.trim().toLowerCase(Locale.US);
        if ("search_user".equals(type)) {
            js.services.searched(text);
            for (String u : byPoints()) {
                // String.valueOf turns a missing name into "null" before matching.
                if (String.valueOf(str(s.users.get(u), "name")).toLowerCase(Locale.US).contains(k)) {
                    out.add(row(s.user(u, 69642)));
                }
            }
            return out;
        }
        boolean picker = "search_board_with_fake".equals(type);
        // The board picker starts with a fake board and doesn't record a search.
        if (picker) {
            out.add(row(obj("type", 69640, "id", "fakeboard", "name", "", "imgs", new JsonArray())));
        } else {
            js.services.searched(text);
        }
        List<String> ids = byPopularity(s.boards.keySet(), "board");
        if (picker && s.me != null) {
            // In the picker, followed boards move to the front; the stable sort keeps popularity
            // order within each group.
            ids.sort(Comparator.comparingInt(b -> s.follows(s.me, "board", b) ? 0 : 1));
        }
        for (String b : ids) {
            JsonObject board = s.boards.get(b);
            // A board matches on its name and description joined by a space.
            if ((str(board, "name") + " " + str(board, "desc")).toLowerCase(Locale.US).contains(k)) {
                out.add(row(s.board(b, 69640, false)));
            }
        }
        return out;
    }

    private List<JsonObject> tagSearch(Inst inst) {
        List<JsonObject> out = new ArrayList<>();
        // With no query_arg key there are no rows; a key whose value is null matches every tag.
        if (!inst.query.has("query_arg")) {
            return out;
        }
        String k = inst.q("query_arg") == null ? "" : inst.q("query_arg").trim().toLowerCase(Locale.US);
        if ("new_post".equals(inst.q("query_arg_extra_1"))) {
            out.add(simple(135238, "suggested_tags", ""));
        }
        for (String t : byPopularity(s.tags.keySet(), "tag")) {
            if (String.valueOf(str(s.tags.get(t), "name")).toLowerCase(Locale.US).contains(k)) {
                out.add(row(s.tag(t, 69639)));
            }
        }
        return out;
    }

    private List<JsonObject> messages(String tab) {
        List<JsonObject> out = new ArrayList<>();
        // Signed out, the only row is the login placeholder.
        if (s.me == null) {
            out.add(simple(65561, "login", ""));
            return out;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : s.messages) {
            // The signed-in user's messages in the requested tab, newest first; messages whose
            // model is null are dropped.
            if (eq(m, "user", s.me) && eq(m, "tab", tab)) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingLong(m -> -s.time(m)));
        for (JsonObject m : list) {
            JsonObject model = message(m);
            if (model != null) {
                out.add(row(model));
            }
        }
        return out;
    }

    private JsonObject message(JsonObject m) {
        JsonArray srcs = new JsonArray();
        for (JsonElement u : list(m, "srcs")) {
            // Source users that Store can't build are left out.
            JsonObject user = s.user(u.getAsString(), 69642);
            if (user != null) {
                srcs.add(user);
            }
        }
        JsonObject o = obj("type", m.has("targets") ? 65563 : 65562, "id", str(m, "id"),
                "content", str(m, "content"), "create_time", s.time(m),
                "default_avatar", str(m, "default_avatar"), "srcs", srcs);
        // A message with a targets array becomes type 65563 and keeps only the targets that
        // resolve, even if none do; a single-target message becomes 65562 and is dropped entirely
        // when its target doesn't resolve.
        if (m.has("targets")) {
            JsonArray targets = new JsonArray();
            for (JsonElement t : list(m, "targets")) {
                JsonObject target = target(t.getAsJsonObject());
                if (target != null) {
                    targets.add(target);
                }
            }
            o.add("targets", targets);
        } else {
            JsonObject target = target(Json.child(m, "target"));
            if (target == null) {
                return null;
            }
            o.add("target", target);
        }
        return o;
    }

    private JsonObject target(JsonObject t) {
        String id = str(t, "id");
        // String.valueOf turns a missing kind into "null", which falls to the default and gives no
        // target.
        switch (String.valueOf(str(t, "kind"))) {
            case "post":
                return s.posts.containsKey(id) ? s.postSimple(id) : null;
            case "user":
                return s.user(id, 69642);
            case "board":
                return s.board(id, 69640, false);
            case "list":
                return subType(id, str(t, "title"), "post", str(t, "path"), "list");
            case "most_viral_user":
            case "most_viral_board": {
                boolean user = "most_viral_user".equals(str(t, "kind"));
                JsonObject m = user ? s.user(id, 69642) : s.board(id, 69640, false);
                // The model carries how many most-viral posts the user wrote or the board holds;
                // it is null when that user or board can't be built.
                int count = s.postsWhere(p -> bool(p, "most_viral") && eq(p, user ? "author" : "board", id)).size();
                return m == null ? null : obj("type", user ? 69668 : 69669, "id", "viral:" + id,
                        user ? "user" : "board", m, "post_count", count);
            }
            default:
                return null;
        }
    }

    private List<JsonObject> explore() {
        List<JsonObject> out = new ArrayList<>();
        if (!bool(s.settings, "search_guide_hidden")) {
            out.add(simple(69665, "search_guide", ""));
        }
        JsonArray people = new JsonArray(), boards = new JsonArray();
        for (String u : byPoints()) {
            if (!u.equals(s.me)) {
                people.add(entry(s.user(u, 69642)));
            }
        }
        for (String b : byPopularity(s.boards.keySet(), "board")) {
            boards.add(entry(s.board(b, 69640, false)));
        }
        if (people.size() > 0) {
            out.add(row(obj("type", 81955, "id", "explore:people", "title", "Popular people",
                    "sub_data_type", subType("people", "Popular people", "user", "people", "list"), "items", people)));
        }
        if (boards.size() > 0) {
            out.add(row(obj("type", 81958, "id", "explore:boards", "title", "Boards",
                    "sub_data_type", subType("boards", "Boards", "board", "boards", "list"), "items", boards)));
        }
        List<JsonObject> fresh = s.postsWhere(p -> true);
        s.sort(fresh, "newest", 0);
        postSlide(out, "user_submitted", "Fresh from users", fresh.subList(0, Math.min(5, fresh.size())));
        for (String t : byPopularity(s.tags.keySet(), "tag")) {
            List<JsonObject> list = s.postsWhere(p -> contains(list(p, "tags"), t));
            s.sort(list, "popularity", 0);
            postSlide(out, "tag:" + t, "#" + str(s.tags.get(t), "name"), list);
        }
        return out;
    }

    /** An explore slide (81955) of these posts whose "more" opens the list at {@code path}; none when empty. */
    private void postSlide(List<JsonObject> out, String path, String title, List<JsonObject> list) {
        JsonArray items = new JsonArray();
        for (JsonObject p : list) {
            items.add(entry(s.post(str(p, "id"), Store.postType(p, null), "explore")));
        }
        if (items.size() > 0) {
            out.add(row(obj("type", 81955, "id", "explore:" + path, "title", title,
                    "sub_data_type", subType(path, title, "post", path, "list"), "items", items)));
        }
    }

    private JsonObject emotion(JsonObject g) {
        String id = str(g, "id");
        // A gif model in which the gif's url doubles as small_url, inside an emotion model that
        // also carries a thumbnail photo.
        JsonObject gif = obj("type", 135169, "id", id + "-gif", "url", str(g, "url"), "cover", str(g, "thumbnail"),
                "width", num(g, "width", 0), "height", num(g, "height", 0), "format", "gif",
                "small_url", str(g, "url"));
        return obj("type", 135234, "id", id, "name", str(g, "name"),
                "thumbnail", Store.photo(id + "-thumb", str(g, "thumbnail"), num(g, "width", 0), num(g, "height", 0)),
                "gif", gif, "small_pic", str(g, "url"));
    }

    // ---------------------------------------------------------------- follows

    /** follow / unFollow / followAll of the FollowingModule family, BoardInfoModule and MessageV2Module. */
    private void follow(Inst inst, String method, JsonObject item, String h) {
        // The sign-in check comes first, before any follow changes.
        js.services.signedIn();
        if ("followAll".equals(method)) {
            // followAll follows every user row (type 69642) of the recomputed list other than the
            // viewer, then answers do_nothing without changing the mirror.
            for (JsonObject r : rows(inst)) {
                if (num(r, "type", 0) == 69642 && !eq(r, "id", s.me)) {
                    s.setFollow(s.me, "user", str(r, "id"), true);
                }
            }
            js.reply(h, content("do_nothing", method, new ArrayList<>(), null));
            return;
        }
        int type = (int) num(item, "type", 0);
        String id = str(item, "id");
        String kind = kind(type), target = id;
        // A message row of type 65562 is followed through its model's target: the target's type
        // gives the kind and its id the followed id.
        if (type == 65562) {
            JsonObject t = Json.child(Json.model(item), "target");
            kind = t == null ? null : kind((int) num(t, "type", 0));
            target = str(t, "id");
        }
        // The map holding the target is chosen by kind, with tags for anything else; a null kind
        // is refused on the next line.
        Map<String, JsonObject> all = "user".equals(kind) ? s.users : "board".equals(kind) ? s.boards : s.tags;
        if (kind == null || !all.containsKey(target)) {
            throw new JsBundle.Err(40400, "Nothing to follow.");
        }
        if ("user".equals(kind) && target.equals(s.me)) {
            throw new JsBundle.Err(40001, "You can't follow yourself.");
        }
        // follow turns the follow on and unFollow turns it off, but FollowModelModule and
        // MessageV2Module toggle the current state whatever the method.
        boolean on = "follow".equals(method);
        if ("FollowModelModule".equals(inst.module) || "MessageV2Module".equals(inst.module)) {
            on = !s.follows(s.me, kind, target);
        }
        s.setFollow(s.me, kind, target, on);
        JsonObject updated = null;
        // The row is rebuilt from the recomputed list, the last row with the item's id winning;
        // when the list lacks it, a row is built from the store with the item's own type.
        for (JsonObject r : rows(inst)) {
            if (eq(r, "id", id)) {
                updated = r;
            }
        }
        if (updated == null) {
            JsonObject m = "user".equals(kind) ? s.user(target, type) : "board".equals(kind)
                    ? s.board(target, type, false) : s.tag(target, type);
            updated = row(m);
        }
        // The replacement is anchored at the item's id, so the mirror changes only when it holds
        // that row.
        send(inst, h, "replace", method, Collections.singletonList(updated), id);
    }

    private static String kind(int type) {
        // Maps row types to what they follow; any other type gives null, which follow refuses with
        // 40400.
        switch (type) {
            case 69642:
            case 81962:
            case 65568:
            case 69655:
            case 69656:
                return "user";
            case 69640:
            case 81964:
                return "board";
            case 69639:
            case 81963:
                return "tag";
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- actions

    /** PostsModule.action and PostModule.actionPostItem: handles are the local one, then the server one. */
    private void act(Inst inst, String action, JsonObject item, List<String> handles) {
        String id = str(item, "id");
        int type = (int) num(item, "type", 0);
        // On the post screen actions apply to the screen's post; elsewhere the item's id is the
        // post id.
        String pid = "PostModule".equals(inst.module) ? inst.post : id;
        JsonObject p = s.posts.get(pid);
        List<JsonObject> one;
        switch (action) {
            case "hide_gp":
                s.settings.addProperty("gp_hidden", true);
                // hide_gp sets gp_hidden, deletes the card from the list when it is mirrored, and
                // answers the server handle with do_nothing.
                if (inst.indexOf(id) >= 0) {
                    send(inst, handles.get(0), "delete", action, new ArrayList<>(), id);
                } else {
                    js.reply(handles.get(0), content("do_nothing", action, new ArrayList<>(), null));
                }
                js.reply(handles.get(1), content("do_nothing", action, new ArrayList<>(), null));
                return;
            case "switch_comment":
            case "see_all_comments": {
                List<JsonObject> old = new ArrayList<>();
                for (JsonObject r : inst.rows) {
                    long t = num(r, "type", 0);
                    // The current comment section is gathered by row type: 135202 and 135203, the
                    // "all" row 131108, load-more rows (1) and the empty placeholder (4).
                    if (t == 135202 || t == 135203 || t == 131108 || t == 1 || t == 4) {
                        old.add(r);
                    }
                }
                if ("switch_comment".equals(action)) {
                    inst.latestFirst = !inst.latestFirst;
                } else {
                    inst.allComments = true;
                }
                // The rebuilt section's first PAGE rows always get a load-more row, even when
                // fewer rows exist.
                List<JsonObject> fresh = new ArrayList<>(commentRows(inst));
                List<JsonObject> page = new ArrayList<>(fresh.subList(0, Math.min(PAGE, fresh.size())));
                page.add(simple(1, "more:" + inst.id + ":" + (++seq), obj("page", 2)));
                // The local handle deletes the old rows first so that the server handle's insert
                // after "add:" lands on the updated mirror.
                send(inst, handles.get(0), "delete_data", action, old, null);
                send(inst, handles.get(1), "insert", action, page, "add:" + pid);
                return;
            }
            default:
                break;
        }
        if (p == null) {
            // Every remaining action needs an existing post and otherwise fails with 41003.
            throw new JsBundle.Err(41003, "This post has been deleted.");
        }
        if (!"show_reply".equals(action) && !"hide_reply".equals(action) && !"send_comment".equals(action)) {
            // Showing or hiding replies and send_comment skip the sign-in check.
            js.services.signedIn();
        }
        JsonObject target = Json.model(item);
        JsonObject extra = Json.child(item, "content");
        switch (action) {
            case "favorite":
                // favorite toggles: it removes the viewer's favorite of the post if there is one,
                // or adds one stamped with the current time.
                if (s.isFav(pid)) {
                    s.favs.removeIf(f -> eq(f, "user", s.me) && eq(f, "post", pid));
                } else {
                    s.favs.add(obj("user", s.me, "post", pid, "time", System.currentTimeMillis()));
                }
                break;
            case "like_post":
            case "dislike_post":
                // The vote check is told whether the viewer wrote the post; like sets a vote of 1
                // and dislike -1.
                js.services.checkVote(eq(p, "author", s.me), "post");
                s.setVote("post", pid, "like_post".equals(action) ? 1 : -1);
                break;
            case "follow_board":
                if (!s.boards.containsKey(str(p, "board"))) {
                    throw new JsBundle.Err(40400, "This post is not in a board.");
                }
                // On the post screen follow_board always follows; in lists it toggles.
                s.setFollow(s.me, "board", str(p, "board"), "PostModule".equals(inst.module)
                        || !s.follows(s.me, "board", str(p, "board")));
                break;
            case "moderator_pick_post":
            case "staff_pick_post": {
                boolean mod = "moderator_pick_post".equals(action);
                // Picks need permission bit 256 for moderators or STAFF_PICK for staff, then flip
                // the matching flag on the post.
                js.services.allowed(s.postPermission(p), mod ? 256 : Store.STAFF_PICK);
                String key = mod ? "moderator_pick" : "staff_pick";
                p.addProperty(key, !bool(p, key));
                break;
            }
            default:
                // Everything else is handled by comments, which sends its own replies.
                comments(inst, action, item, target, extra, handles);
                return;
        }
        // An item of type 135185 gets the count info row on both handles; list screens get the
        // post row rebuilt with query_type as context; the post screen answers do_nothing carrying
        // the post row built with query_arg, leaving its mirror unchanged.
        if (type == 135185) {
            one = Collections.singletonList(row(s.countInfo(pid)));
            send(inst, handles.get(0), "replace", action, one, id);
            send(inst, handles.get(1), "replace", action, one, id);
        } else if ("PostsModule".equals(inst.module)) {
            one = Collections.singletonList(row(s.post(pid, type, inst.q("query_type"))));
            send(inst, handles.get(0), "replace", action, one, id);
            send(inst, handles.get(1), "replace", action, one, id);
        } else {
            one = Collections.singletonList(row(s.post(pid, type, inst.q("query_arg"))));
            js.reply(handles.get(0), content("do_nothing", action, one, null));
            js.reply(handles.get(1), content("do_nothing", action, one, null));
        }
    }

    /** The post screen's comment, tag and follow actions. */
    private void comments(Inst inst, String action, JsonObject item, JsonObject target, JsonObject extra,
                          List<String> handles) {
        String id = str(item, "id"), pid = inst.post;
        // For comment actions the item id is a comment id, and c is null when the comment is
        // unknown.
        JsonObject c = s.comments.get(id);
        String local = handles.get(0), server = handles.get(1);
        List<JsonObject> none = new ArrayList<>();
        switch (action) {
            case "add_comment": {
                String text = str(item, "content");
                // Blank or missing text fails with 40001 before anything is stored.
                if (text == null || text.trim().isEmpty()) {
                    throw new JsBundle.Err(40001, "The comment is empty.");
                }
                JsonObject parent = c == null ? null : c;
                // A reply stores its parent and its root: the parent itself when the parent is a
                // root, else the parent's root, so a reply to r1 under c1 gets parent r1 and root
                // c1.
                JsonObject created = obj("id", s.newId("c"), "post", pid, "author", s.me, "content", text.trim(),
                        "time", System.currentTimeMillis());
                if (parent != null) {
                    created.addProperty("parent", id);
                    created.addProperty("root", str(parent, "parent") == null ? id : str(parent, "root"));
                }
                s.comments.put(str(created, "id"), created);
                // The parent's author is notified of a reply, and the post's author of a top-level
                // comment.
                js.services.notifyAuthor(parent != null ? str(parent, "author") : str(s.posts.get(pid), "author"),
                        parent != null ? "replied to your comment" : "commented on your post", pid);
                // The first empty placeholder leaves the mirror; the app isn't sent an edit for it
                // here.
                for (int i = 0; i < inst.rows.size(); i++) {
                    if (num(inst.rows.get(i), "type", 0) == 4) {
                        inst.rows.remove(i);
                        break;
                    }
                }
                // The new comment row goes back as do_nothing, so the mirror gains it only when
                // send_comment inserts it.
                js.reply(local, content("do_nothing", action,
                        Collections.singletonList(row(s.comment(str(created, "id"), false))), null));
                js.reply(server, content("do_nothing", action, none, null));
                return;
            }
            case "send_comment": {
                // The insert anchor defaults to the "add:" row; for a reply, its root is opened,
                // then the root row if mirrored, then the last mirrored reply in repliesOf order
                // becomes the anchor.
                String root = str(c, "root");
                String anchor = "add:" + pid;
                if (root != null) {
                    inst.openReplies.add(root);
                    anchor = inst.indexOf(root) >= 0 ? root : anchor;
                    for (JsonObject r : s.repliesOf(root)) {
                        if (inst.indexOf(str(r, "id")) >= 0) {
                            anchor = str(r, "id");
                        }
                    }
                }
                List<JsonObject> one = Collections.singletonList(row(s.comment(id, false)));
                send(inst, local, "insert", action, one, anchor);
                js.reply(server, content("do_nothing", action, none, null));
                return;
            }
            case "show_reply":
            case "hide_reply": {
                // The root of the comment: itself when it has no parent, else its stored root; an
                // unknown comment fails with 41003.
                String root = c == null ? null : str(c, "parent") == null ? id : str(c, "root");
                if (root == null) {
                    throw new JsBundle.Err(41003, "This comment has been deleted.");
                }
                boolean show = "show_reply".equals(action);
                List<JsonObject> replies = new ArrayList<>();
                // Showing collects the root's replies the mirror lacks and hiding collects those
                // it holds, so neither duplicates nor misses rows.
                for (JsonObject r : s.repliesOf(root)) {
                    if (show != inst.indexOf(str(r, "id")) >= 0) {
                        replies.add(row(s.comment(str(r, "id"), false)));
                    }
                }
                if (show) {
                    inst.openReplies.add(root);
                } else {
                    inst.openReplies.remove(root);
                }
                // The local handle replaces the root row with its new open state, then the server
                // handle inserts the replies after the root or deletes them.
                send(inst, local, "replace", action, Collections.singletonList(row(s.comment(root, show))), root);
                if (show) {
                    send(inst, server, "insert", action, replies, root);
                } else {
                    send(inst, server, "delete_data", action, replies, null);
                }
                return;
            }
            case "like_comment":
            case "dislike_comment":
            case "highlight_comment":
            case "delete_comment": {
                if (c == null) {
                    throw new JsBundle.Err(41003, "This comment has been deleted.");
                }
                if ("delete_comment".equals(action)) {
                    // Deleting a root also deletes all its replies from the store but only reports
                    // those in the mirror; deleting a reply removes only itself. The rows are
                    // built before removal, while the comments still exist.
                    js.services.allowed(s.commentPermission(c), Store.DELETE_COMMENT);
                    List<JsonObject> gone = new ArrayList<>();
                    gone.add(row(s.comment(id, false)));
                    for (JsonObject r : str(c, "parent") == null ? s.repliesOf(id) : new ArrayList<JsonObject>()) {
                        if (inst.indexOf(str(r, "id")) >= 0) {
                            gone.add(row(s.comment(str(r, "id"), false)));
                        }
                        s.comments.remove(str(r, "id"));
                    }
                    s.comments.remove(id);
                    send(inst, local, "delete_data", action, gone, null);
                    js.reply(server, content("do_nothing", action, none, null));
                    return;
                }
                if ("highlight_comment".equals(action)) {
                    js.services.allowed(s.commentPermission(c), Store.UP_COMMENT);
                    // highlight needs the UP_COMMENT permission and flips the sticky flag; votes
                    // are checked against own comments and set to 1 or -1.
                    c.addProperty("sticky", !bool(c, "sticky"));
                } else {
                    js.services.checkVote(eq(c, "author", s.me), "comment");
                    s.setVote("comment", id, "like_comment".equals(action) ? 1 : -1);
                }
                // The comment row is rebuilt with its current open state and replaced on both
                // handles.
                List<JsonObject> one = Collections.singletonList(row(s.comment(id, inst.openReplies.contains(id))));
                send(inst, local, "replace", action, one, id);
                send(inst, server, "replace", action, one, id);
                return;
            }
            default:
                break;
        }
        JsonObject post = s.posts.get(pid);
        JsonObject tagModel = Json.model(extra);
        // The tag id comes from the model inside the item's content; it is null when there is
        // none.
        String tagId = tagModel == null ? null : str(tagModel, "id");
        switch (action) {
            case "follow_user":
                // Toggles following the post's author; follow_board_in_list and follow_tag toggle
                // likewise after checking the board or tag exists.
                s.setFollow(s.me, "user", str(post, "author"), !s.follows(s.me, "user", str(post, "author")));
                break;
            case "follow_board_in_list":
                if (!s.boards.containsKey(str(post, "board"))) {
                    throw new JsBundle.Err(40400, "This post is not in a board.");
                }
                s.setFollow(s.me, "board", str(post, "board"), !s.follows(s.me, "board", str(post, "board")));
                break;
            case "follow_tag":
                if (!s.tags.containsKey(tagId)) {
                    throw new JsBundle.Err(40400, "Unknown tag.");
                }
                s.setFollow(s.me, "tag", tagId, !s.follows(s.me, "tag", tagId));
                break;
            case "delete_tag":
                // Removing a tag needs TAG_REMOVE permission on the post.
                js.services.allowed(s.postPermission(post), Store.TAG_REMOVE);
                removeTag(post, tagId);
                break;
            case "add_tag":
                js.services.addTagTo(post, tagId, tagModel);
                break;
            default:
                // Unknown actions fail with 40000 on both handles.
                throw new JsBundle.Err(40000, "Unknown action " + action + ".");
        }
        // Every tag and follow action ends by replacing the row with id "group:" plus the post id
        // on both handles; when the mirror lacks that id only the reply is sent.
        List<JsonObject> one = Collections.singletonList(row(s.group(pid)));
        send(inst, local, "replace", action, one, "group:" + pid);
        send(inst, server, "replace", action, one, "group:" + pid);
    }

    private static void removeTag(JsonObject post, String tagId) {
        // Rebuilds the tag array without any occurrence of the id; a null id keeps every tag.
        JsonArray kept = new JsonArray();
        for (JsonElement t : list(post, "tags")) {
            if (!t.getAsString().equals(tagId)) {
                kept.add(t);
            }
        }
        post.add("tags", kept);
    }
}
