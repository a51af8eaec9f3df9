/*
 * Shows a small floating tip view over other apps through the WindowManager, anchored at the
 * bottom right of the screen. show() builds the window, attaches this controller as both click
 * listener and key handler, and posts a 5-second timeout. A click or a back-key release goes
 * through close(), which removes the window and then tells the optional dismiss handler. The
 * timeout goes through closeWithNoShare(), which only removes the window. mShowing records whether
 * show() got as far as adding the view.
 */
package tv.caldeto.android.share;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import tv.caldeto.android.R;
import tv.caldeto.android.service.ClipboardMonitorService;
import tv.caldeto.android.utils.SysUtils;

public final class TipViewController implements View.OnClickListener, ViewContainer.KeyEventHandler {

    /**
     * Auto-dismiss delay in milliseconds (5 × 1000 = 5000).
     */
    private static final long SHARE_TIP_STAYING_TIME = 5 * 1000;

    private Context mContext;
    private WindowManager mWindowManager;
    private ViewContainer mWholeView;
    /**
     * Rebuilt on every successful show(); package-private, unlike the other fields.
     */
    WindowManager.LayoutParams mLayoutParams;

    /**
     * Optional; it is notified only through close(), so the timeout path never reaches it.
     */
    private ViewDismissHandler mViewDismissHandler;
    private boolean mShowing;
    private ClipboardMonitorService mService;

    /**
     * The window manager is looked up once here and reused for both adding and removing the view.
     */
    public TipViewController(Context application, ClipboardMonitorService service) {
        mContext = application;
        mWindowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        mService = service;
    }

    public void setViewDismissHandler(ViewDismissHandler viewDismissHandler) {
        mViewDismissHandler = viewDismissHandler;
    }

    private boolean requestOverlayPermission() {
        boolean granted = true;
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.SYSTEM_ALERT_WINDOW)
                != PackageManager.PERMISSION_GRANTED) {
            // 没有权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mContext)) {
                granted = false;
                // 设置页面
                Intent intent = new Intent (Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                mContext.startActivity(intent);

            }
        }
        return granted;
    }

    public void show() {

        // Without overlay permission it returns before inflating anything, so mShowing stays false
        // and no timeout is posted.
        if (!SysUtils.isWindowPermissionGranted(mContext)) {
            return;
        }

        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The height comes from a dimension resource while the width wraps the content.
        int height = (int) mContext.getResources().getDimension(R.dimen.share_to_6chan_height);

        ViewContainer view = (ViewContainer) View.inflate(mContext, R.layout.layout_share_widget, null);

        view.setOnClickListener(this);
        mWholeView = view;
        mWholeView.setKeyEventHandler(this);

        // FLAG_NOT_FOCUSABLE leaves input focus with the window beneath, and
        // FLAG_WATCH_OUTSIDE_TOUCH lets this window receive ACTION_OUTSIDE for touches elsewhere.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH ;
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        mLayoutParams =
                new WindowManager.LayoutParams(width, height, type, flags, PixelFormat.TRANSLUCENT);

        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        mLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // horizontalMargin is a fraction of the screen width, so the pixel dimension is divided by
        // it; for example, 54 px on a 1080 px screen gives 0.05, and the vertical margin of 0.35
        // is likewise a fraction.
        mLayoutParams.horizontalMargin = mContext.getResources().getDimension(R.dimen.share_to_6chan_margin_right) / screenWidth;
        mLayoutParams.verticalMargin = 0.35f;
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        mWindowManager.addView(mWholeView, mLayoutParams);

        // The timeout is posted on the view itself so that removeCallbacks on the same view in
        // closeWithNoShare() can cancel it.
        view.postDelayed(mCloseTask, SHARE_TIP_STAYING_TIME);

        mShowing = true;
    }

    @Override
    public void onClick(View v) {
        close();
    }

    /**
     * Removes the window without notifying the dismiss handler; the timeout uses this path.
     */
    public void closeWithNoShare() {
        mShowing = false;
        if (mWindowManager != null &&  mWholeView != null) {
            // Cancels the pending timeout first, so an early close does not leave a later
            // removeView call queued.
            mWholeView.removeCallbacks(mCloseTask);
            mWindowManager.removeView(mWholeView);
        }
    }

    /**
     * Runs on the view's thread after SHARE_TIP_STAYING_TIME.
     */
    private Runnable mCloseTask = new Runnable() {
        @Override
        public void run() {
            closeWithNoShare();
        }
    };


    /**
     * Used by the click and back-key paths; the handler is called after the view has been removed.
     */
    public void close() {
        closeWithNoShare();
        if (mViewDismissHandler != null) mViewDismissHandler.onViewDismiss();
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        // Acting only on ACTION_UP makes one back press close the tip once instead of on both the
        // down and up events.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {
            close();
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public interface ViewDismissHandler {

        void onViewDismiss();
    }
}
