/*
 * Pairs a Board with a Tag, both stored exactly as passed to the constructor, null included, and
 * returned by plain getters.
 */
package tv.caldeto.android.event;

import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.Tag;

public class PublishPostEvent {

    private Board mBoard ;
    private Tag mTag ;

    public PublishPostEvent(Board board, Tag tag){
        this.mBoard = board;
        this.mTag = tag;
    }

    public Board getBoard() {
        return mBoard;
    }

    public Tag getTag() {
        return mTag;
    }
}
