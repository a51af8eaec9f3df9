/*
 * Feed item for the add-more slot of the post content list: it reports its view type and carries
 * the media filter string that its view holder reads.
 */
package tv.caldeto.android.viewholder.contentpost;

import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.StatisticsFeedItem;

public class ContentPostAddMore extends StatisticsFeedItem{

    @Override
    public int getType() {
        return FeedItem.Type.CONTENT_TO_POST_ADD_MORE;
    }
    /**
     * A null or empty value selects the video label, as does the exact string "VIDEO".
     */
    public String mediaFilterType;

    public String getMediaFilterType() {
        return mediaFilterType;
    }

    public void setMediaFilterType(String mediaFilterType) {
        this.mediaFilterType = mediaFilterType;
    }
}
