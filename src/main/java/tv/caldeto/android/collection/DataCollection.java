package tv.caldeto.android.collection;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered list of adapter items. Every change made through its methods is reported to the
 * observers, which map it onto RecyclerView notifications. The iterator and getItems give the
 * live list, and changes made through them are not reported.
 */
public class DataCollection<T extends ViewItem> extends AbstractCollection<T> {

    protected List<T> mItems = new ArrayList<>();

    private List<OnDataSetChangedObserver<T>> mObservers = new ArrayList<>();

    public DataCollection() {
    }

    /**
     * Starts with a copy of the items, so later changes to that list are not seen here.
     */
    public DataCollection(Collection<? extends T> items) {
        mItems.addAll(items);
    }

    public void addOnDataSetChangedObserver(OnDataSetChangedObserver<T> observer) {
        mObservers.add(observer);
    }

    /**
     * Detaches every observer.
     */
    public void removeOnDataSetChangedObserver() {
        mObservers.clear();
    }

    public void removeOnDataSetChangedObserver(OnDataSetChangedObserver<T> observer) {
        mObservers.remove(observer);
    }

    public List<T> getItems() {
        return mItems;
    }

    public T get(int index) {
        return mItems.get(index);
    }

    public int indexOf(Object item) {
        return mItems.indexOf(item);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public Iterator<T> iterator() {
        return mItems.iterator();
    }

    @Override
    public boolean add(T item) {
        add(mItems.size(), item);
        return true;
    }

    public void add(int index, T item) {
        mItems.add(index, item);
        for (OnDataSetChangedObserver<T> observer : mObservers) {
            observer.onItemAdded(index, item);
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        addAll(mItems.size(), new ArrayList<T>(items));
        return !items.isEmpty();
    }

    public void addAll(int index, Collection<T> items) {
        mItems.addAll(index, items);
        for (OnDataSetChangedObserver<T> observer : mObservers) {
            observer.onItemsAdded(index, items);
        }
    }

    public void set(int index, T item) {
        replaceItem(index, item);
    }

    public void replaceItem(int index, T item) {
        mItems.set(index, item);
        for (OnDataSetChangedObserver<T> observer : mObservers) {
            observer.onItemChanged(index, item);
        }
    }

    /**
     * Overwrites the items from index on, one per given item, so the size stays the same.
     */
    public void replaceAll(int index, Collection<T> items) {
        int position = index;
        for (T item : items) {
            mItems.set(position++, item);
        }
        for (OnDataSetChangedObserver<T> observer : mObservers) {
            observer.onItemReplaced(index, items);
        }
    }

    /**
     * The whole list becomes the given items.
     */
    public void replaceAll(Collection<T> items) {
        mItems.clear();
        mItems.addAll(items);
        for (OnDataSetChangedObserver<T> observer : mObservers) {
            observer.onItemsAllReplaced(items);
        }
    }

    /**
     * Keeps the items up to and including index and puts the given items after them. An index of
     * -1 replaces the whole list.
     */
    public void replaceBelowIndex(int index, Collection<T> items) {
        mItems.subList(index + 1, mItems.size()).clear();
        mItems.addAll(items);
        for (OnDataSetChangedObserver<T> observer : mObservers) {
            observer.onItemsAllReplaced(items);
        }
    }

    public void remove(int index) {
        mItems.remove(index);
        for (OnDataSetChangedObserver<T> observer : mObservers) {
            observer.onItemRemoved(index);
        }
    }

    @Override
    public boolean remove(Object item) {
        int index = mItems.indexOf(item);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    /**
     * Reported as one bulk removal.
     */
    @Override
    public boolean removeAll(Collection<?> items) {
        boolean removed = mItems.removeAll(items);
        if (removed) {
            for (OnDataSetChangedObserver<T> observer : mObservers) {
                observer.onItemsRemoved();
            }
        }
        return removed;
    }

    @Override
    public void clear() {
        mItems.clear();
        for (OnDataSetChangedObserver<T> observer : mObservers) {
            observer.onItemsRemoved();
        }
    }

    /**
     * Exchanges two items, reported as a move (drag and drop swaps neighbours one step at a time).
     */
    public void swap(int from, int to) {
        Collections.swap(mItems, from, to);
        for (OnDataSetChangedObserver<T> observer : mObservers) {
            observer.onItemMoved(from, to);
        }
    }

    public interface OnDataSetChangedObserver<T> {

        void onItemAdded(int index, T item);

        void onItemChanged(int index, T item);

        void onItemMoved(int from, int to);

        void onItemRemoved(int index);

        void onItemReplaced(int index, Collection<T> items);

        void onItemsAllReplaced(Collection<T> items);

        void onItemsAdded(int index, Collection<T> items);

        void onItemsRemoved();
    }
}
