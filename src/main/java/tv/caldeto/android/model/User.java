package tv.caldeto.android.model;

import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;

import tv.caldeto.android.R;

/**
 * A user as feeds, posts and comments carry it. BoardMaster and BoardSlave are the same shape
 * under the board moderator and vice moderator labels.
 */
public class User extends StatisticsFeedItem {

    /**
     * Values of "role"; any other value shows no badge.
     */
    public static final int ROLE_MODERATOR = 1;

    public static final int ROLE_VICE_MODERATOR = 2;

    @SerializedName("name")
    private String name;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("desc")
    private String desc;

    @SerializedName("reason")
    private String reason;

    @SerializedName("points")
    private int points;

    @SerializedName("following")
    private boolean following;

    @SerializedName("follower_count")
    private int followerCount;

    @SerializedName("following_count")
    private int followingCount;

    @SerializedName("role")
    private int role;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Why the user is recommended; empty outside recommendations.
     */
    public String getReason() {
        return reason;
    }

    public int getPoints() {
        return points;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    /**
     * Shows the badge of the user's role on the given view, or hides the view for a plain user.
     */
    public void updateUserRoleView(ImageView view) {
        if (role == ROLE_MODERATOR) {
            view.setImageResource(R.drawable.ic_role_moderator);
            view.setVisibility(View.VISIBLE);
        } else if (role == ROLE_VICE_MODERATOR) {
            view.setImageResource(R.drawable.ic_role_vice_moderator);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static class BoardMaster extends User {
    }

    public static class BoardSlave extends User {
    }
}
