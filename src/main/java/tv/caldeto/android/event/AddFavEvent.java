/*
 * Holds one Post given at construction and hands it back through getAddPost.
 */
package tv.caldeto.android.event;

import tv.caldeto.android.model.Post;

public class AddFavEvent {

    private Post mAddPost;
    public AddFavEvent(Post addPost){
        this.mAddPost = addPost;
    }

    public Post getAddPost() {
        return mAddPost;
    }
}
