/*
 * Binds one suggested tag row, showing the tag's name and its post count. The count is inserted
 * into the R.string.posts resource, which serves as a format pattern taking the count as its
 * single argument. The wording around the number therefore comes from resources.
 */
package tv.caldeto.android.viewholder.contentpost;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Tag;

public class ContentPostSuggestTagsViewHolder extends FeedItemViewHolder<FeedItemData<Tag>> {
    public ContentPostSuggestTagsViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(FeedItemData<Tag> feedItemData) {
        super.onBind(feedItemData);

        TextView tagName = (TextView) itemView.findViewById(R.id.tag_name);
        tagName.setText(feedItemData.getModel().getName());

        TextView tagPosts = (TextView) itemView.findViewById(R.id.tag_post_number);
        // String.format formats the count using the default locale.
        tagPosts.setText(String.format(itemView.getContext().getString(R.string.posts), feedItemData.getModel().getPostCount()));
    }

    public static final CollectionItemViewHolder.Creator<ContentPostSuggestTagsViewHolder> CREATOR = new CollectionItemViewHolder.Creator<ContentPostSuggestTagsViewHolder>() {
        @Override
        public ContentPostSuggestTagsViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // Inflated unattached, because the RecyclerView adds the view itself.
            return new ContentPostSuggestTagsViewHolder(inflater.inflate(R.layout.item_content_post_tags_suggested, parent, false));
        }
    };
}
