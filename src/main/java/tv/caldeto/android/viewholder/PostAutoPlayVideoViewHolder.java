/*
 * A post video holder that uses the auto-play version of the end-of-video panel. It also reports
 * taps on the panel's "next" button to the listener. It inflates the same layout as the plain
 * video holder.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.view.AutoPlayVideoCompleteControlPanel;
import tv.caldeto.android.view.VideoCompleteControlPanel;
import tv.caldeto.android.viewholder.post.PostVideoViewHolder;

public class PostAutoPlayVideoViewHolder extends PostVideoViewHolder {

    public static final Creator<PostAutoPlayVideoViewHolder> CREATOR = new Creator<PostAutoPlayVideoViewHolder>() {
        @Override
        public PostAutoPlayVideoViewHolder create(LayoutInflater inflater, ViewGroup view) {
            return new PostAutoPlayVideoViewHolder(inflater.inflate(R.layout.item_post_video, view, false));
        }
    };

    public PostAutoPlayVideoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected VideoCompleteControlPanel getCompletePanel() {
        // A new panel is built each time this method is called, using the item view's context.
        return new AutoPlayVideoCompleteControlPanel(itemView.getContext());
    }

    @Override
    protected void onPanelButtonClick(View view, OnItemClickListener listener) {
        // The base handling runs first, so buttons shared with the plain video panel behave as
        // before. Only then is a tap on R.id.next reported with the tag "next".
        super.onPanelButtonClick(view, listener);
        if (view.getId() == R.id.next) {
            listener.onItemClick(PostAutoPlayVideoViewHolder.this, view, getItemModel(), "next");
        }
    }
}
