/*
 * Shows the add-more row of the post content list and picks its label from the model's media
 * filter. The CREATOR inflates the row layout and builds the holder, whose constructor finds the
 * label view once. Then onBind sets the label text each time an item is bound.
 */
package tv.caldeto.android.viewholder.contentpost;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;

public class ContentPostAddMoreViewHolder extends FeedItemViewHolder<FeedItemData<ContentPostAddMore>> {
    public final static CollectionItemViewHolder.Creator<ContentPostAddMoreViewHolder> CREATOR = new CollectionItemViewHolder.Creator<ContentPostAddMoreViewHolder>() {
        @Override
        public ContentPostAddMoreViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_content_post_add_more, parent, false);
            return new ContentPostAddMoreViewHolder(view);
        }
    };

    public ContentPostAddMoreViewHolder(View itemView) {
        super(itemView);
        mTextView = (TextView) itemView.findViewById(R.id.add_more_media);
    }
    private TextView mTextView;
    @Override
    public void onBind(FeedItemData<ContentPostAddMore> data) {
        super.onBind(data);
        // A null or empty filter falls back to the video label.
        if(TextUtils.isEmpty(data.getModel().getMediaFilterType())){
            mTextView.setText(itemView.getContext().getResources().getString(R.string.text_add_more_video));
        } else {
            // Only the exact, case-sensitive string "VIDEO" gives the video label. Any other
            // non-empty value, such as "video" or "GIF", gives the gif label.
            mTextView.setText(itemView.getContext().getResources().getString("VIDEO".equals(data.getModel().getMediaFilterType()) ? R.string.text_add_more_video : R.string.text_add_more_gif));
        }
    }
}
