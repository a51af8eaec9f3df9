/*
 * JS proxy for a board feed. It adds calls to fetch board info, change the cover and logo, and
 * delete an announcement.
 */
package tv.caldeto.android.react.js;

public interface BoardModule extends FeedsModule {
    void getBoardInfo(String boardId, String requestId);

    void updateBoardCover(String path, String addtional, String requestId);

    void updateBoardLogo(String path, String addtional, String requestId);

    void updateAnnouncementBoardDelete(String boardId);
}
