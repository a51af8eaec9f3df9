/*
 * Static helpers that read device and app state from Android system services: connection type and
 * network presence, locale language and country, runtime permissions, package info, the secure
 * settings ID, process importance and name, heap limit, a storage directory and overlay
 * permission. The network and heap helpers get their context from AppContext, isAppForeground uses
 * the Facebook SDK's application context, and the other helpers use the Context their caller
 * passes in. The ID and the heap limit are cached in static fields on first read and shared by all
 * callers. The private constructor keeps the class from being instantiated.
 */
package tv.caldeto.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.FacebookSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.SCLog;

/**
 * android 系统信息工具类
 *
 */

public class SysUtils {
    /**
     * Codes returned by getConnectionType; hasNetwork treats every code except
     * CODE_CONNECTION_UNKNOWN as connected.
     */
    public static final String CODE_CONNECTION_WIFI = "wifi";
    public static final String CODE_CONNECTION_2G = "2g";
    public static final String CODE_CONNECTION_3G = "3g";
    public static final String CODE_CONNECTION_4G = "4g";
    public static final String CODE_CONNECTION_UNKNOWN = "unknown";

    private final static String TAG = "SysUtils";

    /**
     * Cached by getAndroidId; it is queried again while it is null or empty.
     */
    private static String sAndroidId;
    /**
     * Zero means not yet computed; getMaxHeapMemory fills it on first call.
     */
    private static long sMaxHeapMemory;

    private SysUtils() {
    }

    /**
     * A connection can be active and still yield false here: an active ethernet network, or a
     * mobile subtype missing from the switch below, leaves the type as "unknown".
     */
    public static boolean hasNetwork() {
        return !CODE_CONNECTION_UNKNOWN.equals(getConnectionType());
    }

    /**
     * code to get connection type
     *
     * @return the connection type, one of 'wifi', '2g', '3g', '4g' or 'unknown'
     */
    public static String getConnectionType() {
        ConnectivityManager connManager = (ConnectivityManager) AppContext.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which the check
        // below maps to "unknown".
        NetworkInfo info = connManager.getActiveNetworkInfo();

        String type = CODE_CONNECTION_UNKNOWN;
        if (info != null && info.isConnected()) {
            int networkType = info.getType();
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                type = CODE_CONNECTION_WIFI;
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes are grouped into generations; a subtype not listed leaves type
                // as "unknown".
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = CODE_CONNECTION_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        type = CODE_CONNECTION_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = CODE_CONNECTION_4G;
                        break;
                }
            }
        }
        return type;
    }

    /**
     * Two-letter language code of the default locale, for example "en"; the country below is an
     * empty string when the locale has none.
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Thin wrapper; the result arrives in the activity's permission result callback with the same
     * request code.
     */
    public static void requestPermission(Activity activity, String[] permissions, int code) {
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    public static void requestWriteExternalPermission(Activity activity, int code) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermission(activity, permissions, code);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteExternalPermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Nullable
    public static PackageInfo getPackageInfo(Context context) {
        // Stays null when the package manager cannot find this package, because that exception is
        // caught and ignored.
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo;
    }

    @Nullable
    public static String getAndroidId(Context context) {
        // The lookup runs only while the cache is empty, so later calls return the first non-empty
        // value even if a different Context is passed.
        if (TextUtils.isEmpty(sAndroidId)) {
            sAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return sAndroidId;
    }

    /**
     * Scans running processes for the one named after the package; any importance other than
     * foreground counts as background, and no matching entry returns false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Reads this process's command line from /proc and returns the first argument, or null when
     * the file cannot be read or the first byte is zero.
     */
    public static String getCurrentProcessName() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            // read() > 0 stops at the first zero separator or at end of stream (-1), and the
            // length check caps the name at 256 bytes. Example: "com.app:remote\0" yields
            // "com.app:remote".
            while ((b = in.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            if (len > 0) {
                return new String(buffer, 0, len, "UTF-8"); //$NON-NLS-1$
            }
        } catch (Exception e) {
            SCLog.d(TAG, "Unable to get current process name.", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static long getMaxHeapMemory() {
        if (sMaxHeapMemory == 0) {
            ActivityManager activityManager = (ActivityManager) AppContext.getInstance().getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // getMemoryClass is in megabytes; the long multipliers give bytes without int
            // overflow, so 192 becomes 201326592.
            sMaxHeapMemory = activityManager.getMemoryClass() * 1024L * 1024L;
        }
        return sMaxHeapMemory;
    }

    public static String getSystemFilePath(Context context) {
        String cachePath;
        // Uses the app's external Pictures directory when external storage is mounted or is built
        // in and that directory is available. Otherwise it uses the internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            cachePath = externalDir != null ? externalDir.getAbsolutePath() : context.getFilesDir().getAbsolutePath();
        } else {
            cachePath = context.getFilesDir().getAbsolutePath();
        }

        return cachePath;
    }

    /**
     * Below API 23 this returns true without checking; the short-circuit also keeps
     * canDrawOverlays and Context.checkSelfPermission, both added in API 23, from running on older
     * versions.
     */
    public static boolean isWindowPermissionGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(context)
                || context.checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Unlike isBackground, a null process list or a missing entry both return false, so false here
     * does not imply isBackground is true.
     */
    public static boolean isAppForeground() {
        ActivityManager activityManager = (ActivityManager) FacebookSdk.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = FacebookSdk.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
