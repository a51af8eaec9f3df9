/*
 * Row showing one emotion meta entry: its name as text and its thumbnail in an image view. The
 * constructor finds both views once, and onBind refills them from the model on every bind, so a
 * recycled holder shows only the entry bound last.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.EmotionMeta;
import tv.caldeto.android.utils.ImageUtils;

public class EmotionMetaViewHolder extends FeedItemViewHolder<FeedItemData<EmotionMeta>> {
    public static final CollectionItemViewHolder.Creator<EmotionMetaViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<EmotionMetaViewHolder>() {
                @Override
                public EmotionMetaViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                    return new EmotionMetaViewHolder(inflater.inflate(R.layout.item_emotion_meta, parent, false));
                }
            };

    private ImageView mGifView;
    private TextView mEmotionMetaNameView;

    public EmotionMetaViewHolder(View itemView) {
        super(itemView);
        mGifView = (ImageView) itemView.findViewById(R.id.image);
        mEmotionMetaNameView = (TextView) itemView.findViewById(R.id.name);
    }

    @Override
    public void onBind(FeedItemData<EmotionMeta> feedItemData) {
        super.onBind(feedItemData);

        // The model is used directly, so it must be non-null.
        final EmotionMeta emotionMeta = feedItemData.getModel();

        mEmotionMetaNameView.setText(emotionMeta.getName());
        // The thumbnail is requested at SMALL size; ImageUtils does the loading.
        ImageUtils.setImage(mGifView, emotionMeta.getThumbnail(), ImageUtils.ImageSize.SMALL);
    }
}
