package tv.caldeto.android.collection;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.viewholder.InvalidViewHolder;

/**
 * Shows a DataCollection: an item's type picks the holder Creator registered for it, and types
 * with no registration get an InvalidViewHolder, which takes no space. The adapter does not watch
 * the collection; its owner forwards the collection's changes as notifications.
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionItemViewHolder> {

    private DataCollection mCollection;

    private SparseArray<CollectionItemViewHolder.Creator> mCreators = new SparseArray<>();

    private CollectionItemViewHolder.OnItemClickListener mClickListener;

    /**
     * Every holder is registered with this listener, so a listener set later still receives the
     * clicks.
     */
    private CollectionItemViewHolder.OnItemClickListener mHolderClickListener =
            new CollectionItemViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(CollectionItemViewHolder holder, View view, Object item, String resId) {
                    if (mClickListener != null) {
                        mClickListener.onItemClick(holder, view, item, resId);
                    }
                }
            };

    public CollectionAdapter() {
        this(new DataCollection());
    }

    public CollectionAdapter(DataCollection collection) {
        mCollection = collection;
    }

    public void setCollection(DataCollection collection) {
        mCollection = collection;
    }

    /**
     * A later registration for the same type replaces the earlier one.
     */
    public void registerViewHolder(int viewType, CollectionItemViewHolder.Creator creator) {
        mCreators.put(viewType, creator);
    }

    public void cleanRegisterViewHolder() {
        mCreators.clear();
    }

    public void setClickListener(CollectionItemViewHolder.OnItemClickListener listener) {
        mClickListener = listener;
    }

    public ViewItem getItem(int position) {
        return mCollection.get(position);
    }

    @Override
    public int getItemCount() {
        return mCollection.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public CollectionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CollectionItemViewHolder.Creator creator = mCreators.get(viewType, InvalidViewHolder.CREATOR);
        return creator.create(LayoutInflater.from(parent.getContext()), parent);
    }

    /**
     * A holder has no item until its first bind. Its click listeners are registered then, once,
     * because its view type (which registerClickListener reads) is only set after creation.
     */
    @Override
    public void onBindViewHolder(CollectionItemViewHolder holder, int position) {
        if (holder.getItemModel() == null) {
            holder.registerClickListener(mHolderClickListener);
        }
        holder.onBind(getItem(position));
    }
}
