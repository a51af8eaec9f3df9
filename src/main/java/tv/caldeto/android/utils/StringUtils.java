/*
 * Static helpers that format durations, elapsed times, byte sizes, counts and link styling for
 * display. Elapsed times come either from Android's relative time formatter or from the app's
 * plural resources, using the application context. Sizes scale by 1024 and counts by 1000, with
 * values cut off rather than rounded.
 */
package tv.caldeto.android.utils;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;

public class StringUtils {

    /**
     * Takes milliseconds. An hours part appears only when it is positive; minutes always appear,
     * as "00:" when zero. Example: 3,725,000 gives h=1, m=125/60=2, s=5, so "01:02:05". 65,000
     * gives "00:01:05". Hours of ten or more are not padded.
     */
    public static String getUsHumanReadableVideoLength(long length) {
        int h = (int) (length / 60 / 60 / 1000);
        int m = (int) (length / 1000 % 3600 / 60);
        int s = (int) (length / 1000 % 60);
        String strH = "";
        String strM = "00:";
        String strS = null;

        if (h < 10 && h > 0) {
            strH = "0" + h + ":";
        } else if (h >= 10) {
            strH = h + ":";
        }

        if (m < 10 && m > 0) {
            strM = "0" + m + ":";
        } else if (m >= 10) {
            strM = m + ":";
        }

        if (s < 10 && s >= 0) {
            strS = "0" + s;
        } else if (s >= 10) {
            strS = String.valueOf(s);
        }


        // a negative length leaves no seconds part and yields an empty string
        return strS == null ? "" : strH + strM + strS;
    }


    /**
     * Under a minute, including dates in the future, gives "just now". Otherwise the abbreviated
     * relative string has " ago" and every period removed.
     */
    public static String getElapsedTimeSince(Date date) {
        long elapsed = new Date().getTime() - date.getTime();
        if (elapsed < DateUtils.MINUTE_IN_MILLIS) {
            return "just now";
        }

        String elapsedTimeString =
                getElapsedTimeSince(date, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_NUMERIC_DATE
                        | DateUtils.FORMAT_SHOW_YEAR);
        return elapsedTimeString.replace(" ago", "").replace(".", "");
    }

    /**
     * Picks the largest unit the elapsed time has reached and formats it with a plural resource.
     * Seconds are raised to at least 1, so a future date shows one second. Weeks are whole days
     * divided by 7, so 20 days gives 2.
     */
    public static String getNewElapsedTimeSince(Date date) {
        String elapsedTimeString;
        long elapsed = new Date().getTime() - date.getTime();
        Context context = AppContext.getInstance().getApplicationContext();
        if (elapsed < DateUtils.MINUTE_IN_MILLIS) {
            //seconds
            int quantity = (int) TimeUnit.MILLISECONDS.toSeconds(elapsed);
            quantity = quantity > 1 ? quantity : 1;
            elapsedTimeString = context.getResources()
                    .getQuantityString(R.plurals.elapsed_time_seconds, quantity, quantity);
        } else if (elapsed < DateUtils.HOUR_IN_MILLIS) {
            //minutes
            int quantity = (int) TimeUnit.MILLISECONDS.toMinutes(elapsed);
            elapsedTimeString = context.getResources()
                    .getQuantityString(R.plurals.elapsed_time_minutes, quantity, quantity);
        } else if (elapsed < DateUtils.DAY_IN_MILLIS) {
            //hours
            int quantity = (int) TimeUnit.MILLISECONDS.toHours(elapsed);
            elapsedTimeString = context.getResources()
                    .getQuantityString(R.plurals.elapsed_time_hours, quantity, quantity);
        } else if (elapsed < DateUtils.WEEK_IN_MILLIS) {
            //days
            int quantity = (int) TimeUnit.MILLISECONDS.toDays(elapsed);
            elapsedTimeString = context.getResources()
                    .getQuantityString(R.plurals.elapsed_time_days, quantity, quantity);
        } else {
            //weeks
            int quantity = (int) TimeUnit.MILLISECONDS.toDays(elapsed) / 7;
            elapsedTimeString = context.getResources()
                    .getQuantityString(R.plurals.elapsed_time_weeks, quantity, quantity);
        }
        return elapsedTimeString;
    }

    /**
     * Relative span string with one-minute resolution, measured against the current time.
     */
    public static String getElapsedTimeSince(Date date, int formatFlags) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(),
                new Date().getTime(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS,
                formatFlags).toString();
    }

    /**
     * Zero units are dropped. Example: 3725 gives "1h2m5s", 3600 gives "1h", and zero or below
     * gives an empty string.
     */
    public static String getTimeLeftForPublishingTask(long timeInSecond) {
        if (timeInSecond <= 0) {
            return "";
        }
        long h = timeInSecond / 3600;
        long m = timeInSecond % 3600 / 60;
        long s = timeInSecond % 60;
        return (h == 0 ? "" : h + "h") + (m == 0 ? "" : m + "m") + (s == 0 ? "" : s + "s");
    }

    /**
     * Cut to two decimals, not rounded. 1536 gives "1.5KB", and 1,500,000 / 1,048,576 = 1.4305
     * gives "1.43MB". Values under 1024 bytes show as fractional KB, such as 512 giving "0.5KB".
     * Whole values print as "1.0KB" because the float is printed as is.
     */
    public static String getSizeString(long sizeInByte) {
        if (sizeInByte <= 0) {
            return "0" + "KB";
        } else if (sizeInByte < 1024 * 1024) {
            float size = sizeInByte / 1024f;
            size = (int) (size * 100) / (float)100;
            return size + "KB";
        } else if (sizeInByte < (1024 * 1024 * 1024)) {
            float size = sizeInByte / 1024f / 1024f;
            size = (int) (size * 100) / (float)100;
            return size + "MB";
        } else {
            float size = sizeInByte / 1024f / 1024f / 1024f;
            size = (int) (size * 100) / (float)100;
            return size + "GB";
        }
    }
    /**
     * Keeps the whole number of the unit only: 1999 gives "1K", and 2,500,000 gives "2M".
     */
    public static String getNewCountString(int count) {
        if (count <= 0) {
            return  "0";
        } else if (count < 1000) {
            return  String.valueOf(count);
        } else if (count < 1000 * 1000) {
            float countK = count / 1000f;
            return  (int) countK + "K";
        } else if (count < 1000 * 1000 * 1000) {
            float countM = count / 1000f / 1000f;
            return  (int) countM + "M";
        } else {
            float countG = count / 1000f / 1000f / 1000f;
            return  (int) countG + "G";
        }
    }

    /**
     * Two decimals, cut off: 1234 / 1000 = 1.234, times 100 is 123.4, which becomes 123, so
     * "1.23K". 1000 prints as "1.0K".
     */
    public static String getCountString(int count) {
        if (count <= 0) {
            return  "0";
        } else if (count < 1000) {
            return  String.valueOf(count);
        } else if (count < 1000 * 1000) {
            float countK = count / 1000f;
            countK = (int) (countK * 100) / (float)100;
            return  countK + "K";
        } else if (count < 1000 * 1000 * 1000) {
            float countM = count / 1000f / 1000f;
            countM = (int) (countM * 100) / (float)100;
            return  countM + "M";
        } else {
            float countG = count / 1000f / 1000f / 1000f;
            countG = (int) (countG * 100) / (float)100;
            return  countG + "G";
        }
    }

    /**
     * Reuses the size format with "/S" appended, so 1536 gives "1.5KB/S".
     */
    public static String getSpeedString(long speedInByte) {
        return getSizeString(speedInByte) + "/" + "S";
    }

    /**
     * Each link span is swapped for one with the same URL and range, styled with the resolved
     * color. The view's text is then replaced with the new spannable copy.
     */
    public static void stripUnderlines(TextView textView, @ColorRes int color) {
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(textView.getContext().getResources().getColor(color), span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    public static void stripUnderlines(TextView textView) {
        stripUnderlines(textView, R.color.highlight_color);
    }

    /**
     * Draws the link bold and without an underline in the given color. The super call runs first
     * so these settings override its defaults.
     */
    static class URLSpanNoUnderline extends URLSpan {
        int color;
        public URLSpanNoUnderline(int color, String url) {
            super(url);
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setFakeBoldText(true);
            ds.setColor(color);
        }
    }

}
