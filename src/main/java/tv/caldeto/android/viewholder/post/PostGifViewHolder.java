/*
 * Binds an animated GIF post item into a feed row by passing the model straight to a GifView.
 * Everything else goes through FeedItemViewHolder, since onBind only adds the setGif call and
 * registerClickListener only delegates to super.
 */
package tv.caldeto.android.viewholder.post;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.view.GifView;

public class PostGifViewHolder extends FeedItemViewHolder<FeedItemData<PostItem.Gif>> {
    private static final String TAG = "PostGifViewHolder";
    /**
     * Factory used by the collection adapter; it inflates item_post_gif without attaching it, so
     * the RecyclerView adds the row itself.
     */
    public static final CollectionItemViewHolder.Creator<PostGifViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<PostGifViewHolder>() {
                @Override
                public PostGifViewHolder create(LayoutInflater inflater, ViewGroup view) {
                    return new PostGifViewHolder(
                            inflater.inflate(R.layout.item_post_gif, view, false));
                }
            };

    private GifView mGifView;

    public PostGifViewHolder(View itemView) {
        super(itemView);
        mGifView = (GifView) itemView.findViewById(R.id.post_gif);
    }

    @Override
    public void onBind(FeedItemData<PostItem.Gif> feedItemData) {
        super.onBind(feedItemData);
        // setGif receives the PostItem.Gif model itself, leaving loading and display of the GIF to
        // the view rather than this holder.
        mGifView.setGif(feedItemData.getModel());
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
    }
}
