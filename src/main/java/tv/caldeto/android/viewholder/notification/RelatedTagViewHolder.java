/*
 * Row holder for a related-tag feed entry: it only inflates related_tag_feed and binds nothing
 * itself, leaving all behaviour to CollectionItemViewHolder.
 */
package tv.caldeto.android.viewholder.notification;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;

public class RelatedTagViewHolder extends CollectionItemViewHolder {

    public static final Creator<RelatedTagViewHolder> CREATOR = new Creator<RelatedTagViewHolder>() {
        @Override
        public RelatedTagViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // The row is inflated unattached; the RecyclerView adds it.
            return new RelatedTagViewHolder(inflater.inflate(R.layout.related_tag_feed, parent, false));
        }
    };

    public RelatedTagViewHolder(View itemView) {
        super(itemView);
    }

}
