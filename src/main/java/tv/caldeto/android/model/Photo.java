package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * An image with its pixel size, read from "url", "width" and "height" besides the inherited id.
 */
public class Photo extends FeedItem {

    @SerializedName("url")
    private String url;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
}
