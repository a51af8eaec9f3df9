/*
 * Carries a post update whose meaning depends on updateMode, which takes one of the three
 * constants below. Each constructor fills only one payload, either the media list or the Post, so
 * the getter for the other payload returns null.
 */
package tv.caldeto.android.event;

import java.util.ArrayList;

import tv.caldeto.android.model.Post;
import tv.caldeto.android.publishing.MediaBean;

public class UpdatePostEvent {

    public static final int UPDATE_POST_EDIT_DETAIL = 0; //编辑当前选择的post
    public static final int UPDATE_POST_EDIT_SORT = 1; //置顶或者取消置顶
    public static final int UPDATE_POST_EDIT_SORT_MEDIA_LIST = 2; //更新post中mediaList排序

    private int updateMode;
    private ArrayList<MediaBean> newDataList;
    private Post post;

    /**
     * Leaves post null; nothing checks that updateMode matches this payload.
     */
    public UpdatePostEvent(ArrayList<MediaBean> newDataList,int updateMode) {
        this.newDataList = newDataList;
        this.updateMode = updateMode;
    }

    /**
     * Leaves newDataList null; the mode is likewise not checked against the payload.
     */
    public UpdatePostEvent(Post post,int updateMode) {
        this.post = post;
        this.updateMode = updateMode;
    }

    public Post getPost() {
        return post;
    }

    public int getUpdateMode() {
        return updateMode;
    }

    public ArrayList<MediaBean> getNewDataList() {
        return newDataList;
    }
}
