package tv.caldeto.android.viewholder.contentpost;

import tv.caldeto.android.collection.ViewItem;

public class ContentPostCameraViewItem implements ViewItem {

    @Override
    public int getType() {
        return 135240;
    }

    @Override
    public String getId() {
        // This item has no id; callers comparing ids must accept null.
        return null;
    }
}
