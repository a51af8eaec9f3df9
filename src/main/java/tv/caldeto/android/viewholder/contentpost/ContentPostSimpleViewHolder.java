/*
 * Shows one post entry read-only: a thumbnail and a description, with a fallback text when the
 * description is empty. Videos use only the thumb path, while GIFs prefer the thumb path and fall
 * back to the media path. Each image source is loaded as a URL when it starts with "http", and
 * otherwise as a local file if that file exists. Touches on the handle view report a "post" event
 * to the registered listener.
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

import java.io.File;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.publishing.MediaBean;
import tv.caldeto.android.utils.ImageUtils;

public class ContentPostSimpleViewHolder extends FeedItemViewHolder<FeedItemData<ContentPostData>> {
    public ContentPostSimpleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        View handler = itemView.findViewById(R.id.handler);
        // Reports "post" for every touch event the handle receives, not just a single tap. It
        // returns false so the touch is not consumed.
        handler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Skipped when the holder has no adapter position, for example while its item is
                // being removed.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(ContentPostSimpleViewHolder.this, v, getItemModel(), "post");
                }
                return false;
            }
        });
    }

    @Override
    public void onBind(FeedItemData<ContentPostData> contentPostDataViewItem) {
        super.onBind(contentPostDataViewItem);

        MediaBean mediaBean = contentPostDataViewItem.getModel().getMediaBean();

        ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);
        TextView description = (TextView) itemView.findViewById(R.id.description);

        String thumbPath = mediaBean.getThumbPath();
        // Clearing the image first means a recycled holder does not keep the previous item's
        // picture when no source is found.
        thumb.setImageDrawable(null);
        if (contentPostDataViewItem.getModel().getMediaBean().getMediaType() == MediaBean.MediaType.VIDEO) {

            if (!TextUtils.isEmpty(thumbPath)) {
                // A path starting with "http", case-insensitive and after trimming, is loaded as a
                // URL. Anything else is read as a local file, and a missing file leaves the image
                // empty.
                if (thumbPath.trim().toLowerCase().startsWith("http")) {
                    ImageUtils.setImage(thumb, thumbPath);
                } else {
                    File thumbFile = new File(thumbPath);
                    if (thumbFile.exists()) {
                        ImageUtils.setImage(thumb, thumbFile);
                    }
                }
            }

        } else if (contentPostDataViewItem.getModel().getMediaBean().getMediaType() == MediaBean.MediaType.GIF) {

            // The media path is used only when the thumb path is empty.
            String path = mediaBean.getPath();

            //预览大图优先使用 ThumbPath
            if (!TextUtils.isEmpty(thumbPath)) {
                if (thumbPath.trim().toLowerCase().startsWith("http")) {
                    ImageUtils.setImage(thumb, thumbPath);
                } else {
                    File thumbFile = new File(thumbPath);
                    if (thumbFile.exists()) {
                        ImageUtils.setImage(thumb, thumbFile);
                    }
                }
            } else if (!TextUtils.isEmpty(path)) {

                // Applies the same URL-or-file rule as for the thumb path, this time to the media
                // path.
                if (path.trim().toLowerCase().startsWith("http")) {
                    ImageUtils.setImage(thumb, path);
                } else {
                    File thumbFile = new File(path);
                    if (thumbFile.exists()) {
                        ImageUtils.setImage(thumb, thumbFile);
                    }
                }
            }
        }

        String desc = mediaBean.getDescription();
        // A null or empty description falls back to the R.string.description_no text.
        if (TextUtils.isEmpty(desc)) {
            desc = itemView.getContext().getString(R.string.description_no);
        }

        description.setText(desc);
    }

    /**
     * The factory inflates the simple post layout unattached.
     */
    public static final CollectionItemViewHolder.Creator<ContentPostSimpleViewHolder> CREATOR = new CollectionItemViewHolder.Creator<ContentPostSimpleViewHolder>() {
        @Override
        public ContentPostSimpleViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new ContentPostSimpleViewHolder(inflater.inflate(R.layout.item_content_post_simple_video, parent, false));
        }
    };


}
