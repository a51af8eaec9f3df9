/*
 * Bound service that hands the app's account authenticator to the system: the authenticator is
 * built once in onCreate, and onBind returns its binder only for the authenticator action, giving
 * null to any other bind.
 */
package tv.caldeto.android.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class AuthenticatorService extends Service {
    private AccountAuthenticator accountAuthenticator;

    @Override
    public void onCreate() {
        accountAuthenticator = new AccountAuthenticator(this);
        accountAuthenticator.toString();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
            return accountAuthenticator.getIBinder();
        } else {
            return null;
        }

    }
}
