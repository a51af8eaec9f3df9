/*
 * Gson maps a suggestion's JSON model field onto this feed item, and getModel returns it
 * unchanged.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * One suggested search text.
 */
public class SearchSuggestion extends FeedItem {

    @SerializedName("model")
    private String model;

    public String getModel() {
        return model;
    }
}
