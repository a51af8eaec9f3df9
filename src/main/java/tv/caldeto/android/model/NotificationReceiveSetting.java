/*
 * Per-category notification receive settings, each stored as an int and read by Gson from its own
 * snake_case key. The categories are today-on-6chan, most viral, new friend, point change, follow,
 * new post, comment and reply. Each field has a plain getter and setter, and the fields are
 * package-private. A key missing from the JSON leaves its field at 0.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

public class NotificationReceiveSetting extends StatisticsFeedItem {

    public int getToDayOn6Chan() {
        return toDayOn6Chan;
    }

    public void setToDayOn6Chan(int toDayOn6Chan) {
        this.toDayOn6Chan = toDayOn6Chan;
    }

    /**
     * The JSON key is "today_on_6chan", while the Java name is spelled toDayOn6Chan, so the
     * annotation is what links the two.
     */
    @SerializedName("today_on_6chan")
    int toDayOn6Chan;

    public int getMostViral() {
        return mostViral;
    }

    public void setMostViral(int mostViral) {
        this.mostViral = mostViral;
    }

    @SerializedName("most_viral")
    int mostViral;

    public int getNewFriend() {
        return newFriend;
    }

    public void setNewFriend(int newFriend) {
        this.newFriend = newFriend;
    }

    @SerializedName("new_friend")
    int newFriend;

    public int getPointChange() {
        return pointChange;
    }

    public void setPointChange(int pointChange) {
        this.pointChange = pointChange;
    }

    @SerializedName("point_change")
    int pointChange;


    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    @SerializedName("follow")
    int follow;

    public int getNewPost() {
        return newPost;
    }

    public void setNewPost(int newPost) {
        this.newPost = newPost;
    }

    @SerializedName("new_post")
    int newPost;

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    @SerializedName("comment")
    int comment;


    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    @SerializedName("reply")
    int reply;

}
