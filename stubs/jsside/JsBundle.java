// Stand-in for the app's JS bundle and its server, which are not in this tree: the host starts it
// and hands it every JavaScriptModule call the app makes; it answers through the native modules.
//
// Data: the system property "jsside.data" names a JSON file; without it stubs/jsside/sample.json
// (relative to the working folder) is read. Media paths in it are relative to the file's folder.
// Keys (all optional): account (user id the Facebook sign-in becomes), session (user signed in at
// start), users [{id,name,avatar,desc,role(1 moderator, 2 vice),points,staff,banned,facebook_friend,
// reason}], boards [{id,name,desc(the rules),logo,cover,announcement,announcement_version,
// moderators[],vice_moderators[],followers}], tags [{id,name,cover,color(0-4),followers}],
// posts [{id,kind(video|gif|multi),name,author,board,tags[],pv,likes,dislikes,most_viral,staff_pick,
// moderator_pick,items[{id,kind(video|gif),url,cover,width,height,duration(ms),size,format,desc}]}],
// comments [{id,post,author,content,parent,root,sticky,likes,dislikes}], votes [{user,post|comment,
// value(1|-1)}], favourites [{user,post}], follows [{user,kind(user|board|tag),target}],
// history [{user,post}], messages [{id,user,tab(you|follow),content(HTML),srcs[user ids],
// target{kind(post|user|board|list),id} or targets[{kind(post|most_viral_user|most_viral_board),id}],
// default_avatar}], emotions [{id,name,thumbnail,gifs[{id,name,url,width,height}]}],
// countries [{id,name}], country, settings {card_style,upload_network,share_whitelist[],vote_limit,
// notify{}}, permissions {post_create|item_count|item_duration(s)|item_size|tag_count|tag_create:
// {enable,limit,warning}}, downloads [{id,status,progress,path,content(a post item)}],
// tasks [PublishingTask JSON], draft. Any record may carry "time" (epoch ms) or "ago" (minutes
// before the start).
package jsside;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

import static jsside.Json.obj;

public final class JsBundle {

    /** A refusal the app's Java side understands (-401 sign in, 41001-41003 vote/report refused, ...). */
    static final class Err extends RuntimeException {
        final int code;

        Err(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final NativeBridge bridge;
    private final Handler main = new Handler(Looper.getMainLooper());
    final Store store = new Store();
    final Services services = new Services(this, store);
    private final Feeds feeds = new Feeds(this, store);
    private String current;
    private int errors;

    private JsBundle(NativeBridge bridge) {
        this.bridge = bridge;
    }

    /** Called by the host once its native modules exist; loads the store, then reports readiness. */
    public static JsBundle start(NativeBridge bridge) {
        JsBundle js = new JsBundle(bridge);
        js.main.post(js::init);
        return js;
    }

    private void init() {
        File file = new File(System.getProperty("jsside.data", "stubs/jsside/sample.json"));
        try {
            store.load(file);
            log("i", "data loaded from " + file);
        } catch (Exception e) {
            log("e", "no data loaded from " + file + ": " + e);
        }
        bridge.callNative("DeviceInfoModule", "getDeviceInfo", (com.facebook.react.bridge.Promise) info -> {
            JsonObject device = (JsonObject) Json.fromBridge(info);
            store.settings.add("device", device);
            String region = Json.str(device, "system_country");
            for (JsonElement c : store.countries) {
                if (store.country == null && Store.eq(c.getAsJsonObject(), "id", region == null ? null
                        : region.toLowerCase(java.util.Locale.US))) {
                    store.country = region.toLowerCase(java.util.Locale.US);
                }
            }
        });
        if (store.me == null && store.users.containsKey(session().getString("session", null))) {
            store.me = session().getString("session", null);
        }
        bridge.callNative("InitCallback", "noticeInitialized", Json.toBridge(obj("id", "jsside")));
    }

    /** Where the signed-in account is kept between starts, as JS keeps it in its storage. */
    android.content.SharedPreferences session() {
        return context().getSharedPreferences("jsside", Context.MODE_PRIVATE);
    }

    void setSession(String userId) {
        store.me = userId;
        session().edit().putString("session", userId).apply();
    }

    /**
     * A call {@code module.method(args)} of a JavaScriptModule interface ({@code module} is the
     * interface's simple name). Answered asynchronously on the main looper.
     */
    public void callFunction(String module, String method, Object[] args) {
        JsonElement[] a = new JsonElement[args == null ? 0 : args.length];
        for (int i = 0; i < a.length; i++) {
            a[i] = Json.fromBridge(args[i]);
        }
        main.post(() -> {
            current = module + "." + method;
            boolean service = module.equals("AccountModule") || module.equals("DashboardModule")
                    || module.equals("ProfileModule") || module.equals("StatisticsModule")
                    || module.equals("VideoPostManagerModule");
            if (!service && Feeds.isFeedCall(method)) {
                feeds.call(module, method, a);
            } else {
                services.call(module, method, a);
            }
        });
    }

    Context context() {
        return bridge.getContext();
    }

    void reply(String handle, JsonElement content) {
        if (handle != null) {
            JsonObject answer = obj("id", handle, "content", content);
            main.post(() -> bridge.callNative("NativeCallback", "onCallback", Json.toBridge(answer)));
        }
    }

    /** An error answer; refusals other than "sign in first" are also reported as API_ERROR. */
    void fail(String handle, int code, String message, JsonObject content) {
        log("w", current + " refused: " + code + " " + message);
        if (handle != null) {
            JsonObject answer = obj("id", handle, "error", obj("code", code, "message", message));
            if (content != null) {
                answer.add("content", content);
            }
            main.post(() -> bridge.callNative("NativeCallback", "onCallback", Json.toBridge(answer)));
        }
        if (code != -401) {
            event("API_ERROR", obj("type", 9, "id", "error" + (++errors), "qt", current,
                    "artifact_metadata", String.valueOf(code), "debug_info", message));
        }
    }

    /** An event of EventsCallback: the bare model JSON, or "" for none. */
    void event(String name, JsonObject payload) {
        String json = payload == null ? "" : payload.toString();
        main.post(() -> bridge.callNative("EventsCallback", "onEvent", name, json));
    }

    void later(Runnable step, long delayMs) {
        main.postDelayed(step, delayMs);
    }

    /** Logs as JS does, through JsLog2FileModule (level d, i, w or e). */
    void log(String level, String message) {
        bridge.callNative("JsLog2FileModule", level, Json.toBridge(obj("tag", "jsside", "msg", message)));
    }
}
