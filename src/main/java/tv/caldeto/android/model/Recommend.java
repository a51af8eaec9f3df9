/*
 * Recommendation block that can hold a title, a sub-data type, a list of FeedItemData entries, an
 * optional following-feed collection and the item the posts come from. The item list can come from
 * Gson or be set directly through the two-argument constructor.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FollowingFeedCollection;

public class Recommend extends StatisticsFeedItem {

    /**
     * Has no annotation, so Gson uses the field name "title" as its key. The same holds for
     * followingFeedCollection.
     */
    private String title;

    @SerializedName("sub_data_type")
    private RecommendDataSubType subDatType;

    @SerializedName("items")
    private List<FeedItemData> items;

    private FollowingFeedCollection followingFeedCollection;

    @SerializedName("posts_from")
    private FeedItem postsFrom;

    public Recommend() {

    }

    /**
     * Sets only id and items, and leaves every other field null.
     */
    public Recommend(String id, List<FeedItemData> items) {
        setId(id);
        setItems(items);
    }

    public RecommendDataSubType getSubDataType() {
        // Returns the field read from "sub_data_type".
        return subDatType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<FeedItemData> getItems() {
        return items;
    }

    public void setItems(List<FeedItemData> items) {
        this.items = items;
    }

    public FollowingFeedCollection getFollowingFeedCollection() {
        return followingFeedCollection;
    }

    public void setFollowingFeedCollection(FollowingFeedCollection followingFeedCollection) {
        this.followingFeedCollection = followingFeedCollection;
    }

    public FeedItem getPostsFrom() {
        return postsFrom;
    }

    public void setPostsFrom(FeedItem postsFrom) {
        this.postsFrom = postsFrom;
    }

}
