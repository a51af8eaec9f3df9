/*
 * Confirm/cancel dialog shown as a support DialogFragment. The static showDialog creates the
 * fragment, copies the title, content, button labels, icon id and listeners straight into its
 * fields, then shows it through the activity's support fragment manager. onCreateView later reads
 * those fields to hide empty parts, choose button backgrounds and tint the icon. Both buttons
 * report to one click listener that receives the fragment and the tapped view, and the dismiss
 * listener is called from onDestroy.
 */
package tv.caldeto.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.utils.StringUtils;

public class SCDialogFragment extends DialogFragment {
    private String mTitle;
    private String mContent;
    private String mConfirm;
    private String mCancel;
    private int mIconResourceId;
    private OnClickListener mOnClickListener;
    private OnDismissListener mOnDismissListener;
    /**
     * Confirm and cancel share this handler, so the receiver tells them apart by the View
     * argument. With no click listener set, taps do nothing.
     */
    private View.OnClickListener mViewClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(SCDialogFragment.this, v);
            }
        }
    };

    public static SCDialogFragment showTipsDialog(Context context, String title, String content, String confirm, String cancel, OnClickListener clickListener) {
        // An icon id of 0 hides the top icon in onCreateView.
        return showDialog(context, 0, title, content, confirm, cancel, clickListener, null);
    }

    public static SCDialogFragment showDialog(Context context, int iconResourceId,
                                              String title, String content, String confirm, String cancel, OnClickListener clickListener) {
        return showDialog(context, iconResourceId, title, content, confirm, cancel, clickListener, null);
    }

    public static SCDialogFragment showDialog(Context context, int iconResourceId,
                                              String title, String content, String confirm,
                                              String cancel,
                                              OnClickListener clickListener, OnDismissListener dismissListener) {
        // Only an AppCompatActivity supplies the support fragment manager needed here. Any other
        // context gets null back, and nothing is shown.
        if (!(context instanceof AppCompatActivity)) {
            return null;
        }
        AppCompatActivity activity = (AppCompatActivity) context;
        SCDialogFragment fragment = new SCDialogFragment();
        fragment.mIconResourceId = iconResourceId;
        fragment.mTitle = title;
        fragment.mContent = content;
        fragment.mConfirm = confirm;
        fragment.mCancel = cancel;
        fragment.mOnClickListener = clickListener;
        fragment.mOnDismissListener = dismissListener;
        // show only commits a transaction, so onCreate and onCreateView run later and read the
        // fields set above.
        fragment.show(activity.getSupportFragmentManager(), "Dialog");
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the window frame, so only the inflated layout and SCDialogStyle
        // shape the dialog.
        setStyle(STYLE_NO_FRAME, R.style.SCDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Because the root is null, layout parameters declared on the layout's root element are
        // not applied.
        View view = inflater.inflate(R.layout.sc_dialog_fragment, null, false);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        AppCompatImageView topIcon = (AppCompatImageView) view.findViewById(R.id.top_icon);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView content = (TextView) view.findViewById(R.id.content);
        title.setVisibility(TextUtils.isEmpty(mTitle)? View.GONE: View.VISIBLE);
        content.setVisibility(TextUtils.isEmpty(mContent)? View.GONE: View.VISIBLE);
        confirm.setVisibility(TextUtils.isEmpty(mConfirm) ? View.GONE : View.VISIBLE);
        cancel.setVisibility(TextUtils.isEmpty(mCancel) ? View.GONE : View.VISIBLE);
        // A lone confirm button gets the green dialog_whole_button background and a lone cancel
        // button gets the gray one. When both or neither are present, the layout's own backgrounds
        // stay.
        if (!TextUtils.isEmpty(mConfirm) && TextUtils.isEmpty(mCancel)) {
            confirm.setBackgroundResource(R.drawable.dialog_whole_button_green);
        }
        if (TextUtils.isEmpty(mConfirm) && !TextUtils.isEmpty(mCancel)) {
            cancel.setBackgroundResource(R.drawable.dialog_whole_button_gray);
        }
        if (mIconResourceId == 0) {
            topIcon.setVisibility(View.GONE);
        } else {
            // When create returns null, the icon view is hidden instead of left empty.
            VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(getResources(), mIconResourceId, null);
            if (vectorDrawableCompat == null) {
                topIcon.setVisibility(View.GONE);
            } else {
                vectorDrawableCompat.setTint(getResources().getColor(R.color.success_icon_color));
                topIcon.setImageDrawable(vectorDrawableCompat);
            }
        }

        confirm.setText(mConfirm);
        cancel.setText(mCancel);
        title.setText(mTitle);
        // LinkMovementMethod makes links in the HTML content tappable. Null content is parsed as
        // an empty string, and stripUnderlines runs after the text is set.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(Html.fromHtml(mContent == null ? "" : mContent));
        StringUtils.stripUnderlines(content);
        confirm.setOnClickListener(mViewClicker);
        cancel.setOnClickListener(mViewClicker);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs when the fragment itself is destroyed, not at the moment a button is tapped.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this);
        }
    }

    public interface OnClickListener {
        void onClick(DialogFragment dialog, View v);
    }

    public interface OnDismissListener {
        void onDismiss(DialogFragment dialog);
    }
}
