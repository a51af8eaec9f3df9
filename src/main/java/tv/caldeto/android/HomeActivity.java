package tv.caldeto.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import tv.caldeto.android.fragment.BaseFragment;
import tv.caldeto.android.fragment.LoginFragment;
import tv.caldeto.android.fragment.MainFragment;
import tv.caldeto.android.react.java.InitModule;
import tv.caldeto.android.splash.SplashController;

/**
 * The app's screen. Its fragments live in the activity content: LoginFragment when nobody is
 * signed in, else MainFragment, and full-screen pages above them. The splash covers the window
 * until SplashController lets it go.
 */
public class HomeActivity extends ReactBridgeActivity {

    private RequestPermissionsResultListener mRequestPermissionsResultListener;

    private SplashController mSplashController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added to the decor view so it stays above the fragments put into the content.
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        View splashView = getLayoutInflater().inflate(R.layout.activity_home, decorView, false);
        decorView.addView(splashView);
        mSplashController = new SplashController(splashView);
        splashView.post(new Runnable() {
            @Override
            public void run() {
                mSplashController.onActivityUIInitialized();
            }
        });
        // The screens call the JS side, so the first one comes once it is up. A recreated activity
        // gets back from the saved state the fragments it had by then.
        AppContext.getInstance().addInitializedCallback(new InitModule.InitializedCallback() {
            @Override
            public void initialized(String id) {
                if (isDestroyed()) {
                    return;
                }
                mSplashController.onAppContextInitialized();
                if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
                    Fragment first = AppContext.getInstance().isLogin() ? MainFragment.newInstance() : new LoginFragment();
                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, first).commitNow();
                    dispatchIntent(getIntent());
                }
            }
        });
    }

    /**
     * With internal_manager the page goes into the stack of the top fragment (the current tab's
     * when MainFragment is on top), unless the intent names a container. A six:///share uri is
     * turned back into the share intent it was made from.
     */
    @Override
    protected void dispatchIntent(Intent intent) {
        FragmentManager manager = getSupportFragmentManager();
        if (intent.getBooleanExtra(NativeDispatcher.EXTRA_INTERNAL_MANAGER, false)) {
            Fragment top = manager.findFragmentById(android.R.id.content);
            FragmentManager stackManager = top instanceof BaseFragment
                    ? ((BaseFragment) top).getStackFragmentManager() : null;
            if (stackManager != null) {
                manager = stackManager;
                if (!intent.hasExtra(NativeDispatcher.EXTRA_CONTAINER)) {
                    intent.putExtra(NativeDispatcher.EXTRA_CONTAINER, ((BaseFragment) top).getStackContainerId());
                }
            }
        }
        Uri uri = intent.getData();
        if (uri != null && NativeDispatcher.INTERNAL_SCHEME.equals(uri.getScheme())
                && NativeDispatcher.PATH_SHARE.equals(uri.getLastPathSegment())) {
            intent = toShareIntent(uri);
        }
        NativeDispatcher.getInstance().onNewIntent(this, intent, manager);
    }

    /**
     * Reverses NativeDispatcher.convertIntentToUriForShareAction.
     */
    private Intent toShareIntent(Uri uri) {
        String action = uri.getQueryParameter(NativeDispatcher.QUERY_ARG_ACTION);
        String value = uri.getQueryParameter(NativeDispatcher.QUERY_ARG_STR_URI);
        Intent intent = new Intent(action);
        if ("text".equals(uri.getQueryParameter(NativeDispatcher.QUERY_ARG_TYPE))) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, value);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            intent.setType("video/*");
            ArrayList<Uri> streams = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    streams.add(Uri.parse(Uri.decode(array.getString(i))));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        } else {
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(value));
        }
        return intent;
    }

    /**
     * Results of requests the activity itself started go to its fragments; those a fragment
     * started (request code above 16 bits) reach that fragment through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The top fragment may handle back itself; otherwise its stack is popped (a tab's stack down to
     * its root page), and then the activity's.
     */
    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (top instanceof BaseFragment) {
            BaseFragment fragment = (BaseFragment) top;
            if (fragment.onBackPress()) {
                return;
            }
            FragmentManager stackManager = fragment.getStackFragmentManager();
            if (stackManager != null && stackManager != getSupportFragmentManager()
                    && stackManager.getBackStackEntryCount() > 1) {
                stackManager.popBackStack();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Only one listener is kept: each call replaces the previous one.
     */
    public void setRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
        mRequestPermissionsResultListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mRequestPermissionsResultListener != null) {
            mRequestPermissionsResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public interface RequestPermissionsResultListener {
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }
}
