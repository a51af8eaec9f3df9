package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * A country the content can come from; selected marks the current one and is also toggled
 * locally while the user picks another.
 */
public class HostConfig extends FeedItem {

    @SerializedName("name")
    private String name;

    @SerializedName("selected")
    private boolean selected;

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
