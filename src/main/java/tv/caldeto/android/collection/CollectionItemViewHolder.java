/*
 * Base view holder for a RecyclerView list whose rows carry a ViewItem model. onBind stores the
 * row's model, and registerClickListener attaches a whole-row click handler that passes the
 * holder, the clicked view and that stored model to a listener. Creator lets each row type build
 * its own holder from an inflater and a parent.
 */
package tv.caldeto.android.collection;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.model.FeedItem;

public abstract class CollectionItemViewHolder<T extends ViewItem> extends RecyclerView.ViewHolder {

    /**
     * Last model passed to onBind; it is null until the first bind.
     */
    T mItemModel;

    public CollectionItemViewHolder(View itemView) {
        super(itemView);
    }

    public T getItemModel() {
        return mItemModel;
    }

    /**
     * Subclasses must call through so that getItemModel returns the model of the row being shown.
     */
    @CallSuper
    public void onBind(T item) {
        mItemModel = item;

    }

    //注册点击事件
    @CallSuper
    public void registerClickListener(final OnItemClickListener listener) {

        // Rows of the system empty and load-more view types get no click handler; every other view
        // type gets one.
        if (getItemViewType() == FeedItem.Type.SYS_EMPTY || getItemViewType() == FeedItem.Type.SYS_LOAD_MORE) {
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();

                    // NO_POSITION means the holder is no longer tied to an adapter row, so the
                    // click is dropped.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // For whole-row clicks, resId is always the literal "holder".
                    listener.onItemClick(CollectionItemViewHolder.this, v, getItemModel(), "holder");
                }
            });
        }

    }

    public interface OnItemClickListener<T> {

        void onItemClick(CollectionItemViewHolder holder, View view, T item, String resId);
    }

    public interface Creator<K extends CollectionItemViewHolder> {

        K create(LayoutInflater layoutInflater, ViewGroup parent);

    }


}
