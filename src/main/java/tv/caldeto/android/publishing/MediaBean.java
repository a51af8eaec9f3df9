/*
 * Describes one media file to publish, a GIF or a video, with its path, size, dimensions,
 * thumbnail, description, upload status and progress. It can be read and written as JSON with Gson
 * and sent through an Android Parcel. Parcel fields are read back in the exact order writeToParcel
 * writes them. isValid and hasTryGenerateThumbnail check the file details, and cleanExtraInfo
 * resets the per-upload fields while keeping the file itself. The nested Add, Remove and
 * Collection classes carry one bean or a list of beans.
 */
package tv.caldeto.android.publishing;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;

import tv.caldeto.android.model.StatisticsFeedItem;

public class MediaBean extends StatisticsFeedItem implements Parcelable {
    public static final String DEFAULT_GIF_FILE_TYPE = "gif";
    public static final String DEFAULT_PHOTO_FILE_TYPE = "jpg";
    public static final String DEFAULT_VIDEO_FILE_TYPE = "mp4";

    /**
     * Upload states kept in mStatus: published, upload failed, uploading, waiting to upload.
     * getStatusString turns each one into a label.
     */
    public static final int STATUS_FINISH = 1;  // 已发布
    public static final int STATUS_FAIL = 2;    // 上传失败
    public static final int STATUS_UPLOADING = 3;   // 正在上传
    public static final int STATUS_WAITING = 4; // 准备上传

    /**
     * Has the same value as STATUS_FINISH, so passing it to getStatusString gives "Finish".
     */
    public static final int MEDIA_STATUS_INIT = 1;

    @SerializedName("path")
    private String mPath;

    @SerializedName("size")
    private long mSize;

    @SerializedName("media_type")
    private MediaType mMediaType;

    @SerializedName("file_type")
    private String mFileType;

    @SerializedName("modify_time")
    private long mModifyTime;

    @SerializedName("width")
    private int mWidth;

    @SerializedName("height")
    private int mHeight;

    @SerializedName("seq_no")
    private int mSeqNo;

    @SerializedName("thumb_path")
    private String mThumbPath; // 视频缩略图本地路径或者服务器下载路径

    @SerializedName("duration")
    private long mDuration;   //视频时长

    @SerializedName("description")
    private String mDescription;    //文件描述

    @SerializedName("status")
    private int mStatus; //文件状态:准备上传、已发布、上传失败、正在上传

    @SerializedName("thumb_size")
    private long mThumbSize; //缩略图大小

    @SerializedName("time_left")
    private double timeLeft;

    @SerializedName("speed")
    private float speed;

    @SerializedName("uploaded")
    private double uploaded;

    @SerializedName("progress")
    private float progress;

    @SerializedName("hasAudio")
    private boolean hasAudio;

    @SerializedName("hasError")
    private boolean hasError;

    @SerializedName("media_vid")
    private String mediaVid;

    @SerializedName("thumbnail_vid")
    private String thumbnailVid;

    @SerializedName("album")
    private String album;


    /**
     * Not written to the parcel, so a bean rebuilt by CREATOR starts with this false. album is
     * also left out of the parcel.
     */
    private boolean thumbnailGenerated;// flag whether we tried to generate thumbnail pic, just try only once

    public static enum MediaType {
        GIF, VIDEO;
    }

    /**
     * Must read exactly the sequence writeToParcel writes: id first, then twenty more fields.
     * Moving, adding or dropping a read on one side only shifts every later value. valueOf throws
     * if the stored name is not a MediaType constant.
     */
    protected MediaBean(Parcel in) {
        setId(in.readString());
        mPath = in.readString();
        mSize = in.readLong();
        mMediaType = MediaType.valueOf(in.readString());
        mFileType = in.readString();
        mModifyTime = in.readLong();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mSeqNo = in.readInt();
        mThumbPath = in.readString();
        mDuration = in.readLong();
        mDescription = in.readString();
        mStatus = in.readInt();
        mThumbSize = in.readLong();
        timeLeft = in.readDouble();
        speed = in.readFloat();
        uploaded = in.readDouble();
        progress = in.readFloat();
        // Booleans travel as ints, and only 1 reads back as true, which matches writeToParcel's
        // 1/0 encoding.
        hasAudio = in.readInt() == 1;
        hasError = in.readInt() == 1;
        mediaVid = in.readString();
        thumbnailVid = in.readString();
    }

    /**
     * All four must hold. For example, a file with size 2048 and path set but width 0 is not
     * valid, and a null or empty path also fails.
     */
    public boolean isValid() {
        return mSize > 0 && !TextUtils.isEmpty(mPath) && mWidth > 0 && mHeight > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here defines the parcel layout that the Parcel constructor reads back.
        dest.writeString(getId());
        dest.writeString(mPath);
        dest.writeLong(mSize);
        // Calls name() on mMediaType, so the media type must be set before the bean is parceled.
        dest.writeString(mMediaType.name());
        dest.writeString(mFileType);
        dest.writeLong(mModifyTime);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mSeqNo);
        dest.writeString(mThumbPath);
        dest.writeLong(mDuration);
        dest.writeString(mDescription);
        dest.writeInt(mStatus);
        dest.writeLong(mThumbSize);
        dest.writeDouble(timeLeft);
        dest.writeFloat(speed);
        dest.writeDouble(uploaded);
        dest.writeFloat(progress);
        dest.writeInt(hasAudio ? 1 : 0);
        dest.writeInt(hasError ? 1 : 0);
        dest.writeString(mediaVid);
        dest.writeString(thumbnailVid);
    }

    /**
     * Returns the same value as getSize.
     */
    public long getTotalSize() {
        return mSize;
    }


    public MediaBean() {

    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public MediaType getMediaType() {
        return mMediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mMediaType = mediaType;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.mModifyTime = modifyTime;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.mThumbPath = thumbPath;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public int getSeqNo() {
        return mSeqNo;
    }

    public void setSeqNo(int seqNo) {
        mSeqNo = seqNo;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * 文件后缀
     */
    public String getFileType() {
        return mFileType;
    }

    public void setFileType(String fileType) {
        this.mFileType = fileType;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Unknown codes, such as 0, fall back to the starting value "Waiting". For example, 3 gives
     * "Uploading" and 2 gives "Fail".
     */
    public static String getStatusString(int status) {
        String result = "Waiting";
        switch (status) {
            case MediaBean.STATUS_FAIL:
                result = "Fail";
                break;
            case MediaBean.STATUS_FINISH:
                result = "Finish";
                break;
            case MediaBean.STATUS_WAITING:
                result = "Waiting";
                break;
            case MediaBean.STATUS_UPLOADING:
                result = "Uploading";
                break;
        }
        return result;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public long getThumbSize() {
        return mThumbSize;
    }

    public void setThumbSize(long thumbSize) {
        this.mThumbSize = thumbSize;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public double getUploaded() {
        return uploaded;
    }

    public void setUploaded(double uploaded) {
        this.uploaded = uploaded;
    }

    public double getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(double timeLeft) {
        this.timeLeft = timeLeft;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public boolean equals(Object o) {
        // Two beans are equal only when both have the same non-null id. A bean whose id is null is
        // not equal to anything, not even itself.
        return o != null && getId() != null && o instanceof MediaBean && getId().equals(((MediaBean) o).getId());
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public boolean hasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public String getMediaVid() {
        return mediaVid;
    }

    public void setMediaVid(String mediaVid) {
        this.mediaVid = mediaVid;
    }

    public String getThumbnailVid() {
        return thumbnailVid;
    }

    public void setThumbnailVid(String thumbnailVid) {
        this.thumbnailVid = thumbnailVid;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Clears sequence number, description, progress counters and the two vid values. Path, size,
     * type, dimensions, status and thumbnail path stay, so the same file can be queued again from
     * a clean state.
     */
    public void cleanExtraInfo() {
        setSeqNo(0);
        setDescription(null);
        setProgress(0);
        setSpeed(0);
        setTimeLeft(0);
        setUploaded(0);
        setMediaVid(null);
        setThumbnailVid(null);
    }

    /**
     * Because && binds tighter than ||, this reads as: the flag is set, or the thumbnail path is
     * non-empty and either names an existing local file or matches a web URL. For example, a path
     * to a deleted local file gives false until setThumbnailTryGenerated is called.
     */
    public boolean hasTryGenerateThumbnail() {
        return thumbnailGenerated
                || !TextUtils.isEmpty(mThumbPath)
                && (new File(mThumbPath).exists()
                || Patterns.WEB_URL.matcher(mThumbPath).matches());
    }

    /**
     * One-way switch: nothing in this class sets the flag back to false.
     */
    public void setThumbnailTryGenerated() {
        thumbnailGenerated = true;
    }

    /**
     * Rebuilds beans through the protected Parcel constructor and makes arrays of the size asked
     * for.
     */
    public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel in) {
            return new MediaBean(in);
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };

    /**
     * Holds the bean given at construction. Add has the same shape, so only the class tells the
     * two apart.
     */
    public static class Remove {
        MediaBean model;

        public Remove(MediaBean model) {
            this.model = model;
        }

        public MediaBean getModel() {
            return model;
        }
    }

    public static class Add {
        MediaBean model;

        public Add(MediaBean model) {
            this.model = model;
        }

        public MediaBean getModel() {
            return model;
        }
    }

    /**
     * Wraps a list of beans. getModels hands back the same list object it was given, not a copy.
     */
    public static class Collection {
        ArrayList<MediaBean> models;

        public Collection(ArrayList<MediaBean> models) {
            this.models = models;
        }

        public ArrayList<MediaBean> getModels() {
            return models;
        }
    }
}
