/*
 * Row that plays one emotion as an animated GIF in a GifView. onBind acts only when the emotion
 * carries a gif; when it has none, the view is not touched. When there is a gif, onBind switches
 * the view to autoplay and small mode and then hands it the gif.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Emotion;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.view.GifView;

public class EmotionViewHolder extends FeedItemViewHolder<FeedItemData<Emotion>> {
    public static final CollectionItemViewHolder.Creator<EmotionViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<EmotionViewHolder>() {
                @Override
                public EmotionViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                    return new EmotionViewHolder(inflater.inflate(R.layout.item_emotion, parent, false));
                }
            };

    private GifView mGifView;

    public EmotionViewHolder(View itemView) {
        super(itemView);
        mGifView = (GifView) itemView.findViewById(R.id.image);
    }

    @Override
    public void onBind(FeedItemData<Emotion> feedItemData) {
        super.onBind(feedItemData);

        final Emotion emotion = feedItemData.getModel();
        if (emotion.getGif() != null ) {
            mGifView.setAutoPlay(true);
            mGifView.setSmallMode();
            PostItem.Gif gif = emotion.getGif();
            // Writes the emotion's small picture URL into the gif object itself before setGif, so
            // the view receives the URL with the gif. This changes the model's Gif instance.
            gif.setSmallUrl(emotion.getSmallPic());
            mGifView.setGif(gif);
        }
    }
}
