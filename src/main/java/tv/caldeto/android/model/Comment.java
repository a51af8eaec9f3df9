/*
 * Models a comment that Gson fills with author, counts, like state, root and parent ids and a
 * sticky flag stored as an int. After deserialization, initGifContent or initFavContent can lift
 * one embedded anchor tag out of content into a gif or favPost object and strip that tag from the
 * text. Each method stops at the first tag it parses. getContent trims on every read but leaves
 * the stored text as it is.
 */
package tv.caldeto.android.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Comment extends StatisticsFeedItem {

    @SerializedName("post_id")
    private String postId;

    @SerializedName("content")
    private String content;

    @SerializedName("is_sticky")
    private int isSticky;

    @SerializedName("author")
    private User author;

    @SerializedName("create_time")
    private long createTime;

    @SerializedName("like_num")
    private int likeCount;

    @SerializedName("dislike_num")
    private int dislikeCount;

    @SerializedName("like_status")
    private int likeStatus;

    @SerializedName("reply_num")
    private int replyCount;

    @SerializedName("root_id")
    private String rootId;

    @SerializedName("parent_id")
    private String parentId;

    /**
     * showRepliesMode, gif and favPost have no SerializedName, so Gson maps them by their Java
     * field names. gif and favPost are also set by the init methods below.
     */
    private boolean showRepliesMode;

    private PostItem.Gif gif;

    private Post favPost;

    @SerializedName("permission")
    private int permission;

    /**
     * Only the stored value 1 counts as sticky; 0, 2 or any other int reads as false.
     */
    public boolean isSticky() {
        return isSticky == 1;
    }

    public void setIsSticky(int isSticky) {
        this.isSticky = isSticky;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    /**
     * Throws NullPointerException when content was never set, for example when the JSON had no
     * content key.
     */
    public String getContent() {
        return this.content.trim();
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

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public boolean isShowRepliesMode() {
        return showRepliesMode;
    }

    public void setShowRepliesMode(boolean showRepliesMode) {
        this.showRepliesMode = showRepliesMode;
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

    public void initGifContent() {
        if(!TextUtils.isEmpty(content)) {
            // Matches only tags of the exact form <a url="U" width="W" height="H">text</a>, with
            // the attributes in this order and single spaces between them.
            String regex = "<a url=\".*?\" width=\".*?\" height=\".*?\">.*?</a>";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(content);
            while (m.find()) {
                String item = m.group(0);
                String splitRegex = "\"";
                // Splitting on double quotes puts the values at odd indexes. For <a url="x.gif"
                // width="200" height="120">g</a> the pieces are <a url=, x.gif, width=, 200,
                // height=, 120 and >g</a>, so index 1 is the URL, 3 the width and 5 the height.
                String[] itemInfo = item.split(splitRegex);
                if (itemInfo.length >= 7) {
                    try {
                        PostItem.Gif gif = new PostItem.Gif();
                        // Both integers are parsed before any field changes, so a non-integer
                        // value leaves gif and content untouched.
                        gif.setHeight(Integer.parseInt(itemInfo[5]));
                        gif.setWidth(Integer.parseInt(itemInfo[3]));
                        gif.setUrl(itemInfo[1]);
                        setGif(gif);
                        // replace removes every identical copy of the tag text. The return then
                        // ends the scan, so at most one gif is taken even when content holds
                        // several tags.
                        setContent(content.replace(item, ""));
                        return;
                    } catch (Exception e) {
                        // malformed tag, try the next match
                    }
                }
            }
        }
    }

    public void initFavContent() {
        if(!TextUtils.isEmpty(content)) {
            // Same approach for a tag with id, name, point, url, share_url, width and height in
            // that fixed order.
            String regex = "<a id=\".*?\" name=\".*?\" point=\".*?\" url=\".*?\" share_url=\".*?\" width=\".*?\" height=\".*?\">.*?</a>";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(content);
            while (m.find()) {
                String item = m.group(0);
                String splitRegex = "\"";
                // Values land at odd indexes: 1 id, 3 name, 5 point, 7 url, 9 share_url, 11 width,
                // 13 height. For example, point="12" becomes 12 through parseInt at index 5.
                String[] itemInfo = item.split(splitRegex);
                if (itemInfo.length >= 13) {
                    try {
                        Post favPost = new Post();
                        favPost.setId(itemInfo[1]);
                        favPost.setName(itemInfo[3]);
                        favPost.setPoint(Integer.parseInt(itemInfo[5]));
                        Photo photo = new Photo();
                        // The url attribute becomes the cover photo's URL, while share_url is set
                        // on the post itself.
                        photo.setUrl(itemInfo[7]);
                        favPost.setShareUrl(itemInfo[9]);
                        photo.setWidth(Integer.parseInt(itemInfo[11]));
                        photo.setHeight(Integer.parseInt(itemInfo[13]));
                        favPost.setCover(photo);
                        // Reached only after all three integers have parsed, so favPost and
                        // content change together or not at all.
                        setFavPost(favPost);
                        setContent(content.replace(item, ""));
                        return;
                    } catch (Exception e) {
                        // malformed tag, try the next match
                    }
                }
            }
        }
    }

}
