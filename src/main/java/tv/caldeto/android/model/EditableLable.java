package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * An editable board text. label is "notice" or "rule"; contentType tells whether it shows a
 * description or offers to create one ("notice_description", "rule_description",
 * "notice_create", "rule_create").
 */
public class EditableLable extends FeedItem {

    @SerializedName("label")
    private String label;

    @SerializedName("content_type")
    private String contentType;

    @SerializedName("content")
    private String content;

    @SerializedName("permission")
    private int permission;

    public String getLabel() {
        return label;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    public int getPermission() {
        return permission;
    }
}
