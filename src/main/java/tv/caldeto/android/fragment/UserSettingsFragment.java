/*
 * Top-level settings screen listing rows that open sub-screens, in-app web pages, the Facebook
 * page, the store listing or sign-out, plus a clear-cache row. onViewCreated binds every row to
 * one click listener that dispatches on view id, and it starts a worker thread that measures the
 * Picasso cache. The measured size is posted back to the UI thread and kept in mAppCacheSize. That
 * field decides whether a clear-cache tap shows a toast or a confirmation dialog, and it is reset
 * to 0 after clearing. Tapping the toolbar title five times opens the country screen without the
 * country row.
 */
package tv.caldeto.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.firebase.auth.FirebaseAuth;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.AccountModule;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.StringUtils;

public class UserSettingsFragment extends BasicToolbarFragment {
    
    public static UserSettingsFragment newInstance() {
        return new UserSettingsFragment();
    }
    
    private View mClearCacheContainerView;
    private TextView mClearCacheSizeTextView;
    private TextView mEditProfileTextView;
    private TextView mNotificationTextView;
    private TextView mPlayTextView;
    
    private TextView mUploadTextView;
    private TextView mClearCacheTextView;
    private TextView mAbout6ChanTextView;
    private TextView mTermofServiceandPrivacyTextView;
    private TextView mHelpandSupportTextView;
    private TextView mRateUsTextView;
    private TextView mFeedbackTextView;
    private TextView mFeedViewStyleTextView;
    private TextView mSignOutTextView;
    private TextView mCountryTextView;

    private static final int HAS_FINISHED = 1;
    /**
     * Stays 0 until the worker thread stores the measured cache size. A clear-cache tap before
     * then, or after a clear, therefore shows the no-need toast.
     */
    private long mAppCacheSize;
    private View.OnClickListener mClickListener;

    private FeedItemFactory mItemFactory;
    /**
     * Counts toolbar-title taps. It is reset only when it reaches 5 and is not cleared in
     * onDestroyView, so taps add up across view recreations.
     */
    private int mTitleClickCount;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItemFactory = new FeedItemFactory();
        mItemFactory.registerModel(FeedItem.Type.FEED_USER,
                FeedItemFactory.JsonFeedItemCreator.getInstance());
    }
    
    @Override
    protected int getContentResId() {
        return R.layout.fragment_user_settings;
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setTitle(getResources().getString(R.string.fragment_title_settings));
        mClearCacheContainerView = view.findViewById(R.id.clear_cache_container);
        mClearCacheSizeTextView = (TextView) view.findViewById(R.id.clear_cache_size);
        mEditProfileTextView = (TextView) view.findViewById(R.id.edit_profile);
        // The edit-profile row is hidden entirely when AppContext reports a fake user.
        if(AppContext.getInstance().isFakeUser()){
            mEditProfileTextView.setVisibility(View.GONE);
        }

        mNotificationTextView = (TextView) view.findViewById(R.id.notification);
        mPlayTextView = (TextView) view.findViewById(R.id.play);
        mUploadTextView = (TextView) view.findViewById(R.id.upload);
        mClearCacheTextView = (TextView) view.findViewById(R.id.clear_cache);
        mAbout6ChanTextView = (TextView) view.findViewById(R.id.about_6chan);
        mTermofServiceandPrivacyTextView = (TextView) view.findViewById(R.id.term_of_service_and_privacy);
        mHelpandSupportTextView = (TextView) view.findViewById(R.id.help_and_support);
        mRateUsTextView = (TextView) view.findViewById(R.id.rate_us);
        mFeedbackTextView = (TextView) view.findViewById(R.id.feedback);
        mFeedViewStyleTextView = (TextView) view.findViewById(R.id.feed_view);
        mSignOutTextView = (TextView) view.findViewById(R.id.sign_out);
        // The sign-out row is shown only while AppContext reports a logged-in user.
        mSignOutTextView.setVisibility(AppContext.getInstance().isLogin()? View.VISIBLE : View.GONE);
        mCountryTextView = (TextView) view.findViewById(R.id.country);
        
        // One listener serves every row. The clear_cache text and its container share a case, so a
        // tap on either has the same effect.
        mClickListener = createClickListener();
        mEditProfileTextView.setOnClickListener(mClickListener);
        mNotificationTextView.setOnClickListener(mClickListener);
        mPlayTextView.setOnClickListener(mClickListener);
        mUploadTextView.setOnClickListener(mClickListener);
        mClearCacheTextView.setOnClickListener(mClickListener);
        mAbout6ChanTextView.setOnClickListener(mClickListener);
        mTermofServiceandPrivacyTextView.setOnClickListener(mClickListener);
        mHelpandSupportTextView.setOnClickListener(mClickListener);
        mRateUsTextView.setOnClickListener(mClickListener);
        mFeedbackTextView.setOnClickListener(mClickListener);
        mSignOutTextView.setOnClickListener(mClickListener);
        mClearCacheContainerView.setOnClickListener(mClickListener);
        mCountryTextView.setOnClickListener(mClickListener);
        mFeedViewStyleTextView.setOnClickListener(mClickListener);

        // Tapping the title five times opens the country setting
        view.findViewById(R.id.toolbar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fifth tap opens the country screen and resets the counter, so the tenth tap
                // opens it again.
                mTitleClickCount++;
                if(mTitleClickCount==5){
                    JumpHelper.replaceFragment(getContext(),UserSettingCountryFragment.class, null);
                    mTitleClickCount=0;
                }
            }
        });


        // The cache size is measured off the main thread, and only the label update is posted to
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mAppCacheSize = ImageUtils.getPicassoCacheSize();
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be destroyed before this runnable runs, and onDestroyView
                        // nulls this field. The null check skips the update in that case.
                        if (mClearCacheSizeTextView != null) {
                            mClearCacheSizeTextView.setText("(" + StringUtils.getSizeString(mAppCacheSize) + ")");
                        }
                    }
                });
            }
        }).start();
        // Unlike the play and upload screens, the superclass hook runs last, after the title,
        // listeners and worker thread are set up.
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onDestroyView() {
        // The cache-size callback and dialog rely on mClearCacheSizeTextView; only the first
        // checks it for null.
        mClearCacheContainerView = null;
        mClearCacheSizeTextView = null;
        mEditProfileTextView = null;
        mNotificationTextView = null;
        mPlayTextView = null;
        mUploadTextView = null;
        mClearCacheTextView = null;
        mAbout6ChanTextView = null;
        mTermofServiceandPrivacyTextView = null;
        mHelpandSupportTextView = null;
        mRateUsTextView = null;
        mFeedbackTextView = null;
        mFeedViewStyleTextView = null;
        mSignOutTextView = null;
        mCountryTextView = null;
        super.onDestroyView();
    }
    
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.clear_cache:
                    case R.id.clear_cache_container:
                        // A size of 0 or less, meaning not yet measured or already cleared, shows
                        // a toast instead of the dialog. Otherwise the dialog message embeds the
                        // formatted size.
                        if (mAppCacheSize <= 0) {
                            SCToastUtils.showToast(getString(R.string.toast_no_need_to_clear_cache));
                        } else {
                            SCDialogFragment.showDialog(getContext(),
                                    R.drawable.ic_dialog_error,
                                    getContext().getString(R.string.item_setting_clear_cache),
                                    String.format(getContext().getString(R.string.setting_all_caches_size),
                                            StringUtils.getSizeString(mAppCacheSize)),
                                    getContext().getString(R.string.clear),
                                    getContext().getString(R.string.cancel),
                                    new SCDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogFragment f, View v) {
                                            switch (v.getId()) {
                                                // Confirming clears the cache, zeroes mAppCacheSize
                                                // so the next tap shows the toast, and resets the
                                                // label to the formatted zero size. Any other button
                                                // only dismisses the dialog.
                                                case R.id.confirm:
                                                    ImageUtils.clearPicassoCacheSize();
                                                    mAppCacheSize = 0;
                                                    mClearCacheSizeTextView.setText("(" + StringUtils.getSizeString(0L) + ")");
                                                    f.dismiss();
                                                    break;
                                                default:
                                                    f.dismiss();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        break;
                    // Sub-screens open through JumpHelper.replaceFragment. Most get an empty
                    // Bundle, the country screen gets null, and the feedback screen uses the
                    // two-argument overload.
                    case R.id.edit_profile:
                        JumpHelper.replaceFragment(getContext(),
                                UserSettingEditProfileFragment.class, new Bundle());
                        break;
                    case R.id.notification:
                        JumpHelper.replaceFragment(getContext(),
                                UserSettingNotificationFragment.class, new Bundle());
                        break;
                    case R.id.play:
                        JumpHelper.replaceFragment(getContext(),
                                UserSettingPlayFragment.class, new Bundle());
                        break;
                    case R.id.upload:
                        JumpHelper.replaceFragment(getContext(),
                                UserSettingUploadFragment.class, new Bundle());
                        break;
                    case R.id.about_6chan:
                        about6Chan();
                        break;
                    case R.id.term_of_service_and_privacy:
                        servicePrivacy();
                        break;
                    case R.id.help_and_support:
                        helpSupport();
                        break;
                    case R.id.rate_us:
                        rateUs();
                        break;
                    case R.id.feedback:
                        JumpHelper.replaceFragment(getContext(),
                                SettingFeedbackFragment.class);
                        break;
                    case R.id.country:
                        JumpHelper.replaceFragment(getContext(),
                                UserSettingCountryFragment.class, null);
                        break;
                    case R.id.feed_view:
                        JumpHelper.replaceFragment(getContext(),
                                UserSettingFeedViewStyleFragment.class, new Bundle());
                        break;
                    case R.id.sign_out:
                        signOut();
                        break;
                    
                }
            }
        };
    }
    
    /**
     * Opens the about page in the app's own web activity.
     */
    void about6Chan() {
        String url = "http://app.example/about.html";
        JumpHelper.startOwnWebActivity(getActivity(), url);
    }
    
    /**
     * Opens the terms and privacy page in the app's own web activity.
     */
    void servicePrivacy() {
        String url = "http://app.example/eula.html/";
        JumpHelper.startOwnWebActivity(getActivity(), url);
    }
    
    void helpSupport() {
        String url = "https://www.facebook.com/examplepage/";
        try {
            ApplicationInfo info = getActivity().getPackageManager()
                    .getApplicationInfo("com.facebook.katana", 0);
            if (info.enabled) {
                // Open the page in the Facebook app when it is installed and enabled
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + url);
                Intent facebookAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(facebookAppIntent);
            } else {
                JumpHelper.startOwnWebActivity(getActivity(), url);
            }
        } catch (PackageManager.NameNotFoundException e) {
            JumpHelper.startOwnWebActivity(getActivity(), url);
        }
    }
    
    void rateUs() {
        Uri uri = Uri.parse("market://details?id=" + "com.example.app");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store out of the back stack once the user leaves it. MULTIPLE_TASK
        // together with NEW_DOCUMENT opens it in a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + "com.example.app")));
        }
    }
    
    /**
     * Logout is requested from the JS AccountModule first. Local cleanup runs only in the success
     * callback, so a failed JS logout leaves Facebook, Firebase and the login id unchanged.
     */
    void signOut() {
        AppContext.getInstance().getJSModule(AccountModule.class)
                .logout(ReactCallback.obtain(new ReactCallback.Callback.BoolCallback(){

                    @Override
                    public void onSuccess(Boolean model) {
                        // The callback may arrive after the fragment is gone. isAlive() guards
                        // getActivity(), which is used for the back press.
                        if(isAlive()){
                            LoginManager.getInstance().logOut();
                            AccessToken.refreshCurrentAccessTokenAsync();
                            // After the Facebook logout and token refresh, the login id is set to
                            // "fake_user". The screen is then popped with a back press, and
                            // Firebase is signed out last.
                            AppContext.getInstance().setLoginId("fake_user");
                            getActivity().onBackPressed();
                            FirebaseAuth.getInstance().signOut();
                        }

                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                        return false;
                    }
                }));


    }

}
