/*
 * Maps a record with a name, a thumbnail Photo, a PostItem.Gif and a small_pic string. Only
 * smallPic has a setter, so the other values stay fixed once Gson fills them.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

public class Emotion extends StatisticsFeedItem {

    @SerializedName("name")
    private String name;

    @SerializedName("thumbnail")
    private Photo thumbnail;

    @SerializedName("gif")
    private PostItem.Gif gif;

    @SerializedName("small_pic")
    private String smallPic;

    public String getName() {
        return name;
    }

    public Photo getThumbnail() {
        return thumbnail;
    }

    public PostItem.Gif getGif() {
        return gif;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }
}
