/*
 * Holds one reply as read from JSON with Gson: author, text, like and dislike counts, thread links
 * through root and parent ids, and a sticky flag. Two methods post-process the content:
 * initGifContent and initFavContent each look for one embedded anchor tag, build a gif or a
 * favorite post from its quoted attributes, and cut that tag out of content. They read content, so
 * content must already be set, and the tag found by the first is gone from content before the
 * second runs.
 */
package tv.caldeto.android.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Reply extends StatisticsFeedItem {
    @SerializedName("post_id")
    private String postId;
    @SerializedName("author")
    private User author;
    @SerializedName("content")
    private String content;
    @SerializedName("create_time")
    private long createTime;
    @SerializedName("like_num")
    private int likeCount;
    @SerializedName("dislike_num")
    private int dislikeCount;
    @SerializedName("root_id")
    private String rootId;
    @SerializedName("parent_id")
    private String parentId;
    @SerializedName("like_status")
    private int likeStatus;

    @SerializedName("is_sticky")
    private int isSticky;

    @SerializedName("parent_user_id")
    private String parentUserId;

    @SerializedName("permission")
    private int permission;

    /**
     * No JSON key; filled only by initGifContent or setGif.
     */
    private PostItem.Gif gif;

    /**
     * No JSON key; filled only by initFavContent or setFavPost.
     */
    private Post favPost;

    private boolean showRepliesMode;

    /**
     * Only the value 1 counts as sticky; 0, 2 or any other number reads as false.
     */
    public boolean isSticky() {
        return isSticky == 1;
    }

    public void setIsSticky(int sticky) {
        isSticky = sticky;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    /**
     * Trims on every read and leaves the stored text unchanged, so what initGifContent and
     * initFavContent search may still carry leading or trailing spaces.
     */
    public String getContent() {
        return content.trim();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public PostItem.Gif getGif() {
        return gif;
    }

    public void setGif(PostItem.Gif gif) {
        this.gif = gif;
    }

    public Post getFavPost() {
        return favPost;
    }

    public void setFavPost(Post favPost) {
        this.favPost = favPost;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    /**
     * Empty or null content is skipped. Each match is tried in order, and the first one whose
     * width and height parse as ints wins.
     */
    public void initGifContent() {
        if (!TextUtils.isEmpty(content)) {
            // Non-greedy groups keep one match from running into the next tag, and "." does not
            // cross line breaks, so a tag split over lines is not found.
            Pattern pattern = Pattern.compile("<a url=\".*?\" width=\".*?\" height=\".*?\">.*?</a>");
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                String label = matcher.group(0);
                // Splitting on the quote character puts each attribute value at an odd index. For
                // example, <a url="U" width="40" height="30">x</a> splits into seven pieces with U
                // at 1, 40 at 3 and 30 at 5. A value that itself holds a quote shifts these
                // indices.
                String[] labels = label.split("\"");
                if (labels.length >= 7) {
                    try {
                        PostItem.Gif gif = new PostItem.Gif();
                        // A value that is not a number throws here, the catch drops this match,
                        // and the loop moves on to the next one.
                        gif.setHeight(Integer.parseInt(labels[5]));
                        gif.setWidth(Integer.parseInt(labels[3]));
                        gif.setUrl(labels[1]);
                        setGif(gif);
                        // Removes every copy of the matched tag text, not just the first, and
                        // leaves the rest of the text as it was.
                        setContent(content.replace(label, ""));
                        // Stops after the first good tag, so one reply gets at most one gif even
                        // when the text holds several.
                        break;
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Same scan as initGifContent, but for a seven-attribute anchor naming a post. A split of a
     * full tag gives fifteen pieces, with the values for id, name, point, url, share_url, width
     * and height at indices 1, 3, 5, 7, 9, 11 and 13.
     */
    public void initFavContent() {
        if (!TextUtils.isEmpty(content)) {
            Pattern pattern = Pattern.compile("<a id=\".*?\" name=\".*?\" point=\".*?\" url=\".*?\" share_url=\".*?\" width=\".*?\" height=\".*?\">.*?</a>");
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                String label = matcher.group(0);
                String[] labels = label.split("\"");
                if (labels.length >= 13) {
                    try {
                        Post post = new Post();
                        post.setId(labels[1]);
                        post.setName(labels[3]);
                        // Point, width and height must parse as ints; otherwise the catch skips
                        // this match and keeps searching.
                        post.setPoint(Integer.parseInt(labels[5]));
                        Photo photo = new Photo();
                        // The url attribute becomes the cover photo's address, while share_url
                        // goes on the post itself.
                        photo.setUrl(labels[7]);
                        post.setShareUrl(labels[9]);
                        photo.setWidth(Integer.parseInt(labels[11]));
                        photo.setHeight(Integer.parseInt(labels[13]));
                        post.setCover(photo);
                        setFavPost(post);
                        setContent(content.replace(label,""));
                        break;
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }
}
