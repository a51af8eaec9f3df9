/*
 * Gson fills these fields from the keys named in each SerializedName. The setters change the
 * likes, cover, tags, board and other values of a post already read, and getPush turns the post
 * into a NotificationPush. The subclasses add only the media field, typed to the item class they
 * hold. The Big and List classes add nothing, so their class alone carries the layout.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.caldeto.android.NativeDispatcher;

/**
 * A post. The JSON type label picks the subclass (see FeedItemFactory): Gif and Video hold one
 * item, Multi a list of items; the Big and List variants are the same posts for other layouts.
 */
public class Post extends StatisticsFeedItem {

    /**
     * Push type of a post, as NativeDispatcher routes pushes.
     */
    private static final String PUSH_TYPE_POST = "0";

    /**
     * A key missing from the JSON leaves its field at the Java default: null for objects such as
     * name, cover, author, board, tags and shareUrl, 0 for numbers and false for flags.
     */
    @SerializedName("name")
    private String name;

    @SerializedName("cover")
    private Photo cover;

    @SerializedName("point")
    private int point;

    @SerializedName("like_num")
    private int likeCount;

    @SerializedName("dislike_num")
    private int dislikeCount;

    @SerializedName("like_status")
    private int likeStatus;

    @SerializedName("comment_count")
    private int commentCount;

    @SerializedName("pv")
    private int pv;

    /**
     * Times are epoch milliseconds; show_time is when the user viewed the post (history).
     */
    @SerializedName("create_time")
    private long createTime;

    @SerializedName("show_time")
    private long showTime;

    @SerializedName("author")
    private User author;

    @SerializedName("board")
    private Board board;

    @SerializedName("tags")
    private List<Tag> tags;

    @SerializedName("permission")
    private int permission;

    @SerializedName("is_fav")
    private boolean fav;

    @SerializedName("is_moderator_pick")
    private boolean moderatorPick;

    @SerializedName("is_staff_pick")
    private boolean staffPicks;

    @SerializedName("is_most_viral")
    private boolean mostViral;

    @SerializedName("share_url")
    private String shareUrl;

    /**
     * Local state with no annotation, like Comment.showRepliesMode: history edit mode and the
     * request to open the post at its comments.
     */
    private boolean selected;

    private boolean edited;

    private boolean needShowCommentFirst;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Photo getCover() {
        return cover;
    }

    public void setCover(Photo cover) {
        this.cover = cover;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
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

    public int getCommentCount() {
        return commentCount;
    }

    public int getPv() {
        return pv;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getShowTime() {
        return showTime;
    }

    public User getAuthor() {
        return author;
    }

    public Board getBoard() {
        return board;
    }

    public void setBoard(Board board) {
        this.board = board;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public boolean isFav() {
        return fav;
    }

    public boolean isModeratorPick() {
        return moderatorPick;
    }

    public boolean isStaffPicks() {
        return staffPicks;
    }

    public boolean isMostViral() {
        return mostViral;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public boolean isNeedShowCommentFirst() {
        return needShowCommentFirst;
    }

    public void setNeedShowCommentFirst(boolean needShowCommentFirst) {
        this.needShowCommentFirst = needShowCommentFirst;
    }

    /**
     * A notification opening this post through the internal post route; the cover is its image.
     */
    public NotificationPush getPush(boolean nativePush) {
        // Each call builds a new push, and nothing of it is kept on the post.
        NotificationPush push = new NotificationPush();
        // The same id is passed to obtainUri below, so the push and the route it opens name the
        // same post.
        push.setId(getId());
        push.setType(PUSH_TYPE_POST);
        push.setUrl(NativeDispatcher.obtainUri(NativeDispatcher.PATH_POST, getId()).toString());
        push.setTitle(name);
        // A post without a cover gives a push without a thumbnail instead of failing. A missing
        // board gives a null board name in the same way.
        push.setThumbnail(cover != null ? cover.getUrl() : null);
        push.setBoardName(board != null ? board.getName() : null);
        // The card type is CARD_BIG_PUSH for every subclass, including the List ones.
        push.setCardType(NotificationPush.CARD_BIG_PUSH);
        push.setNativePush(nativePush);
        return push;
    }

    /**
     * Because the list is declared as FeedItem, callers must check each element's class before
     * casting. It is null when the JSON has no items key.
     */
    public static class Multi extends Post {

        /**
         * PostItem.Gif and PostItem.Video elements, each with its own type label.
         */
        @SerializedName("items")
        private List<FeedItem> items;

        public List<FeedItem> getItems() {
            return items;
        }
    }

    public static class Video extends Post {

        /**
         * Gif reads the same "item" key. The class picked by the type label decides whether the
         * object is read as a video item or a gif item.
         */
        @SerializedName("item")
        private PostItem.Video item;

        public PostItem.Video getItem() {
            return item;
        }
    }

    public static class Gif extends Post {

        /**
         * The declared type sends the "item" object to PostItem.Gif's adapter, not through the
         * label lookup that FeedItem fields use.
         */
        @SerializedName("item")
        private PostItem.Gif item;

        public PostItem.Gif getItem() {
            return item;
        }
    }

    /**
     * Adds nothing to Multi. Because a BigMulti is also a Multi, code that tells layouts apart
     * must test for BigMulti before testing for Multi.
     */
    public static class BigMulti extends Multi {
    }

    public static class BigVideo extends Video {
    }

    public static class BigGif extends Gif {
    }

    /**
     * Like the Big classes, each List class is also a Multi, Video or Gif, so an instanceof test
     * against the base class matches it as well.
     */
    public static class ListMulti extends Multi {
    }

    public static class ListVideo extends Video {
    }

    public static class ListGif extends Gif {
    }
}
