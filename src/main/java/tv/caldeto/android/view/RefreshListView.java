package tv.caldeto.android.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh frame around the app's lists.
 */
public class RefreshListView extends SwipeRefreshLayout {

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
