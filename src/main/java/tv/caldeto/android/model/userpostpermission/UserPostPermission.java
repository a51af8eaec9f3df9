package tv.caldeto.android.model.userpostpermission;

import com.google.gson.annotations.SerializedName;

import tv.caldeto.android.model.FeedItem;

/**
 * One publishing rule for the user: whether the action is allowed, its limit and the warning to
 * show when it is broken. The subclasses differ only by their type label.
 */
public class UserPostPermission extends FeedItem {

    @SerializedName("enable")
    private boolean enable;

    @SerializedName("limit")
    private int limit;

    @SerializedName("warning")
    private String warning;

    public boolean isEnable() {
        return enable;
    }

    public int getLimit() {
        return limit;
    }

    public String getWarning() {
        return warning;
    }
}
