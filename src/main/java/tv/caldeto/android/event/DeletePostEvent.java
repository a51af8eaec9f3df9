/*
 * Carries one FeedItemData wrapping a Post in a public, non-final field that can be reassigned
 * after construction.
 */
package tv.caldeto.android.event;

import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.Post;

public class DeletePostEvent {
    public FeedItemData<Post> feedItemData;

    public DeletePostEvent(FeedItemData<Post> feedItemData) {
        this.feedItemData = feedItemData;
    }
}
