package android.support.v7.widget.helper;

/**
 * An ItemTouchHelper that hands back its callback; it lives in the helper's package to read it.
 */
public class YolandaItemTouchHelper extends ItemTouchHelper {

    public YolandaItemTouchHelper(Callback callback) {
        super(callback);
    }

    public Callback getCallback() {
        return mCallback;
    }
}
