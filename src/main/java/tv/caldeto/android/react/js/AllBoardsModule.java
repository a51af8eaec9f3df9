/*
 * JS proxy for the all-boards list, with the feed and follow calls of FollowingModule.
 */
package tv.caldeto.android.react.js;

public interface AllBoardsModule extends FollowingModule {
}
