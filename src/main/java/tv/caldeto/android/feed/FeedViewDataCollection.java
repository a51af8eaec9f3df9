/*
 * Adds lookups by id to a collection of feed items. Both methods scan mItems in order and return
 * the first item whose id equals the argument; indexOf gives -1 and get gives null when none
 * matches.
 */
package tv.caldeto.android.feed;

import tv.caldeto.android.collection.DataCollection;

public class FeedViewDataCollection
        extends DataCollection<FeedItemData> {

    public int indexOf(String id) {
        int pos = -1;
        for (FeedItemData data : mItems) {
            pos++;
            if (data.getId().equals(id)) {
                return pos;
            }
        }
        return -1;
    }

    public FeedItemData get(String id) {
        for (FeedItemData data : mItems) {
            if (data.getId().equals(id)) {
                return data;
            }
        }
        return null;
    }
}
