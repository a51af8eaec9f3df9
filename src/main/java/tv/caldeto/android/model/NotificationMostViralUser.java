package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * Pairs a user with a post count, like NotificationMostViralBoard does for a board.
 */
public class NotificationMostViralUser extends StatisticsFeedItem {
    @SerializedName("post_count")
    private int postCount;
    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }

    public int getPostCount() {
        return postCount;
    }
}
