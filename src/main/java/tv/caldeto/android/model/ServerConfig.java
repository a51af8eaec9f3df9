/*
 * Carries the share whitelist, a list of strings read from JSON with Gson, as part of a feed item.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerConfig extends FeedItem {

    @SerializedName("share_whitelist")
    public List<String> shareWhitelist;

    public List<String> getShareWhitelist() {
        return shareWhitelist;
    }

    public void setShareWhitelist(List<String> whitelists) {
        shareWhitelist = whitelists;
    }
}
