/*
 * Adds no members, so it carries only FeedItem's id and type.
 */
package tv.caldeto.android.model;

public class BoardDesc extends FeedItem {

}
