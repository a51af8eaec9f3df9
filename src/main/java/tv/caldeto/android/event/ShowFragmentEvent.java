/*
 * Carries a raw Class reference and a Bundle in public fields, both stored exactly as passed.
 */
package tv.caldeto.android.event;

import android.os.Bundle;

public class ShowFragmentEvent {
    public Class mFragmentClass;
    public Bundle mBundle;
    public ShowFragmentEvent(Class fragmentClass, Bundle bundle ){
        this.mBundle = bundle;
        this.mFragmentClass = fragmentClass ;
    }

}
