/*
 * Declares an empty class with no fields or methods, so it has only the default constructor.
 */
package tv.caldeto.android.feed;

public class FeedRefreshRequest {
}
