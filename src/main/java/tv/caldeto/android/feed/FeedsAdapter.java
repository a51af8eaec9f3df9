/*
 * Hands the given data collection straight to CollectionAdapter and adds nothing else.
 */
package tv.caldeto.android.feed;

import tv.caldeto.android.collection.CollectionAdapter;
import tv.caldeto.android.collection.DataCollection;

public class FeedsAdapter
        extends CollectionAdapter {

    public FeedsAdapter(DataCollection dataCollection) {
        super(dataCollection);
    }
}
