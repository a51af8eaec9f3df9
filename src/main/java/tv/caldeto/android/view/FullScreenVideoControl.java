/*
 * Reuses the normal video control unchanged except that its full-screen icon is hidden once views
 * are retrieved.
 */
package tv.caldeto.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FullScreenVideoControl extends NormalVideoControl {

    public FullScreenVideoControl(Context context) {
        super(context);
    }

    public FullScreenVideoControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void retrieveViews() {
        super.retrieveViews();
        // Runs after super.retrieveViews so mFullScreenIcon has already been retrieved before it
        // is hidden.
        mFullScreenIcon.setVisibility(View.GONE);
    }

}
