/*
 * Holds a board record that Gson fills from JSON keys such as follow_num, post_num, imgs and
 * posts: counts, name, description, logo, permission, images, posts and an announcement with its
 * version. The follow flag, follow count, name, announcement, its version and permission have
 * setters, so callers can update them in place. Description, post count, images, posts and logo
 * have only getters, so they change only through deserialization.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Board extends StatisticsFeedItem {


    @SerializedName("announcement")
    private String announcement;

    @SerializedName("announcement_version")
    private int announcementVersion;

    @SerializedName("follow_num")
    private int followCount;

    @SerializedName("name")
    private String name;

    @SerializedName("desc")
    private String desc;

    @SerializedName("post_num")
    private int postCount;

    @SerializedName("imgs")
    private List<Photo> images;

    @SerializedName("following")
    private boolean following;

    /**
     * The wildcard element type lets callers read elements as FeedItem, but nothing can be added
     * to the list through this reference.
     */
    @SerializedName("posts")
    private List<? extends FeedItem> posts;

    @SerializedName("logo")
    private String logo;

    @SerializedName("permission")
    private int permission;

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public int getAnnouncementVersion() {
        return announcementVersion;
    }

    public void setAnnouncementVersion(int announcementVersion) {
        this.announcementVersion = announcementVersion;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public int getPostCount() {
        return postCount;
    }

    public List<Photo> getImages() {
        return images;
    }

    /**
     * Uses the first image as the cover. Returns null both when the imgs key was absent, leaving
     * the list null, and when it held an empty array.
     */
    public Photo getCover() {
        return (images != null && images.size() > 0) ? images.get(0) : null;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public List<? extends FeedItem> getPosts() {
        return posts;
    }

    public String getLogo() {
        return logo;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
