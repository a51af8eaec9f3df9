/*
 * Wraps a MediaBean as a list item whose id is the bean's id and whose view type follows the
 * bean's media type.
 */
package tv.caldeto.android.viewholder.contentpost;

import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.StatisticsFeedItem;
import tv.caldeto.android.publishing.MediaBean;

/**
 * Common data bean for a media item in a post being published
 */
public class ContentPostData extends StatisticsFeedItem {

    @Override
    public int getType() {
        // Video and GIF media map to the content-to-post type. Any other media type falls through
        // to the invalid type.
        int type = FeedItem.Type.SYS_INVALID;
        switch (mMediaBean.getMediaType()) {
            case VIDEO:
            case GIF:
                type = FeedItem.Type.CONTENT_TO_POST;
                break;
        }
        return type;
    }

    private MediaBean mMediaBean;

    public ContentPostData(MediaBean mediaBean) {
        mMediaBean = mediaBean;
        // The bean must be non-null, because its id is read here.
        setId(mMediaBean.getId());
    }

    public MediaBean getMediaBean() {
        return mMediaBean;
    }
}
