/*
 * Models one media item of a post, with each field mapped to a JSON key by Gson's SerializedName.
 * Gif adds a smaller rendition URL and Video adds a duration in milliseconds, and both inherit
 * every base field. Only url, cover, width, height, desc and Gif's smallUrl have setters; the rest
 * have getters only.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One media item of a post. Unlike Post, the cover here is a plain URL; covers holds the
 * uploaded thumbnails with their ids.
 */
public class PostItem extends StatisticsFeedItem {

    @SerializedName("url")
    private String url;

    @SerializedName("cover")
    private String cover;

    @SerializedName("covers")
    private List<Photo> covers;

    /**
     * Zero when the key is absent; GifView then skips sizing its height by the aspect ratio, since
     * it needs both sides above zero.
     */
    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    /**
     * Held as a long so that sizes beyond Integer.MAX_VALUE bytes fit.
     */
    @SerializedName("size")
    private long size;

    @SerializedName("format")
    private String format;

    @SerializedName("desc")
    private String desc;

    @SerializedName("is_most_viral")
    private boolean mostViral;

    @SerializedName("is_staff_pick")
    private boolean staffPick;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Returns the stored list itself, or null when the JSON had no covers key.
     */
    public List<Photo> getCovers() {
        return covers;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * File size in bytes.
     */
    public long getSize() {
        return size;
    }

    public String getFormat() {
        return format;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isMostViral() {
        return mostViral;
    }

    public boolean isStaffPick() {
        return staffPick;
    }

    /**
     * GifView loads smallUrl instead of url only in small mode, and only when smallUrl is
     * non-empty.
     */
    public static class Gif extends PostItem {

        /**
         * A smaller rendition for thumbnails; emotions set it from their small picture.
         */
        @SerializedName("small_url")
        private String smallUrl;

        public String getSmallUrl() {
            return smallUrl;
        }

        public void setSmallUrl(String smallUrl) {
            this.smallUrl = smallUrl;
        }
    }

    /**
     * The duration stays 0 when the JSON lacks the key.
     */
    public static class Video extends PostItem {

        /**
         * Length in milliseconds.
         */
        @SerializedName("duration")
        private long duration;

        public long getDuration() {
            return duration;
        }
    }
}
