/*
 * ItemTouchHelper reads the enable flags and movement flags, then calls onMove and onSwiped as the
 * user acts. Each call is turned into adapter positions and handed to the listener, which decides
 * what changes.
 */
package tv.caldeto.android.customview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drags rows up and down and swipes them sideways, each only while enabled, and reports the
 * adapter positions to the listener.
 */
public class DefaultItemTouchHelpCallback extends ItemTouchHelper.Callback {

    /**
     * Used without a null check in onMove and onSwiped, so it must not be null.
     */
    private final OnItemTouchCallbackListener mListener;

    /**
     * Both flags start false, so no row can be dragged or swiped until a setter is called.
     */
    private boolean mDragEnable;

    private boolean mSwipeEnable;

    public DefaultItemTouchHelpCallback(OnItemTouchCallbackListener listener) {
        mListener = listener;
    }

    public void setDragEnable(boolean dragEnable) {
        mDragEnable = dragEnable;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        mSwipeEnable = swipeEnable;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mDragEnable;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return mSwipeEnable;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // With drag on and swipe off, this gives UP|DOWN and 0, so rows move only vertically and
        // cannot be swiped away.
        int dragFlags = mDragEnable ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        int swipeFlags = mSwipeEnable ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target) {
        // The listener's answer is passed back to ItemTouchHelper as whether the move took place.
        return mListener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mListener.onSwiped(viewHolder.getAdapterPosition());
    }

    public interface OnItemTouchCallbackListener {
        void onSwiped(int adapterPosition);

        /**
         * Returns whether the row was moved.
         */
        boolean onMove(int srcPosition, int targetPosition);
    }
}
