/*
 * Notification model for a board, carrying the Board itself and a post count read from
 * "post_count".
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

public class NotificationMostViralBoard extends StatisticsFeedItem {
    @SerializedName("post_count")
    private int postCount;
    @SerializedName("board")
    private Board board;

    public Board getBoard() {
        return board;
    }

    public void setBoard(Board board) {
        this.board = board;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }
}
