/*
 * Java-side proxy for many one-shot JS calls: follows, user and server settings, posts, tags,
 * boards, feedback and reports. Each call runs the JS function of the same name. Most take a
 * trailing requestId, so replies can be matched to requests.
 */
package tv.caldeto.android.react.js;

import com.facebook.react.bridge.JavaScriptModule;

public interface DashboardModule extends JavaScriptModule {
    void follow(String userId, String requestId);

    void unfollow(String userId, String requestId);

    void getUserInfo(String userId, String requestId);

    void getUserSetting(String requestId);

    void getServerConfigure(String requestId);

    void getPostFromSharedUrl(String url, String requestId);

    void getPost(String postId, String source, String requestId);

    void getNewFriendsStatus(String timestamp, String requestId);

    void getTag(String tag,String requestId);

    void addTag(String tag,String requestId);
    
    void followPostTag(String tag,String requestId);

    void unfollowPostTag(String tag,String requestId);

    void checkNewPost(String timestamp, String requestId);

    /**
     * The int argument is passed through to JS unchanged. The V2 variant takes the same arguments.
     */
    void checkHasNewMessage(int messge, String requestId);

    void checkHasNewMessageV2(int messge, String requestId);

    void followBoard(String boardId,String requestId);

    void unfollowBoard(String boardId,String requestId);

    void updateBoardDes(String boardId, String description,String requestId);

    void updateBoardNotice(String boardId, String description,String requestId);

    void getBoard(String boardId,String requestId);

    void createNewBoard(String name,String logo,String cover,String description,String requestId);

    void feedback(String text,String contact,String requestId);

    /**
     * The eight int settings reach JS as positional arguments. Their order here must match the JS
     * function's parameter order, or the values land in the wrong settings.
     */
    void updateUserSetting(int show_follwer,int sync_thread,
                           int show_comment_username, int show_comment_contact,
                           int show_comment_nickname, int show_comment_signature, int show_comment_friendship,
                           int show_love_username,
                           String requestId);

    void beModerate(String postId, String reason,
                    String detail,String requestId);

    void reportPost(String postId, String message,String requestId);

    void reportComment(String postId,String commentId, String type, String message,String requestId);

    /**
     * Unlike the other calls, this one has no requestId. Its last argument is a message id.
     */
    void updatePost(String message, String messageId);
}
