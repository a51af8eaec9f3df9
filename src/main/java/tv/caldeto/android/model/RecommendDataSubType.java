/*
 * Holds one recommendation section as read from JSON with Gson: a title, a sub data type, a list
 * sub path, a jump target and a show-more flag, on top of the fields FeedItem supplies.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

public class RecommendDataSubType extends FeedItem {

    /**
     * Allowed-looking values for jumpTarget, but nothing in this class checks the field against
     * them, so any string from the JSON is kept as is.
     */
    public static final String JUMP_TARGET_FEED = "feed";
    public static final String JUMP_TARGET_LIST = "list";
    public static final String JUMP_TARGET_SINGLE = "single";

    @SerializedName("title")
    String title;
    @SerializedName("sub_data_type")
    String subType;
    @SerializedName("list_sub_path")
    String listSubPath;
    @SerializedName("jump_target")
    String jumpTarget;
    @SerializedName("show_more")
    boolean showMore;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubType() {
        return subType;
    }

    public String getListSubPath() {
        return listSubPath;
    }

    public String getJumpTarget() {
        return jumpTarget;
    }

    /**
     * Named without the usual "is" prefix; it returns the show_more flag, which stays false when
     * the JSON has no such key.
     */
    public boolean showMore() {
        return showMore;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setJumpTarget(String jumpTarget) {
        this.jumpTarget = jumpTarget;
    }

    public void setListSubPath(String listSubPath) {
        this.listSubPath = listSubPath;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }
}
