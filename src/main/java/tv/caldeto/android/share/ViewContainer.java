package tv.caldeto.android.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Root of the floating share tip. Each key event that reaches it is also handed to the key event
 * handler, so the tip can close on the back key.
 */
public class ViewContainer extends FrameLayout {

    private KeyEventHandler mKeyEventHandler;

    public ViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyEventHandler(KeyEventHandler handler) {
        mKeyEventHandler = handler;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mKeyEventHandler != null) {
            mKeyEventHandler.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public interface KeyEventHandler {
        void onKeyEvent(KeyEvent event);
    }
}
