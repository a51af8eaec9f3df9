/*
 * Holds the string and integer values the feed code shares: query parameters, click and action
 * names, extra keys, error codes and view types, each set grouped in its own nested holder class
 * and read as Constant.Group.NAME. Two builders, getGifString and getFavString, turn a gif or a
 * post into an anchor-tag string. The two regular expressions, GIF_COMMENT_PATTERN and
 * FAV_COMMENT_PATTERN, are written to match those strings. Several groups reuse the same literal,
 * so a value alone does not tell which group it came from.
 */
package tv.caldeto.android.feed;

import tv.caldeto.android.model.Post;
import tv.caldeto.android.model.PostItem;

/**
 * The nested classes are inner, not static, classes. Every member they hold is a static final
 * compile-time constant, which Java allows, so no Constant instance is needed to read them.
 */
public class Constant {

    /**
     * Comment ordering codes. Best is 0 and newest is 1, so an int field left at its default of 0
     * equals TYPE_BEST_COMMENT.
     */
    public class CommentType {
        public static final int TYPE_NEWEST_COMMENT  = 1;
        public static final int TYPE_BEST_COMMENT   = 0;
    }
    /**
     * Vote state is encoded as a sign: +1 for up, -1 for down and 0 for none.
     */
    public class UpDownStatus {
        public static final int UP  = 1;
        public static final int DOWN   = -1;
        public static final int NORMAL= 0;
    }

    /**
     * Label names. The same literals are used for ClickType.TYPE_CLICK_EDIT_NOTICE and
     * TYPE_CLICK_EDIT_RULE, so those click types compare equal to these values.
     */
    public class Label{
        public static final String NOTICE = "notice";
        public static final String RULE = "rule";
    }


    /**
     * Each content type is a Label name followed by _description or _create. For example, notice
     * plus _create gives notice_create, and rule plus _description gives rule_description.
     */
    public class LabelContentType{
        public static final String NOTICE_DESCRIPTION = "notice_description";
        public static final String NOTICE_CREATE = "notice_create";
        public static final String RULE_DESCRIPTION = "rule_description";
        public static final String RULE_CREATE = "rule_create";
    }
    public class QueryStyle {
        public static final String GALLERY = "gallery";
        public static final String LIST = "list";
        public static final String BIG = "big";
    }

    public class QueryTime {
        public static final String ALL = "all";
        public static final String DAY = "day";
        public static final String HOUR = "hour";
        public static final String WEEK = "week";
        public static final String MONTH = "month";

    }

    public class QuerySort {
        public static final String NEWEST = "newest";
        public static final String POPULAR = "popularity";
        public static final String RISING = "rising";
        public static final String RANDOM = "random";
    }

    /**
     * Key names, all prefixed with query_. ARG_EXTRA_1 is a separate key from ARG, so a second
     * argument can be stored next to the first.
     */
    public class QueryParam {
        public static final String STYLE = "query_style";
        public static final String TIME = "query_time";
        public static final String SORT = "query_sort";
        public static final String TYPE = "query_type";
        public static final String ARG = "query_arg";
        public static final String ARG_EXTRA_1 = "query_arg_extra_1";
    }

    /**
     * SUBMITTED and MOST_VIRAL use the same literals as QueryType.MORE_USER_SUBMITTED and
     * QueryType.MOST_VIRAL, so equals returns true across the two groups.
     */
    public class POST_CATEGORY {
        public final static String FEED = "feed";
        public final static String STUMBLE = "stumble_upon";
        public final static String STAFF = "staff_picks";
        public final static String SUBMITTED = "user_submitted";
        public final static String MOST_VIRAL = "most_viral";
    }

    /**
     * Click identifiers. Action reuses DELETE, DELETE_TAG and DELETE_COMMENT directly, and it
     * appends suffixes to LIKE and DISLIKE. Changing one of these literals therefore changes those
     * action strings too.
     */
    public class ClickType {
        public final static String TYPE_CLICK_AVATAR = "avatar";
        public final static String TYPE_CLICK_USER = "user";
        public final static String TYPE_CLICK_TITLE = "title";
        public final static String TYPE_CLICK_JUMP = "jump";
        public final static String TYPE_CLICK_BOARD = "board";
        public final static String TYPE_CLICK_MORE = "more";
        public final static String TYPE_CLICK_ADD = "add";
        public final static String TYPE_CLICK_FOLLOW = "follow";
        public final static String TYPE_CLICK_DELETE = "delete";
        public final static String TYPE_CLICK_LIKE = "like";
        public final static String TYPE_CLICK_DISLIKE = "dislike";
        public final static String TYPE_CLICK_SHARE = "share";
        public final static String TYPE_CLICK_FORWARD = "forward";
        public final static String TYPE_CLICK_FULLSCREEN = "fullscreen";
        public final static String TYPE_CLICK_DOU = "dou";
        public final static String TYPE_CLICK_REPLY = "reply";
        public final static String TYPE_CLICK_TAG = "tag";
        public final static String TYPE_CLICK_ADD_TAG = "add_tag";
        public final static String TYPE_CLICK_DELETE_TAG = "delete_tag";
        public final static String TYPE_CLICK_SHOW_TAG = "show_tag";
        public final static String TYPE_CLICK_SHOW_COMMENT = "show_comment";
        public final static String TYPE_CLICK_DELETE_COMMENT = "delete_comment";
        public final static String TYPE_CLICK_HIGHLIGHT_COMMENT = "highlight_comment";
        public final static String TYPE_CLICK_FOLLOW_BOARD = "follow_board";
        public final static String TYPE_CLICK_FOLLOW_USER = "follow_user";
        public final static String TYPE_CLICK_FOLLOW_TAG = "follow_tag";
        public final static String TYPE_CLICK_MATURE = "mature";
        public final static String TYPE_CLICK_MODERATE = "moderate";
        public final static String TYPE_CLICK_SELECT = "select";
        public final static String TYPE_CLICK_DOWNLOAD = "download";
        /**
         * These two are equal to Label.NOTICE and Label.RULE rather than to a click-specific word.
         */
        public final static String TYPE_CLICK_EDIT_NOTICE = "notice";
        public final static String TYPE_CLICK_EDIT_RULE = "rule";
        public final static String TYPE_CLICK_LOGIN = "login";
        public static final String TYPE_CLICK_HOLDER = "holder";
        public static final String TYPE_CLICK_NAME = "name";
        public static final String TYPE_CLICK_SORT = "sort";
        public final static String TYPE_CLICK_FAV = "fav";
        public final static String TYPE_CLICK_SHOW = "show";
        public final static String TYPE_CLICK_HIDE = "hide";
        public final static String TYPE_CLICK_CLOSE = "close";
        public static final String TYPE_CLICK_RESTART = "restart";
        public final static String TYPE_CLICK_FEEDBACK = "feedback";
        public final static String TYPE_CLICK_CREATE = "create";
        public final static String TYPE_CLICK_POST = "post";
        public final static String TYPE_CLICK_NEXT = "next";
        public final static String TYPE_CLICK_RATE = "rate";
        public static final String TYPE_CLICK_COMPLETE_SHARE = "complete_share";
        public static final String TYPE_CLICK_COMPLETE_PANEL_DOWNLOAD = "complete_download";
        public static final String TYPE_CLICK_COMPLETE_SHARE_FACEBOOK = "share_to_facebook";
        public static final String TYPE_CLICK_COMPLETE_SHARE_WHATSAPP = "share_to_whats_app";
        public static final String TYPE_CLICK_HOLDER_ITEM_IN_SLIDE ="holder_item_in_slide";



    }

    /**
     * Several values coincide with other groups. TAG, BOARD and USER match RecommendSubDataType,
     * and FAV matches ClickType.TYPE_CLICK_FAV. A string comparison cannot tell these apart by
     * value.
     */
    public class QueryType {
        public final static String USER_BY_FACEBOOK = "user_by_facebook";
        public final static String USER_BY_SUGGESTED = "user_by_suggested";
        public final static String USER_BY_SEARCH = "user_by_search";
        public final static String USER_BY_BOARD = "user_by_board";
        public final static String MORE_USER_SUBMITTED = "user_submitted";
        public final static String MOST_VIRAL = "most_viral";
        public final static String TAG = "tag";
        public final static String BOARD = "board";
        public final static String FEED = "feed";
        public final static String SEARCH = "search";
        public final static String SEARCH_USER = "search_user";
        public final static String SEARCH_BOARD = "search_board";
        public final static String SEARCH_BOARD_WITH_FAKE = "search_board_with_fake";
        public final static String HOME_FEED = "home_feed";
        public final static String HOME_FEED_SUGGESTION = "feed_suggestion";
        public final static String BOARD_MOST_VIRAL = "board_most_viral";
        public final static String BOARD_MODERATOR_PICK_POST = "board_moderator_pick_post";
        public final static String BOARD_FOLLOWER = "board_follower";
        public final static String BOARD_CONTROVERSIAL = "controversial";
        public final static String BOARD_MOST_VOTED= "most_voted";
        public final static String BOARD_NO_VOTE = "no_vote";
        public final static String USER = "user";
        public final static String FAV = "fav";
        public final static String FOLLOWING = "following";
        public final static String CUSTOM_JUMPER = "custom";
        public final static String FOLLOWER = "follower";
        public final static String BOARD_FAKE = "board_fake";

    }

    public class RecommendSubDataType {
        public final static String USER = "user";
        public final static String BOARD = "board";
        public final static String TAG = "tag";
        public final static String POST = "post";
    }
    /**
     * Action names. Those built from ClickType are still compile-time constants, so javac copies
     * their values into calling classes, and a change here only reaches callers once they are
     * recompiled.
     */
    public class Action{
        public final static String PRELOAD = "reload";
        public final static String REFRESH = "refresh";
        public final static String DELETE = ClickType.TYPE_CLICK_DELETE;
        public final static String COUNT_REFRESH = "count_refresh";   //  refresh count
        public final static String LOADING_MORE = "load_more";
        public final static String RETRY = "retry";
        public final static String SLIDE_IDLE_ACTION = "no_action";
        public final static String LOAD_RELATED = "load_related";
        public static final String SLIDE_NOT_MORE_DATA = "no_more";
        public static final String SLIDE_RELATED = "related";
        public static final String SLIDE_RECOMMEND_BOARD = "recommend_board";
        public static final String SLIDE_RECOMMEND_USER = "recommend_user";
        public static final String FAVORITE = "favorite";
        public static final String SELECTED = "selected";
        public static final String SEE_ALL_COMMENTS = "see_all_comments";
        public static final String SWITCH_COMMENT = "switch_comment";
        public static final String SHOW_REPLY = "show_reply";
        /**
         * Derived value: TYPE_CLICK_LIKE is like, so this is like_comment. In the same way,
         * DISLIKE_COMMENT is dislike_comment, LIKE_POST is like_post and DISLIKE_POST is
         * dislike_post.
         */
        public static final String LIKE_COMMENT = ClickType.TYPE_CLICK_LIKE + "_comment";
        public static final String HIDE_REPLY = "hide_reply";
        public static final String DISLIKE_COMMENT = ClickType.TYPE_CLICK_DISLIKE + "_comment";
        public static final String SEND_COMMENT = "send_comment";
        /**
         * Written as a literal, but equal to ClickType.TYPE_CLICK_ADD_TAG. DELETE_TAG below takes
         * its value from ClickType by reference instead.
         */
        public static final String ADD_TAG = "add_tag";
        public static final String DELETE_TAG = ClickType.TYPE_CLICK_DELETE_TAG;
        public static final String STAFF_PICK_POST = "staff_pick_post";
        public static final String MODERATOR_PICK_POST= "moderator_pick_post";
        public static final String DELETE_COMMENT = ClickType.TYPE_CLICK_DELETE_COMMENT;
        /**
         * FOLLOW_USER, FOLLOW_TAG and FOLLOW_BOARD repeat the literals of the matching ClickType
         * follow_ constants. FOLLOW_BOARD_IN_LIST has no ClickType counterpart.
         */
        public static final String FOLLOW_USER = "follow_user";
        public static final String FOLLOW_TAG = "follow_tag";
        public static final String FOLLOW_BOARD = "follow_board";
        public static final String FOLLOW_BOARD_IN_LIST = "follow_board_in_list"; // follow board from list
        public static final String LIKE_POST = ClickType.TYPE_CLICK_LIKE + "_post"; // like post
        public static final String DISLIKE_POST = ClickType.TYPE_CLICK_DISLIKE + "_post";
        public static final String HIDE_GP = "hide_gp";
        public static final String ADD_COMMENT = "add_comment";
        /**
         * Equal to ClickType.TYPE_CLICK_HIGHLIGHT_COMMENT, though written out rather than
         * referenced.
         */
        public static final String HIGHLIGHT_COMMENT = "highlight_comment";
    }

    public class Extra {

        /**
         * Keys for extra values. EXTRA_MESSAGE_SRC is the only one without the extra_ prefix.
         */
        public static final String EXTRA_MODEL_ID  = "extra_id";
        public static final String EXTRA_MODEL = "extra_model";
        public static final String EXTRA_COLLECTION = "extra_models";
        public static final String EXTRA_INDEX = "extra_index";
        public static final String EXTRA_TITLE = "extra_title";
        public static final String EXTRA_TEXT = "extra_text";
        public static final String EXTRA_MESSAGE_SRC = "message_src";
    }

    /**
     * CODE_ERROR_FAKE_USER is the only negative code. The three dislike codes run consecutively
     * from 41001 to 41003.
     */
    public class ErrorCode {
        public static final int CODE_ERROR_FAKE_USER = -401;
        public static final int CODE_ERROR_POINT_DISLIKE_1 = 41001;
        public static final int CODE_ERROR_POINT_DISLIKE_2 = 41002;
        public static final int CODE_ERROR_POINT_DISLIKE_3 = 41003;
    }

    /**
     * New from your network is 0 and you may like is 1, so an int left at its default selects
     * TYPE_NEW_FROM_YOUR_NETWORK.
     */
    public class GroupRootType {

        public static final int TYPE_YOU_MAY_LIKE = 1;
        public static final int TYPE_NEW_FROM_YOUR_NETWORK = 0;
    }

    /**
     * Zero-based type indices: tag 0, board 1, user 2.
     */
    public class SlideRootType {
        public static final int TYPE_TAG = 0;
        public static final int TYPE_BOARD = 1;
        public static final int TYPE_USER = 2;
    }

    public static final String FAKE_USER_ID = "fake_user";
    /**
     * Matches the markup built by getGifString. Each .*? is reluctant, so an attribute value stops
     * at the first following quote and a match ends at the first </a>. That lets two gif tags in
     * one text match separately instead of as one span.
     */
    public static final String GIF_COMMENT_PATTERN = "<a url=\".*?\" width=\".*?\" height=\".*?\">.*?</a>";
    /**
     * Matches the markup built by getFavString. The pattern fixes the attribute order as id, name,
     * point, url, share_url, width, height, so a tag with the same attributes in another order
     * does not match.
     */
    public static final String FAV_COMMENT_PATTERN = "<a id=\".*?\" name=\".*?\" point=\".*?\" url=\".*?\" share_url=\".*?\" width=\".*?\" height=\".*?\">.*?</a>";

    /**
     * Returns null for a null gif rather than throwing. Otherwise the URL appears twice, once as
     * the url attribute and once as the link text. Example: url u, width 320, height 240 gives <a
     * url="u" width="320" height="240">u</a>, which GIF_COMMENT_PATTERN matches.
     */
    public static String getGifString(PostItem.Gif gif) {
        if (gif == null) {
            return null;
        }
        return "<a url=\"" + gif.getUrl()
                + "\" width=\"" + gif.getWidth()
                + "\" height=\"" + gif.getHeight() + "\">"
                + gif.getUrl() + "</a>";
    }

    /**
     * Returns null for a null post. A post whose getCover() returns null throws
     * NullPointerException here. The url and share_url attributes both take the cover URL, and
     * width and height also come from the cover. The link text is post.getShareUrl(). Attributes
     * are emitted in the order FAV_COMMENT_PATTERN requires.
     */
    public static String getFavString(Post post) {
        if (post == null) {
            return null;
        }
        return "<a id=\"" + post.getId()
                + "\" name=\"" + post.getName()
                + "\" point=\"" + post.getPoint()
                + "\" url=\"" + post.getCover().getUrl()
                + "\" share_url=\"" + post.getCover().getUrl()
                + "\" width=\"" + post.getCover().getWidth()
                + "\" height=\"" + post.getCover().getHeight() + "\">"
                + post.getShareUrl() + "</a>";
    }

}
