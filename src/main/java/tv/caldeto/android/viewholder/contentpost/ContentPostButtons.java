/*
 * Model for the row of post-level buttons in the content list; it only reports the view type that
 * selects the matching holder.
 */
package tv.caldeto.android.viewholder.contentpost;

import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.StatisticsFeedItem;

public class ContentPostButtons extends StatisticsFeedItem {
    @Override
    public int getType() {
        return FeedItem.Type.CONTENT_TO_POST_BUTTONS;
    }
}
