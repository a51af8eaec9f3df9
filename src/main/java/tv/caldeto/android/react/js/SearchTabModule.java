/*
 * JS proxy for a search tab, using the FollowingModule calls.
 */
package tv.caldeto.android.react.js;

public interface SearchTabModule extends FollowingModule {
}
