/*
 * Hides the soft keyboard for a view by calling ViewUtils.hideIme.
 */
package tv.caldeto.android.utils;

import android.view.View;

public class IMUtils {

    public static void hideIM(View view) {
        ViewUtils.hideIme(view);
    }
}
