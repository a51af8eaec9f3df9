package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * A comment in a user's comment history, with the thumbnail of the post it was made on.
 */
public class UserComment extends FeedItem {

    @SerializedName("post_id")
    private String postId;

    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * HTML text.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("create_time")
    private long createTime;

    @SerializedName("points")
    private int points;

    public String getPostId() {
        return postId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getPoints() {
        return points;
    }
}
