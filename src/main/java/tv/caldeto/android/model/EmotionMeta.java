/*
 * Maps just a name and a thumbnail Photo, both read-only once Gson fills them.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

public class EmotionMeta extends StatisticsFeedItem {

    @SerializedName("name")
    private String name;

    @SerializedName("thumbnail")
    private Photo thumbnail;

    public String getName() {
        return name;
    }

    public Photo getThumbnail() {
        return thumbnail;
    }
}
