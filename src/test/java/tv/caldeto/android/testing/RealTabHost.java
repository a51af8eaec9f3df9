package tv.caldeto.android.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow fakes the tabs (getTabWidget() is null); this one lets the real
 * TabHost run, as FragmentTabHost needs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
