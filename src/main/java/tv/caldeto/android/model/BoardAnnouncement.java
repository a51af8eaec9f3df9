/*
 * Carries only an announcement string and its integer version, read from the same announcement and
 * announcement_version keys that Board maps, with setters for both.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

public class BoardAnnouncement extends StatisticsFeedItem {

    @SerializedName("announcement")
    private String announcement;

    @SerializedName("announcement_version")
    private int announcementVersion;

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public int getAnnouncementVersion() {
        return announcementVersion;
    }

    public void setAnnouncementVersion(int announcementVersion) {
        this.announcementVersion = announcementVersion;
    }
}
