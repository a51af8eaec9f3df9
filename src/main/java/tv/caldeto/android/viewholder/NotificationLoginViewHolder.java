/*
 * Shows the empty notification state with a login button, sized to fill the list and to span every
 * column of a staggered grid. A tap on the login button is reported to the listener with the tag
 * "login".
 */
package tv.caldeto.android.viewholder;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.viewholder.feed.FeedEmptyViewHolder;

public class NotificationLoginViewHolder extends FeedEmptyViewHolder {
    public static final Creator<NotificationLoginViewHolder> CREATOR = new Creator<NotificationLoginViewHolder>() {
        @Override
        public NotificationLoginViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new NotificationLoginViewHolder(inflater.inflate(R.layout.item_notification_empty, parent, false));
        }
    };
    private View mLoginView;

    public NotificationLoginViewHolder(View itemView) {
        super(itemView);

        mLoginView = itemView.findViewById(R.id.login_button);

        // These params replace the ones the parent gave the view at inflation. The item fills both
        // dimensions, and full span keeps StaggeredGridLayoutManager from placing it in a single
        // column.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT);
        layoutParams.setFullSpan(true);
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other holders here, this one also checks that the listener is not
                // null. A tap on a holder without an adapter position or without a listener does
                // nothing.
                if (getAdapterPosition() != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemClick(NotificationLoginViewHolder.this, mLoginView, getItemModel(), "login");
                }
            }
        });
    }
}
