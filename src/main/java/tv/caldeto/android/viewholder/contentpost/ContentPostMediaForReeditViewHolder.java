/*
 * Row for editing one media item of a post being re-edited. It shows the cover thumbnail with a
 * progress indicator and an editable description that is written back into the bound PostItem. The
 * constructor hides the delete view and stores the description field. registerClickListener adds a
 * text watcher that saves every edit into the model. onBind shows the progress view, loads the
 * cover, hides the progress when the load ends either way, and puts the post's description in the
 * field.
 */
package tv.caldeto.android.viewholder.contentpost;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.utils.ImageUtils;

public class ContentPostMediaForReeditViewHolder extends FeedItemViewHolder<FeedItemData<PostItem>> {

    public final static CollectionItemViewHolder.Creator<ContentPostMediaForReeditViewHolder> CREATOR = new CollectionItemViewHolder.Creator<ContentPostMediaForReeditViewHolder>() {
        @Override
        public ContentPostMediaForReeditViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_content_post_video, parent, false);
            return new ContentPostMediaForReeditViewHolder(view);
        }
    };

    public ContentPostMediaForReeditViewHolder(View itemView) {
        super(itemView);
        mDeleteView = itemView.findViewById(R.id.delete);
        // This holder never shows the delete view again and attaches no listener to it.
        mDeleteView.setVisibility(View.GONE);
        mDescrptionView = (EditText) itemView.findViewById(R.id.description);
    }

    private View mDeleteView;
    private EditText mDescrptionView;

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        // The watcher reads getItemModel() when the text changes, so edits go to whichever item is
        // bound at that moment, not to the item bound at registration.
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
                    getItemModel().getModel().setDesc(s.toString());
                }
            }
        });
    }

    @Override
    public void onBind(FeedItemData<PostItem> contentPostDataViewItem) {
        super.onBind(contentPostDataViewItem);
        PostItem postItem = contentPostDataViewItem.getModel();
        ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);
        String thumb_path = postItem.getCover();
        // Progress is shown before the load starts and hidden by either callback, so it stays
        // visible only while the load is pending.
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

        EditText description = (EditText) itemView.findViewById(R.id.description);
        // setText also triggers the watcher, so when the holder has an adapter position the shown
        // text is written back into the PostItem. A null description comes back as an empty
        // string.
        description.setText(postItem.getDesc());
    }
}
