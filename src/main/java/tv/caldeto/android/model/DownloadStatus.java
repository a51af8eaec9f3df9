/*
 * Holds one download's state as Gson reads it: a status code, a PostItem content, speed, progress,
 * received and total amounts, seconds left and a path. These fields are package-private with
 * getters only, so they change only through deserialization or code in this package. mEditing and
 * mSelected are public flags with setters, and with no SerializedName Gson maps them by field
 * name.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

public class DownloadStatus extends FeedItem {

    public static final int STATUS_IDEL = 0;

    public static final int STATUS_PROGRESS = 1;

    public static final int STATUS_SUCCESS = 2;

    /**
     * The only negative code; the other three run from 0 to 2.
     */
    public static final int STATUS_FAIL = -1;

    public boolean mEditing;
    public boolean mSelected;

    @SerializedName("status")
    int status;

    @SerializedName("content")
    PostItem content;

    @SerializedName("speed")
    int speed;

    @SerializedName("progress")
    int progress;

    @SerializedName("received")
    int received;

    @SerializedName("total")
    int total;

    @SerializedName("leftSecs")
    int leftSecs;

    @SerializedName("path")
    String path;

    public boolean isEditing() {
        return mEditing;
    }

    public void setEditing(boolean mEditing) {
        this.mEditing = mEditing;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

    public int getStatus() {
        return status;
    }

    public PostItem getContent() {
        return content;
    }

    public int getSpeed() {
        return speed;
    }

    public int getProgress() {
        return progress;
    }

    public int getReceived() {
        return received;
    }

    public int getTotal() {
        return total;
    }

    public int getLeftSecs() {
        return leftSecs;
    }

    public String getPath() {
        return path;
    }
}
