/*
 * Shows a post tip notification as a single thumbnail icon. Taps on that icon go to the item click
 * listener with the type "post". The holder is built through CREATOR, filled by onBind and wired
 * by registerClickListener.
 */
package tv.caldeto.android.viewholder.notification;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.model.PostSimple;
import tv.caldeto.android.utils.ImageUtils;

public class NotificationTipPostViewHolder extends CollectionItemViewHolder<PostSimple> {

    public static final Creator<NotificationTipPostViewHolder> CREATOR = new Creator<NotificationTipPostViewHolder>() {
        @Override
        public NotificationTipPostViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // The row is inflated with attachToRoot false because the RecyclerView attaches it
            // itself.
            return new NotificationTipPostViewHolder(inflater.inflate(R.layout.item_tip_notification, parent, false));
        }
    };

    ImageView mIcon;

    public NotificationTipPostViewHolder(View itemView) {
        super(itemView);
        // The icon is found by the platform id android.R.id.icon, so item_tip_notification must
        // declare a view with that id.
        mIcon = (ImageView) itemView.findViewById(android.R.id.icon);
    }

    @Override
    public void onBind(PostSimple data) {
        super.onBind(data);

        // The thumbnail is loaded at ICON size.
        ImageUtils.setImage(mIcon, data.getThumbnail(), ImageUtils.ImageSize.ICON);
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);

        mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A holder with no adapter position, such as one being removed, ignores the tap.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(NotificationTipPostViewHolder.this, v, getItemModel(), "post");
            }
        });
    }
}
