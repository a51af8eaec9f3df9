package tv.caldeto.android.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Lets the real TabHost.TabSpec run (see RealTabHost).
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
