// Stand-in for ExoMedia's com.devbrackets.android.exomedia.util.TimeFormatUtil (formatMs only).
package com.devbrackets.android.exomedia.util;

import java.util.Locale;

public class TimeFormatUtil {

    /**
     * "m:ss", or "h:mm:ss" from one hour on; "--:--" for a negative (unknown) time.
     */
    public static String formatMs(long milliseconds) {
        if (milliseconds < 0) {
            return "--:--";
        }
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
