package tv.caldeto.android.customview;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The feed's item animator: rows fade in, out and move as DefaultItemAnimator animates them; the
 * feed sets its own durations.
 */
public class CustomRecyclerViewItemAnimator extends DefaultItemAnimator {
}
