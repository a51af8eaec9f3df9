/*
 * Holds a fixed title row shown above suggested tags. It adds no binding of its own, so any
 * binding is whatever FeedItemViewHolder does. CREATOR inflates its layout without attaching it to
 * the parent.
 */
package tv.caldeto.android.viewholder.contentpost;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;

public class ContentPostSuggestTagsTitleViewHolder extends FeedItemViewHolder<FeedItemData> {
    public ContentPostSuggestTagsTitleViewHolder(View itemView) {
        super(itemView);
    }


    public static final CollectionItemViewHolder.Creator<ContentPostSuggestTagsTitleViewHolder> CREATOR = new CollectionItemViewHolder.Creator<ContentPostSuggestTagsTitleViewHolder>() {
        @Override
        public ContentPostSuggestTagsTitleViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new ContentPostSuggestTagsTitleViewHolder(inflater.inflate(R.layout.item_content_post_tags_suggest_title, parent, false));
        }
    };
}
