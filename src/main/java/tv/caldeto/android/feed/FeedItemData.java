/*
 * Wraps a model object as a feed entry with a type and an id, and keeps display state as bit flags
 * in status. setStatus adds flags; for the impression flag it stamps the start time, and for the
 * end-impression flag it works out the viewing duration.
 */
package tv.caldeto.android.feed;

import tv.caldeto.android.model.FeedItem;

public class FeedItemData<T>
        extends FeedItem {

    /**
     * Each flag is a distinct power of two, so several can be held together in status.
     */
    public static final int STATUS_VISIBILITY = 1;
    public static final int STATUS_IMPRESSION = 2;
    public static final int STATUS_END_IMPRESSION = 8;
    public static final int STATUS_CLICK = 4;
    /** Set on the comment order row while the comments are in the latest order. */
    public static final int STATUS_LATEST_COMMENTS = 16;

    int status = 0;

    T model;
    long seenTime;
    int duration;

    public FeedItemData(int type, String id, T model) {
        setType(type);
        setId(id);
        this.model = model;
    }

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }

    /**
     * True only when every bit of the argument is set.
     */
    public boolean isStatus(int status) {
        return (this.status & status) == status;
    }

    public void setStatus(int status) {
        this.status |= status;
        if (status == STATUS_IMPRESSION) {
            seenTime = System.currentTimeMillis();
        }
        if (status == STATUS_END_IMPRESSION) {
            // seconds since the impression started, rounded up
            duration = (int) ((System.currentTimeMillis() - seenTime + 999) / 1000);
        }
    }

    public void removeStatus(int status) {
        this.status &= ~status;
    }

    public int getDuration() {
        return duration;
    }
}
