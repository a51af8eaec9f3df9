/*
 * A tab-change listener that also reports a repeated tap on a tab, by index.
 */
package tv.caldeto.android.fragment;

import android.widget.TabHost;

public interface OnTabChangeListener extends TabHost.OnTabChangeListener {
    boolean onTabDuplicateClick(int index);
}
