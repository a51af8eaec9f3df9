/*
 * Feed item that groups child FeedItems under a root item. It also carries a permission value and
 * a root type code, all mapped from snake_case JSON keys by Gson.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Group extends FeedItem {
    @SerializedName("permission")
    private int permission;
    @SerializedName("root")
    private FeedItem root;
    @SerializedName("root_type")
    private int rootType;
    @SerializedName("items")
    private List<FeedItem> items;

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public FeedItem getRoot() {
        return root;
    }


    public void setRoot(FeedItem root) {
        this.root = root;
    }

    public int getRootType() {
        return rootType;
    }

    public void setRootType(int rootType) {
        this.rootType = rootType;
    }

    public List<FeedItem> getItems() {
        return items;
    }

    public void setItems(List<FeedItem> items) {
        this.items = items;
    }
}
