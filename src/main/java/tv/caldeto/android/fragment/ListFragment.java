/*
 * Base for fragments that show a DataCollection in a RecyclerView through a FeedsAdapter. The
 * adapter is built in onCreate from getCollection, so a subclass must be able to supply its
 * collection before any view exists. Each new view gets the subclass's layout manager and the
 * adapter, and collection changes are forwarded to the adapter as matching notifications.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Collection;

import tv.caldeto.android.collection.CollectionAdapter;
import tv.caldeto.android.collection.DataCollection;
import tv.caldeto.android.feed.FeedsAdapter;

public abstract class ListFragment extends BasicToolbarFragment {
    FeedsAdapter mAdapter;
    /**
     * The adapter and the collection outlive views, so the observer is added only for the first
     * view and later views reuse it.
     */
    private boolean mObserverAdded;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new FeedsAdapter(getCollection());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the old rows from the layout manager, which a subclass may keep and reuse for
        // its next view.
        getLayoutManager().removeAllViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // By this point getRecyclerView and getLayoutManager must return non-null values.
        getRecyclerView().setLayoutManager(getLayoutManager());
        getRecyclerView().setAdapter(mAdapter);
        if (mObserverAdded) return;
        mObserverAdded = true;
        getCollection().addOnDataSetChangedObserver(new DataCollection.OnDataSetChangedObserver() {
            @Override
            public void onItemAdded(int index, Object itemData) {
                mAdapter.notifyItemInserted(index);
            }

            @Override
            public void onItemChanged(int index, Object itemData) {
                mAdapter.notifyItemChanged(index, itemData);
            }

            @Override
            public void onItemMoved(int fromPos, int toPos) {
                mAdapter.notifyItemMoved(fromPos, toPos);
            }

            @Override
            public void onItemRemoved(int index) {
                mAdapter.notifyItemRemoved(index);
            }

            @Override
            public void onItemReplaced(int index, Collection itemData) {
                // Marks as changed the range that starts at index, with a length equal to the
                // collection's size. For example, index 4 with three items changes positions 4 to
                // 6.
                mAdapter.notifyItemRangeChanged(index, itemData.size());
            }

            @Override
            public void onItemsAllReplaced(Collection itemData) {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemsAdded(int index, Collection itemData) {
                mAdapter.notifyItemRangeInserted(index, itemData.size());
            }

            @Override
            public void onItemsRemoved() {
                // No positions are reported, so every row is refreshed.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    protected CollectionAdapter getAdapter() {
        return mAdapter;
    }

    protected abstract DataCollection getCollection();

    protected abstract RecyclerView.LayoutManager getLayoutManager();

    protected abstract RecyclerView getRecyclerView();
}
