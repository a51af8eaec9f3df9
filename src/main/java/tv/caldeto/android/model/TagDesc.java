/*
 * Marker feed item type that adds no fields or behavior to FeedItem.
 */
package tv.caldeto.android.model;

public class TagDesc extends FeedItem {
}
