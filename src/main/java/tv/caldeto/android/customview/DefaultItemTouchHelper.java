/*
 * Item touch helper built around a DefaultItemTouchHelpCallback that reports to the given
 * listener, with switches that turn dragging and swiping on or off through that callback.
 */
package tv.caldeto.android.customview;

import android.support.v7.widget.helper.YolandaItemTouchHelper;

public class DefaultItemTouchHelper extends YolandaItemTouchHelper {

    private DefaultItemTouchHelpCallback itemTouchHelpCallback;

    public DefaultItemTouchHelper(DefaultItemTouchHelpCallback.OnItemTouchCallbackListener onItemTouchCallbackListener) {
        super(new DefaultItemTouchHelpCallback(onItemTouchCallbackListener));
        // The callback is read back and kept as its concrete type so the enable setters below can
        // reach it.
        itemTouchHelpCallback = (DefaultItemTouchHelpCallback) getCallback();

    }

    public void setDragEnable(boolean canDrag) {
        itemTouchHelpCallback.setDragEnable(canDrag);
    }

    public void setSwipeEnable(boolean canSwipe) {
        itemTouchHelpCallback.setSwipeEnable(canSwipe);
    }

}
