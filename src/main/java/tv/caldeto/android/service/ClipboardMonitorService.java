/*
 * Watches text handed to it by start intents and offers a share tip for web URLs whose host passes
 * a stored whitelist. process pulls the first URL out of the "text" extra, checks it and stores it
 * in mUrlToShare. showContent then tries to display a TipViewController overlay. Failed display
 * attempts are retried through mHandler once a second, counted by mRetryTimes. If the first
 * attempt fails, the service also asks for the overlay permission. When the tip is dismissed,
 * onViewDismiss sends the stored URL as an ACTION_SEND intent to this app's own package.
 */
package tv.caldeto.android.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Set;
import java.util.regex.Matcher;

import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.share.TipViewController;
import tv.caldeto.android.utils.SysUtils;

public class ClipboardMonitorService extends Service implements TipViewController.ViewDismissHandler {

    public static final int MSG_WHAT_SHOW_TIP = 5;

    /**
     * Created in onCreate on the service's thread; it carries only delayed MSG_WHAT_SHOW_TIP
     * retries.
     */
    private Handler mHandler;
    private final int MAX_RETRY_TIMES = 5;
    /**
     * Shared by process, showContent, justShowContent and the handler. showContent sets it to 1
     * before the first attempt. Each retry message raises it before trying again. A retry arriving
     * at 5 resets it to 0 and stops, giving five attempts in all.
     */
    private int mRetryTimes = 0;
    private TipViewController mTipViewController;
    private String mUrlToShare;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WHAT_SHOW_TIP:
                        if (mRetryTimes < MAX_RETRY_TIMES) {
                            mRetryTimes++;
                            justShowContent();
                        } else {
                            mRetryTimes = 0;
                        }
                        break;
                    default:break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending retries are dropped and the dismiss handler is detached, so no tip or share
        // intent is started for a destroyed service.
        mHandler.removeMessages(MSG_WHAT_SHOW_TIP);
        if (mTipViewController != null) {
            mTipViewController.setViewDismissHandler(null);
            mTipViewController = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        process(intent);
        // Not restarted after being killed; a new intent must supply the text again.
        return START_NOT_STICKY;
    }

    protected void process(@Nullable Intent intent) {
        if (intent != null) {
            CharSequence addedText = intent.getStringExtra("text");
            if (!TextUtils.isEmpty(addedText)) {
                Matcher m = Patterns.WEB_URL.matcher(addedText);
                if (m.find()) {
                    addedText = m.group();
                }
                // Continues only when the text that remains is entirely a web URL, so text without
                // a URL is ignored.
                if (Patterns.WEB_URL.matcher(addedText).matches()) {
                    mUrlToShare = addedText.toString();
                    Uri uri = Uri.parse(mUrlToShare);
                    // A URL without a parsable host cannot be checked against the whitelist and is
                    // discarded.
                    if (uri == null || TextUtils.isEmpty(uri.getHost())) {
                        mUrlToShare = null;
                        return;
                    }

                    // An empty whitelist lets every host through. Otherwise the host only needs to
                    // contain an entry, e.g. "m.youtube.com" passes for "youtube".
                    boolean shouldShow = UserSettings.getShareWhiteList().isEmpty();
                    if (!shouldShow) {
                        Set<String> whiteList = UserSettings.getShareWhiteList();
                        for (String host : whiteList) {
                            if (uri.getHost().contains(host)) {
                                shouldShow = true;
                                break;
                            }
                        }
                    }

                    if (shouldShow) {
                        // A new URL restarts the retry count and cancels retries left over from an
                        // earlier URL before showing again.
                        mRetryTimes = 0;
                        mHandler.removeMessages(MSG_WHAT_SHOW_TIP);
                        showContent();
                    } else {
                        mUrlToShare = null;
                    }
                }
            }
        }

    }

    private void requestOverlayPermission() {
        // The stored counter allows at most five requests overall (counts 0 through 4). It rises
        // even when the settings screen is not opened on releases below M.
        if (!SysUtils.isWindowPermissionGranted(this) &&
                UserSettings.getOverlayPermissionRequestTimes() <= 4) {
            UserSettings.saveOverlayPermissionRequestTimes(UserSettings.getOverlayPermissionRequestTimes() + 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(!Settings.canDrawOverlays(getApplicationContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
    }


    private void showContent() {
        // Counts the first attempt, so later handler retries continue from 1.
        mRetryTimes++;
        boolean isShowSuccess = justShowContent();
        if (!isShowSuccess) {
            // Reached only on this first failure; handler retries call justShowContent directly
            // and never request permission.
            requestOverlayPermission();
        }
    }

    private boolean justShowContent() {
        boolean showSuccess = false;
        // Every failure path posts a retry one second later. These are a missing window
        // permission, a tip that is still showing, and an exception from show().
        if (SysUtils.isWindowPermissionGranted(this)) {
            if (mTipViewController == null //no view is showing.
                    || !mTipViewController.isShowing()) {
                // Cancels a queued retry before a new view is created, so a retry cannot open a
                // second view.
                mHandler.removeMessages(MSG_WHAT_SHOW_TIP);
                mTipViewController = new TipViewController(getApplication(), this);
                mTipViewController.setViewDismissHandler(this);
                try {
                    mTipViewController.show();
                    mRetryTimes = 0;
                    showSuccess = true;
                } catch (Exception e) {
                    mHandler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_TIP, 1000);
                }
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_TIP, 1000);
            }
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_TIP, 1000);
        }
        return showSuccess;
    }

    @Override
    public void onViewDismiss() {
        // Clearing the controller lets the next justShowContent create a new view.
        mTipViewController = null;
        if (!TextUtils.isEmpty(mUrlToShare)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Limiting the send intent to this package keeps the share inside the app rather than
            // opening a chooser.
            intent.setPackage(getPackageName());
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra(Intent.EXTRA_TEXT, mUrlToShare);
            startActivity(intent);
        }
    }
}
