/*
 * Camera entry of the post content list: it carries no data and reports only its view type and a
 * null id.
 */
package tv.caldeto.android.viewholder.contentpost;

import tv.caldeto.android.collection.ViewItem;
import tv.caldeto.android.model.FeedItem;

public class ContentPostCameraViewItem implements ViewItem {

    @Override
    public int getType() {
        return FeedItem.Type.CONTENT_TO_POST_CAMERA;
    }

    @Override
    public String getId() {
        return null;
    }
}
