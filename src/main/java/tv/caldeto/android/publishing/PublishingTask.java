/*
 * Describes one publishing job as a Gson-mapped record whose SerializedName keys carry the media
 * list, title, tags, board, thumbnail and status. The same record also holds bookkeeping fields
 * such as the uuid, try count, post id, failure reason, source and media type. Most members are
 * plain accessors. getStatusString turns the numeric status plus failReason into a localized
 * label, and equals identifies a task by its uuid alone.
 */
package tv.caldeto.android.publishing;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedList;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.StatisticsFeedItem;
import tv.caldeto.android.model.Tag;

/**
 * 发布任务
 */
public class PublishingTask extends StatisticsFeedItem {
    /**
     * Java层的发布状态
     */
    public static final int STATUS_FINISH = 1;
    /**
     * Status codes 1 to 5 are stored in status. Any other value, including the int default 0 when
     * Gson read no status key, is labelled as waiting by getStatusString.
     */
    public static final int STATUS_FAIL = 2;
    public static final int STATUS_UPLOADING = 3;
    public static final int STATUS_WAITING = 4;
    /**
     * POSTING is labelled with the verifying string rather than an upload string.
     */
    public static final int POSTING = 5;
    /**
     * Labels for where a task came from; this class never compares them and only stores the from
     * string.
     */
    public static final String FROM_LOCAL_SHARE = "local_share";

    public static final String FROM_SHARE_URL = "url_share";

    public static final String FROM_SHARE_LINK = "url_link";

    public static final String FROM_EDIT_POST = "board_post";

    public static final String FROM_LOCAL_GALLERY = "local_gallery";


    /**
     * Gson reads and writes these fields under the annotated keys, so renaming a Java field leaves
     * the JSON unchanged while changing a key alters it.
     */
    @SerializedName("medias")
    private ArrayList<MediaBean> medias;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("tags")
    private LinkedList<Tag> mTags;
    /**
     * Stored under the publish_time key; nothing in this class sets it except the setter.
     */
    @SerializedName("publish_time")
    private long timeStamp;
    @SerializedName("board")
    private Board board;
    @SerializedName("status")
    private int status;
    @SerializedName("content_thumb_nail")
    private String contentThumbNail;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("try_times")
    private int tryTimes;
    @SerializedName("post_id")
    private String postId;
    @SerializedName("fail_reason")
    private String failReason;
    @SerializedName("from")
    private String from;
    @SerializedName("source_url")
    private String sourceUrl;
    @SerializedName("mediaType")
    private String mediaType;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String Title) {
        this.mTitle = Title;
    }

    public LinkedList<Tag> getTags() {
        return mTags;
    }

    public void setTags(LinkedList<Tag> tags) {
        this.mTags = tags;
    }

    public ArrayList<MediaBean> getMedias() {
        return medias;
    }

    public void setMedias(ArrayList<MediaBean> medias) {
        this.medias = medias;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Board getBoard() {
        return board;
    }

    public void setBoard(Board board) {
        this.board = board;
    }

    public String getContentThumbNail() {
        return contentThumbNail;
    }

    public void setContentThumbNail(String contentThumbNail) {
        this.contentThumbNail = contentThumbNail;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Resolves string resources through AppContext on every call, so the label is built fresh each
     * time rather than stored with the task.
     */
    public String getStatusString() {
        String statusString;
        switch (status) {
            case PublishingTask.STATUS_FINISH:
                statusString = AppContext.getInstance().getString(R.string.upload_status_finish);
                break;
            case PublishingTask.STATUS_FAIL:
                // Only the two known reasons get a suffix. For example, failReason need_wifi gives
                // the fail text, a colon, then the need-wifi text, while an empty, null or other
                // reason gives the fail text alone.
                if (TextUtils.isEmpty(failReason)) {
                    statusString = AppContext.getInstance().getString(R.string.upload_status_fail);
                } else if (failReason.equals("no_network")) {
                    statusString = AppContext.getInstance().getString(R.string.upload_status_fail) + ":" + AppContext.getInstance().getString(R.string.upload_fail_reason_no_network);
                } else if (failReason.equals("need_wifi")) {
                    statusString = AppContext.getInstance().getString(R.string.upload_status_fail) + ":" + AppContext.getInstance().getString(R.string.upload_fail_reason_need_wifi);
                } else {
                    statusString = AppContext.getInstance().getString(R.string.upload_status_fail);
                }
                break;
            case PublishingTask.STATUS_UPLOADING:
                statusString = AppContext.getInstance().getString(R.string.upload_status_uploading);
                break;
            case PublishingTask.STATUS_WAITING:
                statusString = AppContext.getInstance().getString(R.string.upload_status_waiting);
                break;
            case PublishingTask.POSTING:
                statusString = AppContext.getInstance().getString(R.string.upload_status_verifying);
                break;
            // Unknown codes fall back to the waiting text instead of failing.
            default:
                statusString = AppContext.getInstance().getString(R.string.upload_status_waiting);
        }
        return statusString;
    }

    public int getTryTimes() {
        return tryTimes;
    }

    public void setTryTimes(int tryTimes) {
        this.tryTimes = tryTimes;
    }

    @Override
    public boolean equals(Object object) {
        // Two tasks are equal when the other's uuid equals this one's, ignoring title, status and
        // media; a null or non-PublishingTask argument gives false.
        return object instanceof PublishingTask ? ((PublishingTask) object).getUuid().equals(this.uuid) : false;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
}
