/*
 * Serves as the Serializable base model, with a string id and an int type read from the id and
 * type keys. The nested Type class groups named int constants. Subclasses inherit both fields and
 * the ViewItem interface. The adapter factory refuses SYS_INVALID (0) as a subtype label. An item
 * read from JSON without a type key also keeps type 0, because Gson leaves an absent int field at
 * its default.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import tv.caldeto.android.collection.ViewItem;

/**
 * With no serialVersionUID declared, Java computes one from the class's shape, so adding or
 * changing members here or in subclasses breaks reading older serialized forms. Subclass fields
 * are serialized too and need serializable types.
 */
public class FeedItem implements Serializable, ViewItem {

    @SerializedName("id")
    private String id;

    /**
     * Package-private, so classes in this package may read or assign it directly as well as
     * through the accessors.
     */
    @SerializedName("type")
    int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Holds only compile-time int constants, grouped under banner comments. Java inlines such
     * constants into the code that uses them, so changing a value requires recompiling every user.
     */
    public static class Type {

        /************************ MASKS ************************/
        public static final int VALID_MASK = 0x7000;

        /**
         * This bit, POST_MASK and COUNTER_MASK together make up VALID_MASK: 0x4000 | 0x2000 |
         * 0x1000 = 0x7000, which covers bits 12 to 14 and nothing else.
         */
        public static final int USEFUL_MASK = 0x4000;

        /**
         * Since the masks cover only bits 12 to 14, a code such as FEED_BOARD 0x11008 ANDed with
         * VALID_MASK gives 0x1000, equal to COUNTER_MASK. Its leading bit 16 falls outside every
         * mask.
         */
        public static final int COUNTER_MASK = 0x1000;

        /************************ POST ************************/

        public static final int POST_MASK = 0x2000;

        public static final int POST_EMOTION_META = 0x21041;

        public static final int POST_COMMENT = 0x21022;

        public static final int POST_EMOTION = 0x21042;

        public static final int POST_POST_INFO = 0x21011;

        public static final int POST_GIF = 0x21001;

        public static final int POST_REPLY = 0x21023;

        public static final int POST_COMMENT_ADD = 0x21043;

        public static final int POST_COMMENT_SWITCH = 0x20021;

        public static final int POST_SEE_ALL_COMMENTS = 0x20024;

        public static final int POST_VIDEO = 0x21003;

        /************************ POST END ************************/

        /************************ CONTENT TO POST ************************/

        public static final int CONTENT_TO_POST = 0x21041;

        public static final int CONTENT_TO_POST_TITLE
                = 0x21042;

        public static final int CONTENT_TO_POST_ADD_MORE = 0x21045;

        public static final int CONTENT_TO_POST_SUGGEST_TAG_TITLE = 0x21046;

        public static final int CONTENT_TO_POST_CAMERA = 0x21048;

        public static final int CONTENT_TO_POST_BUTTONS = 0x21049;

        /************************ CONTENT TO POST END ************************/



        /************************ COLLECTION ************************/

        public static final int COLLECTION_GROUP = 0x41001;

        public static final int COLLECTION_SLIDE = 0x41002;

        public static final int COLLECTION_SLIDE_TAG = 0x41003;

        public static final int COLLECTION_SLIDE_BOARD = 0x41004;

        /************************ COLLECTION END ************************/


        /************************ SYS ************************/

        public static final int SYS_INVALID = 0x000;

        /**
         * The SYS codes run from 0x000 to 0x009, all below every mask bit, so ANDing any of them
         * with VALID_MASK gives 0.
         */
        public static final int SYS_LOAD_MORE = 0x001;

        public static final int SYS_LABEL = 0x002;

        public static final int SYS_TEXT = 0x003;

        public static final int SYS_EMPTY = 0x004;

        public static final int SYS_TOTAL = 0x005;

        public static final int SYS_CREATE = 0x006;

        public static final int SYS_EDIT_LABEL = 0x007;

        public static final int SYS_JUMPER = 0x008;

        public static final int SYS_API_ERROR = 0x009;


        /************************ OBJ ************************/

        public static final int OBJ_USER_SETTING = 0x50001;


        /************************ FEED ************************/

        public static final int FEED_HISTORY = 0x10010;

        public static final int FEED_ITEM_LOGIN = 0x10019;

        public static final int FEED_MESSAGE_SINGLE = 0x1001A;

        public static final int FEED_MESSAGE_COLLECTION = 0x1001B;

        public static final int FEED_ITEM_CREATE_BOARD = 0x1001C;

        public static final int FEED_ITEM_BE_MODERATE_ONLY = 0x1001D;

        public static final int FEED_ITEM_BE_MODERATE_NORMAL = 0x1001E;

        public static final int FEED_RANK_USER = 0x10020;


        /**
         * The FEED block spans several hex ranges (0x100xx, 0x110xx, 0x130xx, 0x140xx) and is not
         * in numeric order, so finding whether a value is taken means searching the whole block
         * rather than its neighbours.
         */
        public static final int FEED_PUBLISHING = 0x11004;

        public static final int FEED_TAG = 0x11007;

        public static final int FEED_CATEGORY =
                0x11009;

        public static final int FEED_USER = 0x1100A;

        public static final int FEED_SUGGEST = 0x1100B;

        public static final int FEED_USER_COMMENT = 0x1100C;

        public static final int FEED_BOARD = 0x11008;

        public static final int FEED_USER_BOARD_MASTER =
                0x11017;

        public static final int FEED_USER_BOARD_SLAVE =
                0x11018;

        public static final int FEED_NOTIFICATION = 0x1100E;

        public static final int FEED_POST_SIMPLE =
                0x1100D;

        public static final int FEED_DOWNLOAD = 0x1100F;

        public static final int FEED_GUIDE = 0x11021;

        public static final int FEED_BOARD_ANNOUNCEMENT = 0x11022;

        public static final int FEED_MOST_VIRAL_USERS = 0x11024;

        public static final int FEED_MOST_VIRAL_BOARDS = 0x11025;

        public static final int FEED_HOST_CONFIG = 0x11026;

        public static final int FEED_RECOMMEND = 0x14023;

        public static final int FEED_RECOMMEND_FEED_TITLE = 0x14024;

        public static final int FEED_SPACE = 0x14025;

        public static final int FEED_RECOMMEND_COUNTED = 0x11023;

        public static final int FEED_RECOMMEND_STAGGERED = 0x14026;

        public static final int FEED_RECOMMEND_BOARD_DESC =
                0x14027;

        public static final int FEED_RECOMMEND_TAG_DESC =
                0x14028;

        public static final int FEED_RECOMMEND_YOU_MAY_MISSED =
                0x14029;

        public static final int FEED_RELATED_HEAD_USER = 0x1402A;

        public static final int FEED_RELATED_HEAD_TAG = 0x1402B;

        public static final int FEED_RELATED_HEAD_BOARD = 0x1402C;

        public static final int FEED_VIDEO_POST = 0x13002;

        public static final int FEED_GIF_POST = 0x13001;

        public static final int FEED_MULTI_POST = 0x13003;

        public static final int FEED_POST_BIG_VIDEO =
                0x13011;

        public static final int FEED_POST_BIG_MULTI =
                0x13012;

        public static final int FEED_POST_BIG_GIF =
                0x13013;

        public static final int FEED_POST_LIST_VIDEO =
                0x13021;

        public static final int FEED_POST_LIST_MULTI =
                0x13022;

        public static final int FEED_POST_LIST_GIF =
                0x13023;


        /************************ USER_PERMISSION ************************/
        public static final int USER_PERMISSION_POST_CREATE = 0x61001;

        public static final int USER_PERMISSION_POST_ITEM_COUNT = 0x61002;

        public static final int USER_PERMISSION_POST_ITEM_DURATION = 0x61003;

        public static final int USER_PERMISSION_POST_ITEM_SIZE = 0x61004;

        public static final int USER_PERMISSION_POST_TAG_SIZE = 0x61005;

        public static final int USER_PERMISSION_POST_TAG_CREATE = 0x61006;

        /************************ SERVER_CONFIG ************************/
        public static final int SERVER_CONFIG_SHARE_WHITE_LIST = 0x71001;

    }

}
