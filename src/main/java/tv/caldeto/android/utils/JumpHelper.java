/*
 * Builds and launches Intents that move the user between screens or out to share targets. Most
 * navigation methods target HomeActivity and pack the fragment class name, a route type
 * ("replace", or "put" in addFragment), an internal_manager flag and query extras. Overloads that
 * take a model object also send it as extra_model and log a "click" event from its event bundle,
 * while id-only overloads skip logging. jumpToCustomFragment is the dispatcher that picks among
 * these launchers from a recommend sub-type and a feed item. Share methods start a send Intent and
 * then log "share" to both statistics channels.
 */
package tv.caldeto.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.HomeActivity;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.event.ChangeMainTabEvent;
import tv.caldeto.android.event.OpenFeedPageEvent;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.fragment.AllBoardsFragment;
import tv.caldeto.android.fragment.BoardFeedDetailFragment;
import tv.caldeto.android.fragment.CustomPostFragment;
import tv.caldeto.android.fragment.MainFragment;
import tv.caldeto.android.fragment.PostFragment;
import tv.caldeto.android.fragment.ProfileDiscoverFragment;
import tv.caldeto.android.fragment.ProfileFragment;
import tv.caldeto.android.fragment.TagFeedDetailFragment;
import tv.caldeto.android.fragment.UserSubmittedFragment;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Recommend;
import tv.caldeto.android.model.RecommendDataSubType;
import tv.caldeto.android.model.StatisticsFeedItem;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.StatisticsManager;

/**
 * Holds only static methods and no state, so every call builds a fresh Intent from its arguments
 * alone.
 */
public class JumpHelper {
    public static void startOwnWebActivity(Activity context, String url) {
        Intent intent = new Intent();
        if (!url.startsWith("url:///")) {
            url = "url:///" + url;
        }
        Uri uri = Uri.parse(url);
        // The Intent carries only data, with no action or component, so it resolves only through
        // an activity whose intent filter accepts this scheme; if none does, startActivity throws
        // ActivityNotFoundException to the caller.
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void startShare(Context activity, String url, Bundle bundle) {
        Intent shareIntent = new Intent();
        shareIntent.setAction("android.intent.action.SEND");
        shareIntent.putExtra("android.intent.extra.TEXT", url);
        shareIntent.setType("text/plain");
        // The chooser lets the user pick any app that handles plain text. The statistics calls
        // below run as soon as the chooser opens, whether or not the user completes a share.
        activity.startActivity(Intent.createChooser(shareIntent, "Share To:"));
        StatisticsManager.getInstance().onFireBaseEvent("share", bundle);
        StatisticsManager.getInstance().onEvent("share", bundle);
    }

    public static void shareToFacebook(Context context, String text, Bundle bundle) {
        try {
            // Serves only as an installation check: it throws NameNotFoundException when the
            // package is absent, which jumps to the first catch before any Intent is sent.
            context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            Intent shareIntent = new Intent();
            shareIntent.setAction("android.intent.action.SEND");
            shareIntent.putExtra("android.intent.extra.TEXT", text);
            shareIntent.setType("text/plain");
            // The explicit class name bypasses any chooser. If that component is missing even
            // though the package exists, startActivity throws ActivityNotFoundException, which is
            // caught below.
            shareIntent.setClassName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
            context.startActivity(shareIntent);
            // A bundle passed in by the caller is modified in place by the share_to_app key, so
            // reusing it later carries that key along.
            if (bundle == null)
                bundle = new Bundle();
            bundle.putString("share_to_app", "facebook");
            StatisticsManager.getInstance().onFireBaseEvent("share", bundle);
            StatisticsManager.getInstance().onEvent("share", bundle);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            SCToastUtils.showToast("Please install Facebook first.");
        } catch (ActivityNotFoundException activityNotFoundException) {
            SCToastUtils.showToast("Not found Facebook on you device.");
        }
    }

    public static void shareToWhatsApp(Context context, Uri uri, String text, Bundle bundle) {
        try {
            context.getPackageManager().getApplicationInfo("com.whatsapp", 0);
            Intent shareIntent = new Intent();
            shareIntent.setAction("android.intent.action.SEND");
            // Defaults to text, but a non-null uri is attached as a stream and switches the type
            // to video, e.g. sharing a clip together with caption text.
            shareIntent.setType("text/*");
            if (uri != null) {
                shareIntent.putExtra("android.intent.extra.STREAM", uri);
                shareIntent.setType("video/*");
            }
            shareIntent.putExtra("android.intent.extra.TEXT", text);
            shareIntent.setClassName("com.whatsapp", "com.whatsapp.ContactPicker");
            context.startActivity(shareIntent);
            if (bundle == null)
                bundle = new Bundle();
            // Logging runs only after startActivity returns without throwing; either catch branch
            // shows a toast and logs nothing.
            bundle.putString("share_to_app", "whatsapp");
            StatisticsManager.getInstance().onFireBaseEvent("share", bundle);
            StatisticsManager.getInstance().onEvent("share", bundle);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            SCToastUtils.showToast("Please install WhatsApp first.");
        } catch (ActivityNotFoundException activityNotFoundException) {
            SCToastUtils.showToast("Not found WhatsApp on you device.");
        }
    }

    /**
     * Opens a board's feed sorted newest first and passes the whole Board as extra_model. board
     * must be non-null, since getEventBundle is called on it after launch.
     */
    public static void enterBoard(Context context, Board board) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("fragment", BoardFeedDetailFragment.class.getName());
        intent.putExtra("route_type", "replace");
        intent.putExtra("internal_manager", true);
        intent.putExtra("query_type","board");
        intent.putExtra("extra_model",board);
        intent.putExtra("query_sort", "newest");
        context.startActivity(intent);

        StatisticsManager.getInstance().onEvent("click", board.getEventBundle());
    }

    /**
     * Routes a tap on recommended content, and does nothing when subType is null. Target "feed"
     * with showMore posts an OpenFeedPageEvent. "single" or "feed" without showMore opens the
     * tapped item itself. A "list" target, or showMore with any target other than "feed", opens a
     * list screen. Any other target with showMore false does nothing.
     */
    public static void jumpToCustomFragment(Context context, Recommend recommend,
                                      RecommendDataSubType subType, FeedItemData feedItemData, String blobIds,
                                            boolean showMore) {
        if(subType != null) {
            if ("feed".equals(subType.getJumpTarget()) && showMore) {
                EventDispatcher.post(new OpenFeedPageEvent());
            } else if (!"list".equals(subType.getJumpTarget()) && !showMore) {
                if ("single".equals(subType.getJumpTarget()) ||
                        ("feed".equals(subType.getJumpTarget()) && !showMore)) {
                    // feedItemData must be non-null here. Post-like types open PostFragment, and
                    // board, user and tag types open their own screens after casting getModel() to
                    // the matching class; any other type is ignored.
                    if (feedItemData.getType() == FeedItem.Type.FEED_POST_BIG_VIDEO || feedItemData.getType() == FeedItem.Type.FEED_POST_BIG_GIF ||
                            feedItemData.getType() == FeedItem.Type.FEED_POST_BIG_MULTI ||
                            feedItemData.getType() == FeedItem.Type.FEED_POST_LIST_GIF || feedItemData.getType() == FeedItem.Type.FEED_POST_LIST_MULTI || feedItemData.getType() == FeedItem.Type.FEED_POST_LIST_VIDEO
                            || feedItemData.getType() == FeedItem.Type.FEED_POST_SIMPLE ||
                            feedItemData.getType() == FeedItem.Type.FEED_GIF_POST || feedItemData.getType() == FeedItem.Type.FEED_VIDEO_POST ||
                            feedItemData.getType() == FeedItem.Type.FEED_MULTI_POST)
                        enterPost(context, feedItemData);
                    else if (feedItemData.getType() == FeedItem.Type.FEED_BOARD || feedItemData.getType() == FeedItem.Type.FEED_RELATED_HEAD_BOARD) {
                        Board board = (Board) feedItemData.getModel();
                        enterBoard(context, board);
                    } else if (feedItemData.getType() == FeedItem.Type.FEED_USER || feedItemData.getType() == FeedItem.Type.FEED_RELATED_HEAD_USER) {
                        User user = (User) feedItemData.getModel();
                        enterProfile(context, user);
                    } else if (feedItemData.getType() == FeedItem.Type.FEED_TAG || feedItemData.getType() == FeedItem.Type.FEED_RELATED_HEAD_TAG) {
                        Tag tag = (Tag) feedItemData.getModel();
                        enterTag(context, tag);
                    }
                }
            } else {
                // The user_submitted id is checked before the sub-type, so it wins even when the
                // sub-type is "post". replaceFragment merges its bundle into the launch Intent.
                if ("user_submitted".equals(subType.getId())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("query_type", "custom");
                    bundle.putString("query_arg", subType.getListSubPath());
                    bundle.putString("extra_text", blobIds);
                    if (!TextUtils.isEmpty(subType.getTitle())) {
                        bundle.putString("extra_title", subType.getTitle());
                    }
                    JumpHelper.replaceFragment(context, UserSubmittedFragment.class, bundle);
                } else if ("post".equals(subType.getSubType())) {
                    JumpHelper.enterCustomPosts(context, subType, blobIds);
                } else if ("board".equals(subType.getSubType())) {
                    JumpHelper.enterAllBoard(context);
                } else if ("user".equals(subType.getSubType())) {
                    JumpHelper.enterProfileDiscover(context);
                } else {
                    // Unknown or null sub-types fall back to the same custom posts list as "post".
                    JumpHelper.enterCustomPosts(context, subType, blobIds);
                }
            }
        }
    }

    /**
     * Id-only variant that sends boardId as query_arg instead of a model and logs no click event.
     */
    public static void enterBoard(Context context,String boardId) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("fragment", BoardFeedDetailFragment.class.getName());
        intent.putExtra("route_type", "replace");
        intent.putExtra("internal_manager", true);
        intent.putExtra("query_type","board");
        intent.putExtra("query_arg",boardId);
        intent.putExtra("query_sort", "newest");
        context.startActivity(intent);
    }

    public static void enterProfile(Context context, User user) {
        enterProfile(context, user, false);
    }

    /**
     * A null user, an empty id, or the logged-in user's own id switches to the main profile tab
     * instead of opening a profile screen, so tapping one's own avatar lands on the tab.
     * AppContext's login id must be non-null, because equals is called on it.
     */
    public static void enterProfile(Context context, User user,boolean messageSrc) {
        if (user != null && !TextUtils.isEmpty(user.getId()) && !AppContext.getInstance().getLoginId().equals(user.getId())) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.putExtra("fragment", ProfileFragment.class.getName());
            intent.putExtra("route_type", "replace");
            intent.putExtra("internal_manager", true);
            intent.putExtra("extra_model", user);
            intent.putExtra("extra_id", user.getId());
            intent.putExtra("message_src",messageSrc);
            context.startActivity(intent);

            StatisticsManager.getInstance().onEvent("click", user.getEventBundle());
        } else
            EventDispatcher.post(new ChangeMainTabEvent(MainFragment.INDEX_PROFILE));
    }

    public static void enterProfile(Context context, String userId) {
        enterProfile(context, userId, false);
    }

    /**
     * Applies the same self check by id alone; no model is attached and no click event is logged.
     */
    public static void enterProfile(Context context, String userId,boolean messageSrc) {
        if (!TextUtils.isEmpty(userId) && !AppContext.getInstance().getLoginId().equals(userId)) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.putExtra("fragment", ProfileFragment.class.getName());
            intent.putExtra("route_type", "replace");
            intent.putExtra("internal_manager", true);
            intent.putExtra("message_src",messageSrc);
            intent.putExtra("extra_id", userId);
            context.startActivity(intent);
        } else
            EventDispatcher.post(new ChangeMainTabEvent(MainFragment.INDEX_PROFILE));
    }

    
    /**
     * The tag screen gets the tag's id as query_arg and the Tag itself as extra_model. The String
     * overload below sends only the text as query_arg and logs nothing.
     */
    public static void enterTag(Context context, Tag tag) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("query_type", "tag");
        intent.putExtra("query_arg", tag.getId());
        intent.putExtra("query_sort", "newest");
        intent.putExtra("fragment", TagFeedDetailFragment.class.getName());
        intent.putExtra("route_type", "replace");
        intent.putExtra("internal_manager", true);
        intent.putExtra("extra_model", tag);
        context.startActivity(intent);

        StatisticsManager.getInstance().onEvent("click", tag.getEventBundle());
    }

    public static void enterTag(Context context, String tag) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("query_type", "tag");
        intent.putExtra("query_arg", tag);
        intent.putExtra("query_sort", "newest");
        intent.putExtra("fragment", TagFeedDetailFragment.class.getName());
        intent.putExtra("route_type", "replace");
        intent.putExtra("internal_manager", true);
        context.startActivity(intent);
    }

    /**
     * Here subPath goes into query_type itself. The RecommendDataSubType overload instead fixes
     * query_type to "custom" and puts the sub-path in query_arg. title is added only when
     * non-empty.
     */
    public static void enterCustomPosts(Context context, String subPath, String title, String blobIds) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("query_type", subPath);
        intent.putExtra("extra_text",blobIds);
        if(!TextUtils.isEmpty(title))
            intent.putExtra("extra_title",title);
        intent.putExtra("fragment", CustomPostFragment.class.getName());
        intent.putExtra("route_type", "replace");
        intent.putExtra("internal_manager", true);
        context.startActivity(intent);
    }

    public static void enterCustomPosts(Context context, RecommendDataSubType jumper) {
        // Delegates with a null blobIds, so extra_text is present but null.
        enterCustomPosts(context,jumper,null);
    }

    public static void enterCustomPosts(Context context, RecommendDataSubType jumper,String blobIds) {
        Intent intent = new Intent(context, HomeActivity.class);
        if(!TextUtils.isEmpty(jumper.getTitle()))
            intent.putExtra("extra_title",jumper.getTitle());
        intent.putExtra("query_type", "custom");
        intent.putExtra("query_arg", jumper.getListSubPath());
        intent.putExtra("extra_text", blobIds);
        intent.putExtra("fragment", CustomPostFragment.class.getName());
        intent.putExtra("route_type", "replace");
        intent.putExtra("internal_manager", true);
        context.startActivity(intent);
    }

    /**
     * Derives qt from the model only when it is a StatisticsFeedItem; otherwise qt stays null and
     * the launched post gets a null query_arg.
     */
    public static void enterPost(Context context, FeedItemData feedItemData) {
        String qt = null;
        if (feedItemData.getModel() instanceof StatisticsFeedItem) {
            qt = ((StatisticsFeedItem) feedItemData.getModel()).getQt();
        }
        enterPost(context, feedItemData, qt);
    }

    public static void enterPost(Context context, FeedItemData feedItemData, String qt) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("query_arg", qt);
        intent.putExtra("fragment", PostFragment.class.getName());
        intent.putExtra("extra_model", feedItemData);
        intent.putExtra("route_type", "replace");
        intent.putExtra("internal_manager", true);
        context.startActivity(intent);

        //通知类型不进行统计
        if (!"PUSH".equals(qt)) {
            // Apart from the PUSH case, a click is logged only for models that carry statistics,
            // since only StatisticsFeedItem supplies getEventBundle here.
            if (feedItemData.getModel() instanceof StatisticsFeedItem) {
                StatisticsManager.getInstance().onEvent("click", ((StatisticsFeedItem) feedItemData.getModel()).getEventBundle());
            }
        }
    }

    public static void enterProfileDiscover(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("fragment", ProfileDiscoverFragment.class.getName());
        intent.putExtra("route_type", "replace");
        intent.putExtra("internal_manager", true);
        context.startActivity(intent);
    }

    public static void enterAllBoard(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("fragment", AllBoardsFragment.class.getName());
        intent.putExtra("route_type", "replace");
        intent.putExtra("internal_manager", true);
        context.startActivity(intent);
    }

    public static void replaceFragment(Context context, Class<? extends Fragment> classz) {
        replaceFragment(context, classz, null);
    }

    /**
     * Bundle extras are merged after the fixed ones, so a bundle holding "fragment", "route_type"
     * or "internal_manager" overrides them.
     */
    public static void replaceFragment(Context context, Class<? extends Fragment> classz, Bundle bundle) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("fragment", classz.getName());
        intent.putExtra("route_type", "replace");
        intent.putExtra("internal_manager", true);
        if (bundle != null)
            intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Works like the overload above but lets the caller set internal_manager, which every other
     * launcher here sets to true.
     */
    public static void replaceFragment(Context context, Class<? extends Fragment> classz, boolean internalManager, Bundle bundle) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("fragment", classz.getName());
        intent.putExtra("route_type", "replace");
        intent.putExtra("internal_manager", internalManager);
        if (bundle != null)
            intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void addFragment(Context context, Class<? extends Fragment> classz, Bundle bundle) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("fragment", classz.getName());
        // The only launcher that uses route type "put" rather than "replace".
        intent.putExtra("route_type", "put");
        intent.putExtra("internal_manager", true);
        if (bundle != null)
            intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
