/*
 * Count and status information for a post, read by Gson from the post's JSON. It holds the
 * permission, like and dislike counts, page views, like status, favourite flag, comment count,
 * points and video item count. Keys that are missing from the JSON leave their fields at 0 or
 * false.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

public class PostCountInfo extends FeedItem {

    @SerializedName("permission")
    private int permission;

    /**
     * The JSON key "like_num" maps to likeCount, and "dislike_num" below maps to dislikeCount, so
     * the Java names do not follow the keys.
     */
    @SerializedName("like_num")
    private int likeCount;

    @SerializedName("dislike_num")
    private int dislikeCount;

    @SerializedName("pv")
    private int pv;

    @SerializedName("like_status")
    private int likeStatus;

    /**
     * The boolean is named isFav, so its getter is isFav() and its setter is setFav(boolean).
     */
    @SerializedName("is_fav")
    private boolean isFav;

    @SerializedName("comment_count")
    private int commentCount;

    @SerializedName("point")
    private int point;

    @SerializedName("video_item_count")
    private int videoItemCount;


    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getVideoItemCount() {
        return videoItemCount;
    }

    public void setVideoItemCount(int videoItemCount) {
        this.videoItemCount = videoItemCount;
    }
}
