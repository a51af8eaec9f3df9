/*
 * Adds tracking fields read from JSON with Gson to a feed item: a query id, a request type, an
 * artifact id, artifact metadata and debug info. getEventBundle copies them into a new Android
 * Bundle for event reporting.
 */
package tv.caldeto.android.model;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

public class StatisticsFeedItem extends FeedItem {

    @SerializedName("qid")
    private String qid;
    @SerializedName("artifact_id")
    private String artifactId;
    @SerializedName("artifact_metadata")
    private String metadata;
    @SerializedName("debug_info")
    private String feedback;
    @SerializedName("qt")
    private String qt;

    public String getQid() {
        return qid;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getQt() {
        return qt;
    }

    /**
     * A new Bundle is built on each call. Two keys differ from the field names: qt is stored as
     * request_type, and feedback goes back under its JSON name debug_info. Null fields are put as
     * null values, not left out.
     */
    public Bundle getEventBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("qid", qid);
        bundle.putString("request_type", qt);
        bundle.putString("artifact_id", artifactId);
        bundle.putString("artifact_metadata", metadata);
        bundle.putString("debug_info", feedback);
        return bundle;
    }
}
