package tv.caldeto.android.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

public class SyncAccountCreator {
    private static final String AUTHORITY = "tv.caldeto.android.sync.adapter.provider";
    private static final String ACCOUNT_TYPE = "tv.caldeto.android";
    private static final String ACCOUNT = "tv.caldeto.android";
    private static final String ACCOUNT_FLAGGED_KEY = "account.flagged";

    /**
     * Create a new dummy account for the sync adapter
     *
     * @param context The application context
     */
    public static void createSyncAccount(Context context) {
        // Create the account type and default account
        android.accounts.Account newAccount = new android.accounts.Account(
                ACCOUNT, ACCOUNT_TYPE);
// Get an instance of the Android account manager
        AccountManager accountManager =
                (AccountManager) context.getSystemService(
                        Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts == null || accounts.length <= 0) {
        /*
         * Add the account and account type, no password or user data.
         * Stop if the account could not be added.
         */
            try {
                boolean accountStatus = accountManager.addAccountExplicitly(newAccount, null, null);
                if (!accountStatus) {
                    return;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                return;
            }
            /*
             * Turn on periodic syncing
             */
            ContentResolver.setIsSyncable(newAccount, AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(newAccount, AUTHORITY, true);
            Bundle b = new Bundle();
            ContentResolver.addPeriodicSync(
                    newAccount,
                    AUTHORITY,
                    b,
                    6 * 3600 /* 6 hours */);
            // Inform the system that this account is managed by the app.
            accountManager.setUserData(newAccount, ACCOUNT_FLAGGED_KEY, "1");
        }
    }

    /**
     * Requests a sync for the sync account, if one exists.
     */
    public static void requestAccountSync(Context context) {
        Account[] accounts = ((AccountManager) context.getSystemService(
                Context.ACCOUNT_SERVICE)).getAccountsByType(ACCOUNT_TYPE);
        if (accounts != null && accounts.length > 0) {
            Account account = accounts[0];
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(
                    ContentResolver.SYNC_EXTRAS_MANUAL, false);
            ContentResolver.requestSync(account, AUTHORITY, settingsBundle);
        }
    }
}
