/*
 * Routes incoming intents to screens inside one host activity. onNewIntent checks three cases in
 * order: an explicit fragment route carried in extras (put or replace), a system share intent with
 * both action and MIME type, handled by routeAction, and an internal-scheme data URI, whose path
 * segments go to routeInternalPath. Shared videos or links become a MediaBean list or a
 * PublishingTask, which are handed to a ContentPublishingFragment added over android.R.id.content.
 * The static obtainUri and convertIntentToUriForShareAction build internal-scheme URIs, the latter
 * packing a share intent into query parameters so it can travel as intent data.
 */
package tv.caldeto.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import org.json.JSONArray;

import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.event.ChangeMainTabEvent;
import tv.caldeto.android.fragment.ContentPublishingFragment;
import tv.caldeto.android.fragment.LoadingPostFragment;
import tv.caldeto.android.fragment.MainFragment;
import tv.caldeto.android.fragment.NotificationFragment;
import tv.caldeto.android.fragment.ProfilePostFragment;
import tv.caldeto.android.localgallery.GalleryUtil;
import tv.caldeto.android.publishing.MediaBean;
import tv.caldeto.android.publishing.PublishingTask;
import tv.caldeto.android.utils.FileUtils;
import tv.caldeto.android.utils.JumpHelper;

public class NativeDispatcher {
    public static final String EXTRA_INTERNAL_MANAGER = "internal_manager";
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static NativeDispatcher sInstance;
    /**
     * Keys for an explicit route: the fragment class name, the container view id, and a route type
     * that must equal EXTRA_ROUTE_PUT or EXTRA_ROUTE_REPLACE.
     */
    public static final String EXTRA_CONTAINER = "container";
    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_ROUTE_TYPE = "route_type";
    public static final String EXTRA_ROUTE_PUT = "put";
    public static final String EXTRA_ROUTE_REPLACE = "replace";
    public static final String EXTRA_TAB_INDEX = "tab_index";

    /**
     * Query parameter names used in share URIs; QUERY_ARG_TYPE is also read back in onNewIntent as
     * the push type.
     */
    public static final String QUERY_ARG_STR_URI = "str_uri";
    public static final String QUERY_ARG_ACTION = "action";
    public static final String QUERY_ARG_TYPE = "type";

    /**
     * onNewIntent routes a data URI only when it has this scheme, and the PATH constants are
     * matched against its first path segment.
     */
    public static final String INTERNAL_SCHEME = "six";
    public static final String PATH_SHARE = "share";
    public static final String PATH_BOARD = "board";
    public static final String PATH_TAG = "tag";
    public static final String PATH_USER = "user";
    public static final String PATH_UPLOAD_DOWNLOAD = "uploaddownload";
    public static final String PATH_MESSAGE = "message";
    public static final String PATH_POST = "post";
    private NativeDispatcher(){}

    public static NativeDispatcher getInstance(){
        if (sInstance == null){
            sInstance = new NativeDispatcher();
        }
        return sInstance;
    }

    /**
     * helper method function for {@link ReactBridgeActivity} as in {@link FragmentActivity#onNewIntent(Intent)}
     * @param context the activity that is to receive the intent
     * @param intent the intent that contains route information
     * @param manager the fragment manager to manage fragments
     * */
    public void onNewIntent(
            @NonNull Context context,
            @Nullable Intent intent, 
            @NonNull FragmentManager manager
    ) {
        // A null intent does nothing.
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();
            Uri uri = intent.getData();
            // An explicit route takes precedence, so action, type and data are ignored whenever
            // this extra is present.
            if (intent.hasExtra(EXTRA_ROUTE_TYPE)) {
                String routeType = intent.getStringExtra(EXTRA_ROUTE_TYPE);
                String fragmentName = intent.getStringExtra(EXTRA_FRAGMENT);
                int containerId = intent.getIntExtra(EXTRA_CONTAINER, android.R.id.content);
                // The whole extras bundle, route keys included, becomes the new fragment's
                // arguments.
                Fragment destFragment = Fragment.instantiate(context, fragmentName, intent.getExtras());
                // Any other route type value creates the fragment but commits no transaction, so
                // it is dropped.
                if (routeType.equals(EXTRA_ROUTE_REPLACE)) {
                    replaceFragment(manager, destFragment, containerId);
                } else if (routeType.equals(EXTRA_ROUTE_PUT)) {
                    putFragment(manager, destFragment, containerId);
                }
            } else if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(type)) {
                routeAction(context, manager, action, type, intent);
            } else if (uri != null && INTERNAL_SCHEME.equals(uri.getScheme())) {
                List<String> segs = uri.getPathSegments();
                // A URI with no path routes nowhere, which lets routeInternalPath assume a first
                // segment exists.
                if (segs != null && segs.size() != 0) {
                    routeInternalPath(context, segs, uri.getQueryParameter(QUERY_ARG_TYPE));
                }
            }
        }
    }

    /**
     * Adds the new fragment above whatever the container already holds. The random UUID name gives
     * every call its own back-stack entry, so each Back press pops one screen;
     * commitAllowingStateLoss lets this run after state was saved, at the cost of losing the
     * change on restore.
     */
    public void putFragment(@NonNull Context context, @NonNull FragmentManager manager,
            int containerId, Class<? extends Fragment> clz, Bundle args) {
        if (null != manager) {
            manager.beginTransaction()
                    .add(containerId, Fragment.instantiate(context, clz.getName(), args))
                    .addToBackStack(UUID.randomUUID().toString())
                    .commitAllowingStateLoss();
        }
    }

    public void putFragment(@NonNull FragmentManager manager, Fragment fragment,
            int containerId) {
        if (null != manager) {
            manager.beginTransaction()
                    .add(containerId, fragment)
                    .addToBackStack(UUID.randomUUID().toString())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Replace removes the container's current fragment, but the back-stack entry lets Back bring
     * it back.
     */
    public void replaceFragment(Context context,@NonNull FragmentManager manager,
            int containerId, Class<? extends Fragment> clz, Bundle args) {
        if (null != manager) {
            manager.beginTransaction()
                    .replace(containerId, Fragment.instantiate(context, clz.getName(), args))
                    .addToBackStack(UUID.randomUUID().toString())
                    .commitAllowingStateLoss();
        }
    }

    public void replaceFragment(@NonNull FragmentManager manager, Fragment fragment, 
            int containerId) {
        if (null != manager) {
            manager.beginTransaction()
                    .replace(containerId, fragment)
                    .addToBackStack(UUID.randomUUID().toString())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * helper method function for {@link #onNewIntent(Context, Intent, FragmentManager)}
     * @param context the activity that is to receive the intent
     * @param manager the fragment manager to manage fragments
     * @param action Intent Action parsed from intent
     * @param type Intent Type parsed from intent
     * @param intent the intent that contains route information
     * */
    public void routeAction(
        @NonNull Context context,
        @NonNull FragmentManager manager,
        String action,
        String type,
        Intent intent
    ) {
        // ACTION_SEND handles a single video stream or a plain-text share; any other MIME type
        // does nothing.
        if (action.equals(Intent.ACTION_SEND)) {
            if (type.startsWith("video/")) {
                Uri returnUri = intent.getParcelableExtra(Intent.EXTRA_STREAM); 
                // An empty path means the stream cannot be mapped to a file, so the share fails
                // with a toast.
                String realPath =FileUtils.getPath(context, returnUri);
                if (TextUtils.isEmpty(realPath)){
                    SCToastUtils.showToast(context.getResources().getString(R.string.share_fail));
                } else {
                    // A null result means no video info could be read from the file.
                    MediaBean videoBean = GalleryUtil.generateAllInfoForVideo(context, new File(realPath));
                    if (videoBean == null){
                        SCToastUtils.showToast(context.getResources().getString(R.string.share_fail));
                    } else {
                        Bundle args = new Bundle();
                        List<MediaBean> medias = new ArrayList<>();
                        medias.add(videoBean);
                        args.putSerializable("extra_models", (Serializable) medias);
                        args.putString("from","local_share");
                        putFragment(context, manager, android.R.id.content,
                                ContentPublishingFragment.class, args);
                    }
                }
            } else if (type.equals("text/plain")) {
                String shareUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
                // A missing text extra ends handling silently, without a toast.
                if (shareUrl != null){

                    // Shared text often wraps a link in other words; find keeps just the first
                    // URL-like part, so text such as "look at <url> now" becomes "<url>".
                    Matcher matcher = Patterns.WEB_URL.matcher(shareUrl);
                    if (matcher.find()){
                        shareUrl = matcher.group();
                    };
                    // The whole remaining string must be a URL; when find matched nothing, the
                    // original text is tested here and normally fails, showing the toast.
                    Matcher finalmatcher = Patterns.WEB_URL.matcher(shareUrl);
                    if (finalmatcher.matches()){
                        // The MediaBean has no file and only marks the media as video; the task
                        // carries the link and the "url_share" source instead.
                        MediaBean video = new MediaBean();
                        Bundle args = new Bundle();
                        ArrayList<MediaBean> medias = new ArrayList<>();
                        medias.add(video);
                        PublishingTask task = new PublishingTask();
                        task.setMedias(medias);
                        video.setMediaType(MediaBean.MediaType.VIDEO);
                        task.setFrom("url_share");
                        task.setSourceUrl(shareUrl);
                        args.putSerializable("last_publishing_task", task);
                        putFragment(context, manager, android.R.id.content,
                                ContentPublishingFragment.class, args);
                    } else {
                        SCToastUtils.showToast(context.getResources().getString(R.string.share_fail));
                    }
                }
            }
        } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)
                && type.startsWith("video/")) {
            ArrayList<Uri> returnUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (returnUri != null && returnUri.size() > 0) {
                List<MediaBean> list = new ArrayList<>();
                for (Uri uri : returnUri) {
                    String realPath =FileUtils.getPath(context, uri);
                    // Streams that cannot be resolved or read are skipped one by one instead of
                    // failing the whole share.
                    if (TextUtils.isEmpty(realPath)) {
                        continue;
                    }
                    MediaBean videoBean = GalleryUtil.generateAllInfoForVideo(context, new File(realPath));
                    if (videoBean != null) {
                        list.add(videoBean);
                    }
                }
                // The publishing screen opens even if every stream was skipped, with an empty
                // list, and unlike the single video case no "from" value is set.
                Bundle args = new Bundle();
                args.putSerializable("extra_models", (Serializable) list);
                putFragment(context, manager, android.R.id.content, 
                        ContentPublishingFragment.class, args);
            }

        }
    }

    /**
     * helper method function for {@link #onNewIntent(Context, Intent, FragmentManager)}
     * @param context the activity that is to receive the intent
     * @param pathsegs parts of path segments parsed from passed in uri
     * @param pushType the type a push's uri carries, else null
     * */
    public void routeInternalPath(Context context, List<String> pathsegs, String pushType) {
        String firstSegment = pathsegs.get(0);
        String secondSegment = null;
        if (pathsegs.size() > 1) {
            secondSegment = pathsegs.get(1);
        }

        // An unknown first segment matches no branch and does nothing.
        if (PATH_USER.equals(firstSegment)) {
            JumpHelper.enterProfile(context, secondSegment);
        } else if (PATH_TAG.equals(firstSegment)) {
            JumpHelper.enterTag(context, secondSegment);
        } else if (PATH_BOARD.equals(firstSegment)){
            JumpHelper.enterBoard(context, secondSegment);
        } else if (PATH_UPLOAD_DOWNLOAD.equals(firstSegment)){
            JumpHelper.replaceFragment(context, ProfilePostFragment.class);
        } else if (PATH_POST.equals(firstSegment)) {
            Bundle args = new Bundle();
            args.putString("post_id", secondSegment);
            args.putString("source", "PUSH");
            // The post opens with comments shown only when the push type is "3"; with no type
            // query the value is null and this is false.
            args.putBoolean("post_show_comment", TYPE_PUSH_POST_COMMENT.equals(pushType));
            JumpHelper.addFragment(context, LoadingPostFragment.class, args);
        } else if (PATH_MESSAGE.equals(firstSegment)) {
            // Switches the main screen to its message tab and asks the notification screen to
            // start on its PAGE_YOU page.
            EventDispatcher.post(new ChangeMainTabEvent(MainFragment.INDEX_MESSAGE));
            NotificationFragment.setFirstPage(NotificationFragment.PAGE_YOU);
        }

    }

    /**
     * Push type codes compared with the type query parameter; the comment code decides whether a
     * post opens at its comments.
     */
    private static final String TYPE_PUSH_POST = "0";

    private static final String TYPE_PUSH_BOARD = "1";

    private static final String TYPE_PUSH_MESSAGE = "2";

    private static final String TYPE_PUSH_POST_COMMENT = "3";



    public static Uri obtainUri(String type, String param) {
        return Uri.parse(String.format("%1$s:///%2$s/%3$s", INTERNAL_SCHEME, type, param));
    }
    public static Uri obtainUri(String type) {
        return Uri.parse(String.format("%1$s:///%2$s", INTERNAL_SCHEME, type));
    }


    /**
     * Converts a share intent into an internal share uri.
     * @param intent the share intent to convert
     * @return the internal uri, or null if the intent is not a supported share
     * */
    public static Uri convertIntentToUriForShareAction(@NonNull Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        if (action.equals(Intent.ACTION_SEND)) {
            if (type.startsWith("video/")) {
                Uri returnUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                return Uri.parse(INTERNAL_SCHEME + ":///" + PATH_SHARE + "?"
                        + QUERY_ARG_ACTION + "=" + action + "&"
                        + QUERY_ARG_TYPE + "=video" + "&"
                        + QUERY_ARG_STR_URI + "=" + Uri.encode(returnUri.toString())
                );
            } else if (type.equals("text/plain")) {
                String shareUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
                // The full shared text is encoded here; extracting the URL from it happens later
                // in routeAction.
                return Uri.parse(INTERNAL_SCHEME + ":///" + PATH_SHARE + "?"
                        + QUERY_ARG_ACTION + "=" + action + "&"
                        + QUERY_ARG_TYPE + "=text" + "&"
                        + QUERY_ARG_STR_URI + "=" + Uri.encode(shareUrl)
                );
            }
        } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)
                && type.startsWith("video/")) {
            ArrayList<Uri> returnUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            JSONArray jarr = new JSONArray();
            if (returnUri != null && returnUri.size() > 0) {

                for (Uri uri : returnUri) {
                    // Each stream URI is encoded once before going into the array, and the array
                    // text is encoded again below, so items are encoded twice.
                    jarr.put(Uri.encode(uri.toString()));
                }
                return Uri.parse(INTERNAL_SCHEME + ":///" + PATH_SHARE + "?"
                        + QUERY_ARG_ACTION + "=" + action + "&"
                        + QUERY_ARG_TYPE + "=video" + "&"
                        + QUERY_ARG_STR_URI + "=" + Uri.encode(jarr.toString())
                );
            }
        }
        // Null is returned for other actions or MIME types, and for a multiple share with no
        // streams.
        return null;
    }
}
