/*
 * Minimal post item that carries only a thumbnail, read from "thumbnail", and can be used as a
 * ViewItem.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

import tv.caldeto.android.collection.ViewItem;

public class PostSimple extends FeedItem implements ViewItem {
    @SerializedName("thumbnail")
    String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

}
