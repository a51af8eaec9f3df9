/*
 * Builds an icon dialog and a simpler tips dialog as plain views and shows them through DialogPlus
 * instead of a fragment. Each public builder inflates a layout and hides the title, content and
 * buttons whose text is empty. It gives a lone button a full background and renders the content as
 * HTML with tappable links. It then passes the view to showDialog, which wraps it in a centered,
 * cancelable DialogPlus with side margins and a tinted overlay. No per-button listener is set
 * here; clicks go only to the DialogPlus click listener passed in.
 */
package tv.caldeto.android.dialog;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import tv.caldeto.android.R;
import tv.caldeto.android.utils.StringUtils;

public class SCDialogUtils {

    public static void showDialog(Context context, int iconResourceId,
                                  String title, String content, String confirm, String cancel, OnClickListener clickListener) {
        // Shows the icon dialog without a dismiss listener.
        showDialog(context, iconResourceId, title, content, confirm, cancel, clickListener, null);
    }

    public static void showDialog(Context context, int iconResourceId,
                                  String title, String content, String confirm,
                                  String cancel,
                                  OnClickListener clickListener, OnDismissListener dismissListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.sc_dialog_fragment, null);
        TextView confirmView = (TextView) view.findViewById(R.id.confirm);
        AppCompatImageView topIcon = (AppCompatImageView) view.findViewById(R.id.top_icon);
        TextView cancelView = (TextView) view.findViewById(R.id.cancel);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView contentView = (TextView) view.findViewById(R.id.content);
        // Null or empty text hides the matching view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        confirmView.setVisibility(TextUtils.isEmpty(confirm) ? View.GONE : View.VISIBLE);
        cancelView.setVisibility(TextUtils.isEmpty(cancel) ? View.GONE : View.VISIBLE);
        // Confirm alone takes the green background and cancel alone the gray one. If both or
        // neither are given, the layout defaults stay.
        if (!TextUtils.isEmpty(confirm) && TextUtils.isEmpty(cancel)) {
            confirmView.setBackgroundResource(R.drawable.dialog_whole_button_green);
        }
        if (TextUtils.isEmpty(confirm) && !TextUtils.isEmpty(cancel)) {
            cancelView.setBackgroundResource(R.drawable.dialog_whole_button_gray);
        }
        // The icon is tinted with the same success icon color that SCDialogFragment uses.
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(), iconResourceId, null);
        vectorDrawableCompat.setTint(context.getResources().getColor(R.color.success_icon_color));
        topIcon.setImageDrawable(vectorDrawableCompat);

        confirmView.setText(confirm);
        cancelView.setText(cancel);
        titleView.setText(title);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // Null content is parsed as an empty string. Links stay tappable through
        // LinkMovementMethod, and stripUnderlines runs on the text after it is set.
        contentView.setText(Html.fromHtml(content == null ? "" : content));
        StringUtils.stripUnderlines(contentView);

        // Icon dialogs are always centered.
        showDialog(context, view, Gravity.CENTER, clickListener, dismissListener);
    }

    public static void showTipsDialog(Context context, String title, String content, String confirm, String cancel, OnClickListener clickListener) {
        showTipsDialog(context, title, content, confirm, cancel, clickListener, null);
    }

    public static void showTipsDialog(Context context, String title, String content, String confirm, String cancel, OnClickListener clickListener, OnDismissListener dismissListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The tips layout has no top icon, and its body text view is content_1 rather than
        // content.
        View view = inflater.inflate(R.layout.sc_tips_dialog_fragment, null);
        TextView confirmView = (TextView) view.findViewById(R.id.confirm);
        TextView cancelView = (TextView) view.findViewById(R.id.cancel);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView contentView = (TextView) view.findViewById(R.id.content_1);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        confirmView.setVisibility(TextUtils.isEmpty(confirm) ? View.GONE : View.VISIBLE);
        cancelView.setVisibility(TextUtils.isEmpty(cancel) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(confirm) && TextUtils.isEmpty(cancel)) {
            confirmView.setBackgroundResource(R.drawable.dialog_whole_button_green);
        }
        if (TextUtils.isEmpty(confirm) && !TextUtils.isEmpty(cancel)) {
            cancelView.setBackgroundResource(R.drawable.dialog_whole_button_gray);
        }

        confirmView.setText(confirm);
        cancelView.setText(cancel);
        titleView.setText(title);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(Html.fromHtml(content == null ? "" : content));
        StringUtils.stripUnderlines(contentView);

        // Tips dialogs are also centered.
        showDialog(context, view, Gravity.CENTER, clickListener, dismissListener);
    }

    /**
     * Shorter form that passes no cancel or item-click listener and leaves expansion off.
     */
    private static void showDialog(Context context, View view, int gravity
            , OnClickListener clickListener, OnDismissListener dismissListener) {
        showDialog(context, view, gravity, clickListener, dismissListener, null, null, false);
    }

    /**
     * Public entry point for any custom view. It returns the DialogPlus after it has already been
     * shown.
     */
    public static DialogPlus showDialog(Context context, View view, int gravity
            , OnClickListener clickListener, OnDismissListener dismissListener, OnCancelListener cancelListener, OnItemClickListener itemClickListener, boolean isExpanded) {
        // getDimension yields pixels as a float, and the cast truncates it. The value is used only
        // as the left and right margin.
        int margin = (int) context.getResources().getDimension(R.dimen.scdialog_margin);
        // The transparent content background leaves the inflated layout's own background visible,
        // while the overlay behind it uses bg_dialog. Any listener passed as null is simply not
        // used.
        DialogPlus dialog = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(view))
                .setGravity(gravity)
                .setOnClickListener(clickListener)
                .setOnItemClickListener(itemClickListener)
                .setOnDismissListener(dismissListener)
                .setOnCancelListener(cancelListener)
                .setExpanded(isExpanded)  // This will enable the expand feature
                .setCancelable(true)
                .setMargin(margin, 0, margin, 0)
                .setContentBackgroundResource(android.R.color.transparent)
                .setOverlayBackgroundResource(R.color.bg_dialog)
                .create();
        dialog.show();
        return dialog;
    }
}
