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

/**
 * Same dialogs built on DialogPlus instead of a fragment; the listeners here are DialogPlus types,
 * not SCDialogFragment's.
 */
public class SCDialogUtils {

    public static void showDialog(Context context, int iconResourceId,
                                  String title, String content, String confirm, String cancel, OnClickListener clickListener) {
        showDialog(context, iconResourceId, title, content, confirm, cancel, clickListener, null);
    }

    /**
     * Uses the same layout and show/hide rules as SCDialogFragment, shown through DialogPlus.
     */
    public static void showDialog(Context context, int iconResourceId,
                                  String title, String content, String confirm,
                                  String cancel,
                                  OnClickListener clickListener, OnDismissListener dismissListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.sc_dialog_fragment, null);
        TextView confirm001 = (TextView) view.findViewById(R.id.confirm);
        AppCompatImageView topIcon = (AppCompatImageView) view.findViewById(R.id.top_icon);
        TextView cancel001 = (TextView) view.findViewById(R.id.cancel);
        TextView title001 = (TextView) view.findViewById(R.id.title);
        TextView content001 = (TextView) view.findViewById(R.id.content);
        title001.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        content001.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        confirm001.setVisibility(TextUtils.isEmpty(confirm) ? View.GONE : View.VISIBLE);
        cancel001.setVisibility(TextUtils.isEmpty(cancel) ? View.GONE : View.VISIBLE);
        // With one button, it takes the whole-button background: green for confirm, gray for
        // cancel.
        if (!TextUtils.isEmpty(confirm) && TextUtils.isEmpty(cancel)) {
            confirm001.setBackgroundResource(R.drawable.dialog_whole_button_green);
        }
        if (TextUtils.isEmpty(confirm) && !TextUtils.isEmpty(cancel)) {
            cancel001.setBackgroundResource(R.drawable.dialog_whole_button_gray);
        }
        // The icon is always set here, so iconResourceId must name a vector drawable that loads.
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(), iconResourceId, null);
        vectorDrawableCompat.setTint(context.getResources().getColor(R.color.success_icon_color));
        topIcon.setImageDrawable(vectorDrawableCompat);

        confirm001.setText(confirm);
        cancel001.setText(cancel);
        title001.setText(title);
        // Links in the HTML content become clickable, then their underlines are removed.
        content001.setMovementMethod(LinkMovementMethod.getInstance());
        content001.setText(Html.fromHtml(content == null ? "" : content));
        StringUtils.stripUnderlines(content001);

        showDialog(context, view, Gravity.CENTER, clickListener, dismissListener);
    }

    public static void showTipsDialog(Context context, String title, String content, String confirm, String cancel, OnClickListener clickListener) {
        showTipsDialog(context, title, content, confirm, cancel, clickListener, null);
    }

    /**
     * The tips layout has no icon, and its text view has the id content_1.
     */
    public static void showTipsDialog(Context context, String title, String content, String confirm, String cancel, OnClickListener clickListener, OnDismissListener dismissListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.sc_tips_dialog_fragment, null);
        TextView confirm001 = (TextView) view.findViewById(R.id.confirm);
        TextView cancel001 = (TextView) view.findViewById(R.id.cancel);
        TextView title001 = (TextView) view.findViewById(R.id.title);
        TextView content001 = (TextView) view.findViewById(R.id.content_1);
        title001.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        content001.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        confirm001.setVisibility(TextUtils.isEmpty(confirm) ? View.GONE : View.VISIBLE);
        cancel001.setVisibility(TextUtils.isEmpty(cancel) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(confirm) && TextUtils.isEmpty(cancel)) {
            confirm001.setBackgroundResource(R.drawable.dialog_whole_button_green);
        }
        if (TextUtils.isEmpty(confirm) && !TextUtils.isEmpty(cancel)) {
            cancel001.setBackgroundResource(R.drawable.dialog_whole_button_gray);
        }

        confirm001.setText(confirm);
        cancel001.setText(cancel);
        title001.setText(title);
        content001.setMovementMethod(LinkMovementMethod.getInstance());
        content001.setText(Html.fromHtml(content == null ? "" : content));
        StringUtils.stripUnderlines(content001);

        showDialog(context, view, Gravity.CENTER, clickListener, dismissListener);
    }

    private static void showDialog(Context context, View view, int gravity
            , OnClickListener clickListener, OnDismissListener dismissListener) {
        // No cancel or item listener, and not expanded.
        showDialog(context, view, gravity, clickListener, dismissListener, null, null, false);
    }

    /**
     * Returns the dialog already shown so the caller can dismiss it later.
     */
    public static DialogPlus showDialog(Context context, View view, int gravity
            , OnClickListener clickListener, OnDismissListener dismissListener, OnCancelListener cancelListener, OnItemClickListener itemClickListener, boolean isExpanded) {
        // getDimension returns pixels as a float, truncated here; the margin applies only to the
        // left and right.
        int margin = (int) context.getResources().getDimension(R.dimen.scdialog_margin);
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
