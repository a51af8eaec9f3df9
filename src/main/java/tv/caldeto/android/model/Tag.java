/*
 * Holds one tag as read from JSON with Gson: its name, post and follower counts, whether the user
 * follows it, sample posts and images. getCover picks the first image. The nested Remove and Add
 * classes each carry a single Tag, so a receiver can tell removal from addition by type alone.
 */
package tv.caldeto.android.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Tag extends StatisticsFeedItem {

    @SerializedName("name")
    private String name;
    @SerializedName("post_num")
    private int postCount;

    @SerializedName("following")
    private boolean following;

    /**
     * With a wildcard element type, callers can read FeedItems from this list but cannot add
     * anything except null.
     */
    @SerializedName("posts")
    private List<? extends FeedItem> posts;

    @SerializedName("follow_count")
    private int followCount;

    @SerializedName("random_color")
    private int randomColor;

    @SerializedName("imgs")
    private List<Photo> images;

    public Tag() {

    }

    /**
     * Reads the name, then the post count, then the id, so whatever wrote the parcel must write
     * those three values in that same order.
     */
    public Tag(Parcel in) {
        name = in.readString();
        postCount = in.readInt();
        setId(in.readString());
    }

    public List<? extends FeedItem> getPosts() {
        return posts;
    }

    public void setPosts(List<? extends FeedItem> posts) {
        this.posts = posts;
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

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public List<Photo> getImages() {
        return images;
    }

    /**
     * Returns null when images is null or empty. For example, with three photos it returns the
     * first.
     */
    public Photo getCover() {
        return images != null && images.size() > 0 ? images.get(0) : null;
    }

    public void setImages(List<Photo> imgs) {
        this.images = imgs;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public int getRandomColor() {
        return randomColor;
    }

    public void setRandomColor(int randomColor) {
        this.randomColor = randomColor;
    }

    /**
     * Holds the Tag given at construction. Add has the same shape, so only the class tells them
     * apart.
     */
    public static class Remove {
        Tag model;

        public Remove(Tag model) {
            this.model = model;
        }

        public Tag getModel() {
            return model;
        }
    }

    public static class Add {
        Tag model;

        public Add(Tag model) {
            this.model = model;
        }

        public Tag getModel() {
            return model;
        }
    }
}
