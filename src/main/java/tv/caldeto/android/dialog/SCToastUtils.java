/*
 * Two ways to flash a short message. showToast uses a custom-layout Toast on the application
 * context near the bottom of the screen. showTopToast shows a Crouton inside a given container of
 * an activity and replaces any Crouton already showing. Both return at once for null or empty
 * text.
 */
package tv.caldeto.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.utils.ViewUtils;

public class SCToastUtils {
    public static void showToast(String string) {
        if (TextUtils.isEmpty(string)) {return ;}
        Context context = AppContext.getInstance().getApplicationContext();
        View customView = LayoutInflater.from(context).inflate(
                R.layout.layout_normal_toast, null);
        TextView textView = (TextView) customView
                .findViewById(R.id.toast);
        // Html.fromHtml(...).toString() strips the markup, so only plain text is shown.
        textView.setText(Html.fromHtml(string).toString());
        // 创建toast对象
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        // The toast sits 72 dp above the bottom edge, converted to pixels for the current density.
        toast.setGravity(Gravity.BOTTOM, 0, ViewUtils.dp2px(AppContext.getInstance().getApplicationContext(), 72));
        toast.setView(customView);
        toast.show();
    }

    public static void showTopToast(Activity activity, ViewGroup container, String string) {
        if (TextUtils.isEmpty(string)) {
            // If there's no text input, don't show a toast
            return;
        }
        // Clears queued and visible Croutons so the new one appears at once instead of waiting in
        // line.
        Crouton.cancelAllCroutons();
        Style.Builder builder = new Style.Builder();
        // Colors are passed as resource ids, and the Crouton stays on screen for 500 ms.
        builder.setBackgroundColor(R.color.toast_bottom_bg)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setConfiguration(new Configuration.Builder()
                        .setDuration(500)
                        .build())
                .setHeightDimensionResId(R.dimen.notice_tip_height)
                .setTextSize(14)
                .setTextColor(R.color.notice_tip_text_color);
        Crouton.makeText(activity, string, builder.build(), container).show();
    }
}
