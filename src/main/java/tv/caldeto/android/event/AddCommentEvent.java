/*
 * Holds the text of a new top-level comment, set in the constructor and read back through
 * getReplyContent.
 */
package tv.caldeto.android.event;

/**
 * desc   : 添加顶层评论
 */

public class AddCommentEvent {
    private String mReplyContent;
    public AddCommentEvent(String replyContent){
        this.mReplyContent = replyContent;
    }

    public String getReplyContent() {
        return mReplyContent;
    }
}
