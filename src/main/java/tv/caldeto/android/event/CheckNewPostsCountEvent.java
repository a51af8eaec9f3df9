/*
 * Marker event without fields, so an instance carries no data.
 */
package tv.caldeto.android.event;

/**
 * 检查更新feedList 里的帖子
 */
public class CheckNewPostsCountEvent {


    public CheckNewPostsCountEvent(){}
}
