/*
 * Row for one media item of a new post: a thumbnail, a delete button and an editable description
 * that is written back into the item's MediaBean. The CREATOR inflates the same video row layout
 * used for re-editing. registerClickListener reports delete clicks with the tag "delete" and
 * installs a watcher that saves each description edit. onBind resets the row, then picks the
 * thumbnail source from the media type and from whether the path starts with "http". Last, it
 * shows the bean's description.
 */
package tv.caldeto.android.viewholder.contentpost;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

import java.io.File;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.publishing.MediaBean;
import tv.caldeto.android.utils.ImageUtils;

public class ContentPostMediaViewHolder extends FeedItemViewHolder<FeedItemData<ContentPostData>> {

    public final static CollectionItemViewHolder.Creator<ContentPostMediaViewHolder> CREATOR = new CollectionItemViewHolder.Creator<ContentPostMediaViewHolder>() {
        @Override
        public ContentPostMediaViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_content_post_video, parent, false);
            return new ContentPostMediaViewHolder(view);
        }
    };

    public ContentPostMediaViewHolder(View itemView) {
        super(itemView);
        mDeleteView = itemView.findViewById(R.id.delete);
        mDescrptionView = (EditText) itemView.findViewById(R.id.description);
    }

    private View mDeleteView;
    private EditText mDescrptionView;

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        // Delete clicks go to the list listener together with the bound ContentPostData; this
        // holder does not remove anything itself.
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(ContentPostMediaViewHolder.this, v, getItemModel(), "delete");
                }
            }
        });
        mDescrptionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The description is stored on the MediaBean rather than only in the view, so
                    // onBind can restore it when the row is recycled and bound again.
                    getItemModel().getModel().getMediaBean().setDescription(s.toString());
                }
            }
        });
    }

    @Override
    public void onBind(FeedItemData<ContentPostData> contentPostDataViewItem) {
        super.onBind(contentPostDataViewItem);
        MediaBean mediaBean = contentPostDataViewItem.getModel().getMediaBean();
        final ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);
        // The thumb path is used first. The media path is used only for GIFs that have no thumb
        // path.
        String thumb_path = mediaBean.getThumbPath();
        String path = mediaBean.getPath();
        // A remote load still pending for the previous item would paint over this one.
        ImageUtils.cancelImageRequest(thumb);
        // Progress starts hidden. Only the remote-load branches below show it, and their callbacks
        // hide it again.
        itemView.findViewById(R.id.progress).setVisibility(View.GONE);
        // Other media types match neither branch and leave the thumb as the last bind left it.
        if(contentPostDataViewItem.getModel().getMediaBean().getMediaType() == MediaBean.MediaType.VIDEO){
            // The background colour clears the previous item's picture before any new image loads.
            // If no path can be loaded, it stays as the placeholder.
            thumb.setImageResource(R.color.img_background);
            if(!TextUtils.isEmpty(thumb_path)){
                if(thumb_path.trim().toLowerCase().startsWith("http")){
                    itemView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    ImageUtils.setImage(thumb, thumb_path, 0, new Callback() {
                        @Override
                        public void onSuccess() {
                            itemView.findViewById(R.id.progress).setVisibility(View.GONE);
                        }
                        @Override
                        public void onError() {
                            itemView.findViewById(R.id.progress).setVisibility(View.GONE);
                        }
                    });
                } else {
                    File file = new File(thumb_path);
                    // If the local thumbnail file is missing, the background colour stays and no
                    // progress is shown.
                    if(file.exists()){
                        ImageUtils.setImage(thumb, file);
                    }
                }
            }
        } else if(contentPostDataViewItem.getModel().getMediaBean().getMediaType() == MediaBean.MediaType.GIF){
            thumb.setImageResource(R.color.img_background);
            if(!TextUtils.isEmpty(thumb_path)){
                if(thumb_path.trim().toLowerCase().startsWith("http")){
                    itemView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    ImageUtils.setImage(thumb, thumb_path, 0, new Callback() {
                        @Override
                        public void onSuccess() {
                            itemView.findViewById(R.id.progress).setVisibility(View.GONE);
                        }
                        @Override
                        public void onError() {
                            itemView.findViewById(R.id.progress).setVisibility(View.GONE);
                        }
                    });
                } else {
                    File file = new File(thumb_path);
                    if(file.exists()){
                        ImageUtils.setImage(thumb, file);
                    }
                }
            } else if(!TextUtils.isEmpty(path)){
                // No thumbnail for a GIF: show the GIF itself
                if(path.trim().toLowerCase().startsWith("http")){
                    ImageUtils.setImage(thumb, path);
                } else {
                    File file = new File(path);
                    if(file.exists()){
                        ImageUtils.setImage(thumb, file);
                    }
                }
            }
        }

        EditText description = (EditText) itemView.findViewById(R.id.description);
        // setText also fires the watcher from registerClickListener, so when the holder has an
        // adapter position the same text is written back to the bean. A null description comes
        // back as an empty string.
        description.setText(mediaBean.getDescription());
    }
}
