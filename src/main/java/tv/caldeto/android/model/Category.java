package tv.caldeto.android.model;

/**
 * Category label; no field of it is read.
 */
public class Category extends FeedItem {
}
