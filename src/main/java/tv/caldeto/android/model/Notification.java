/*
 * Base model for notifications, with creation time, default avatar, text content and a list of
 * source items. Single adds one target item and Multi adds a list of targets. Both are inner
 * classes that extend Notification and are mapped to their own type codes in the feed factory
 * table.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Notification extends StatisticsFeedItem {
    @SerializedName("create_time")
    private long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public String getDefaultAvatar() {
        return defaultAvatar;
    }

    public void setDefaultAvatar(String defaultAvatar) {
        this.defaultAvatar = defaultAvatar;
    }

    @SerializedName("default_avatar")
    private String defaultAvatar;

    @SerializedName("content")
    private String content;

    /**
     * Elements are declared as FeedItem, so each one is resolved to a subclass by its own "type".
     */
    @SerializedName("srcs")
    private List<FeedItem> srcs;

    public List<FeedItem> getSrcs() {
        return srcs;
    }

    public String getContent() {
        return content;
    }


    /**
     * Inner, not static, class, so creating one with new in Java requires an enclosing
     * Notification instance.
     */
    public class Single extends Notification {
        @SerializedName("target")
        private FeedItem target;

        public FeedItem getTarget() {
            return target;
        }
    }

    public class Multi extends Notification {
        @SerializedName("targets")
        private List<FeedItem> targets;

        public List<FeedItem> getTargets() {
            return targets;
        }
    }
}
