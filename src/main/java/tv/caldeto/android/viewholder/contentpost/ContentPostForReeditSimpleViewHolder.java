/*
 * Compact, read-only row for a post being re-edited, showing its cover thumbnail and its
 * description. The CREATOR inflates the simple video layout. registerClickListener attaches a
 * touch listener to the handle view that reports touches to the item listener with the tag "post".
 * onBind looks up the views on each bind, loads the cover through ImageUtils, then fills in the
 * description.
 */
package tv.caldeto.android.viewholder.contentpost;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.utils.ImageUtils;

public class ContentPostForReeditSimpleViewHolder extends FeedItemViewHolder<FeedItemData<PostItem>> {

    public final static CollectionItemViewHolder.Creator<ContentPostForReeditSimpleViewHolder> CREATOR = new CollectionItemViewHolder.Creator<ContentPostForReeditSimpleViewHolder>() {
        @Override
        public ContentPostForReeditSimpleViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_content_post_simple_video, parent, false);
            return new ContentPostForReeditSimpleViewHolder(view);
        }
    };

    public ContentPostForReeditSimpleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        View handler = itemView.findViewById(R.id.handler);
        handler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // onTouch runs for every event of a gesture (down, each move, up), so the listener
                // is called once per event, not once per tap.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(ContentPostForReeditSimpleViewHolder.this, v, getItemModel(), "post");
                }
                // Returning false leaves the event unconsumed, so the handle view's own touch
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    public void onBind(FeedItemData<PostItem> contentPostDataViewItem) {
        super.onBind(contentPostDataViewItem);
        PostItem postItem = contentPostDataViewItem.getModel();
        // Views are looked up on every bind instead of being stored in fields.
        ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);
        TextView description = (TextView) itemView.findViewById(R.id.description);
        String thumb_path = postItem.getCover();
        // Both callbacks are empty, so a successful or failed cover load changes nothing else in
        // the row.
        ImageUtils.setImage(thumb, thumb_path, 0, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
        String desc = postItem.getDesc();
        // A null or empty description shows the no-description string instead of a blank line.
        if (TextUtils.isEmpty(desc)) {
            desc = itemView.getContext().getString(R.string.description_no);
        }
        description.setText(desc);
    }
}
