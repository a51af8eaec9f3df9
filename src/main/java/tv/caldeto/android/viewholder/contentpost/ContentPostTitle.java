/*
 * Holds the model for the title row of the post form: title text, an initial board name, a
 * board-disabled flag, a tag list and a saved cursor position in the title. Its getType reports
 * CONTENT_TO_POST_TITLE.
 */
package tv.caldeto.android.viewholder.contentpost;

import java.util.LinkedList;

import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.StatisticsFeedItem;
import tv.caldeto.android.model.Tag;

public class ContentPostTitle extends StatisticsFeedItem {

    private String mTitleText;

    private String mInitBoardName;

    private boolean mBoardDisable;

    /**
     * getTags returns this live list, and ContentPostTitleViewHolder's adapter holds and edits the
     * same list.
     */
    private LinkedList<Tag> mTags = new LinkedList<>();

    private int cursorPosition = 0;

    @Override
    public int getType() {
        return FeedItem.Type.CONTENT_TO_POST_TITLE;
    }

    public String getTitle() {
        return mTitleText;
    }

    public void setTitle(String lastTitle) {
        mTitleText = lastTitle;
    }

    public String getInitBoardName() {
        return mInitBoardName;
    }

    public void setInitBoardName(String initBoardName) {
        this.mInitBoardName = initBoardName;
    }

    /**
     * Skips a tag whose name equals, case-sensitively, a name already present; otherwise the tag
     * is appended at the end.
     */
    public void addOneTag(Tag tag) {
        for (Tag iTag : mTags) {
            if (iTag.getName().equals(tag.getName()))
                return;
        }
        mTags.add(tag);
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public void setCursorPosition(int cursorPosition) {
        this.cursorPosition = cursorPosition;
    }

    /**
     * Removes by Tag.equals, not by name, so only a Tag that equals the argument is removed.
     */
    public void removeOneTag(Tag tag) {
        mTags.remove(tag);
    }

    public LinkedList<Tag> getTags() {
        return mTags;
    }

    public void setBoardDisable(boolean disable) {
        mBoardDisable = disable;
    }

    public boolean isBoardDisabled() {
        return mBoardDisable;
    }

}
