/*
 * Signs the user in with Facebook, then with the app's account module and Firebase, inside a
 * dialog with only the card visible. If a valid Facebook token already exists when the view is
 * created, the Facebook step is skipped and login6Chan runs at once. Otherwise a click on the card
 * starts LoginManager; its result comes back through onActivityResult into mCallbackManager, and
 * the success callback calls login6Chan. login6Chan sends the token and its expiry to
 * AccountModule, records "login_click" statistics, stores the login id, signs into Firebase with
 * the same token and dismisses the dialog. The static mMode set by show is reported in every
 * statistics event.
 */
package tv.caldeto.android.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.react.js.AccountModule;

public class LoginDialogFragment extends DialogFragment {

    public static final String LAUNCHER = "launcher";
    public static final String HOME_FAV = "home_fav";
    public static final String HOME_FOLLOW_BOARD = "home_follow_board";
    public static final String EXPLORE_USER = "explore_user";
    public static final String BOARD = "board";
    public static final String FOLLOW_LIST = "follow_list";
    public static final String PROFILE = "profile";
    public static final String MESSAGE = "message";
    public static final String PEOPLE = "people";
    public static final String TAG = "tag";
    public static final String ALL_BOARD = "all_board";
    public static final String POST_FAV = "post_fav";
    public static final String POST_FOLLOW_BOARD = "post_follow_board";
    public static final String POST_FOLLOW_USER = "post_follow_user";
    public static final String POST_FOLLOW_TAG = "post_follow_tag";
    public static final String PUBLISH = "publish";
    public static final String COMMENT = "comment";
    public static final String VOTE = "vote";
    public static final String FEED_VOTE = "feed_vote";
    public static final String FEED_LIKE = "like";
    public static final String FEED_DISLIKE = "dislike";
    public static final String FEED_FAV = "feed_fav";
    public static final String FEED_SLIDE_BOARD = "feed_slide_board";
    public static final String FEED_FOLLOW_BOARD = "feed_follow_board";
    public static final String FEED_SLIDE_PEOPLE = "feed_slide_people";
    public static final String FEED_SLIDE_TAG = "feed_slide_tag";
    public static final String SLIDE_BOARD = "slide_board";
    public static final String SLIDE_PEOPLE = "slide_people";
    public static final String SLIDE_TAG = "slide_tag";
    public static final String BUILD_FEED = "build_feed";
    public static final String POST_MENU = "post_menu";
    public static final String REPORT = "report";

    /**
     * Created in onCreate and fed by onActivityResult, so the Facebook callback registered on it
     * receives the login result.
     */
    CallbackManager mCallbackManager;
    private ImageView mFaceIcon;
    private CardView mLoginView;
    private AppCompatImageView mCancelImageView;
    private ProgressBar mLoadingProgressBar;
    /**
     * Milliseconds from the login click to the Facebook result; stays at its default 0 when an
     * existing token skips the Facebook step.
     */
    private long mFaceBookLoginDuration;
    /**
     * Set only after a Facebook success, so it is null in statistics on the existing-token path.
     */
    private String mFaceBookId;
    private FeedItemFactory mItemFactory;
    /**
     * Static, so the mode from the latest show call is shared by every instance.
     */
    private static String mMode;

    public static void show(String mode,FragmentManager fm){
        // Showing a DialogFragment after the state is saved throws IllegalStateException, so in
        // that case nothing is shown and the mode is not changed.
        if(!fm.isStateSaved()) {
            new LoginDialogFragment().show(fm,"LOGIN");
            mMode=mode;
        }
    }

    @Override
    public void onDestroyView() {
        // The view references are cleared with the view; the retry in login6Chan checks mLoginView
        // for null for this reason.
        mLoginView = null;
        mCancelImageView = null;
        mFaceIcon = null;
        mLoadingProgressBar = null;

        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallbackManager = CallbackManager.Factory.create();
        mItemFactory = new FeedItemFactory();
        // Only the user type is registered, because the only model parsed here is the User
        // returned by the account login.
        mItemFactory.registerModel(FeedItem.Type.FEED_USER, FeedItemFactory.JsonFeedItemCreator.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The window is fully transparent, so only the card from the layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.login_dialog_layout, container);

        mCancelImageView = (AppCompatImageView)view.findViewById(R.id.cancel);
        mLoginView = (CardView) view.findViewById(R.id.login);
        mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        mFaceIcon = (ImageView) view.findViewById(R.id.facebook_icon);

        mCancelImageView.setOnClickListener(mListener);
        mLoginView.setOnClickListener(mListener);

        // A valid cached token skips the Facebook UI: the spinner replaces the icon and the expiry
        // is passed as epoch milliseconds from getTime.
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            mFaceIcon.setVisibility(View.GONE);
            mLoadingProgressBar.setVisibility(View.VISIBLE);
            login6Chan(AccessToken.getCurrentAccessToken().getToken(), AccessToken.getCurrentAccessToken().getExpires().getTime());
        }

        return view;
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cancel:
                    dismiss();
                    break;

                case R.id.login:
                    loginFacebook();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook SDK result never reaches the callback registered
        // in loginFacebook.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void loginFacebook() {
        LoginManager loginManager = LoginManager.getInstance();
        mFaceIcon.setVisibility(View.GONE);
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        // The start time is kept in a local so that both the success and error callbacks can
        // compute the Facebook duration from it.
        Long facebookLoginTime=System.currentTimeMillis();
        loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The result can arrive after the fragment is detached or its state saved; in that
                // case it is dropped and no account login starts.
                if(getActivity()==null || !isAdded() || isStateSaved()){return;}
                login6Chan(loginResult.getAccessToken().getToken(),loginResult.getAccessToken().getExpires().getTime());
                loginResult.getAccessToken().getUserId();
                mFaceBookLoginDuration=System.currentTimeMillis()-facebookLoginTime;
                mFaceBookId=loginResult.getAccessToken().getUserId();
            }

            @Override
            public void onCancel() {
                dismiss();
            }

            @Override
            public void onError(FacebookException error) {
                // The error path records statistics without a Facebook id and closes the dialog.
                mFaceBookLoginDuration=System.currentTimeMillis()-facebookLoginTime;
                Bundle data=new Bundle();
                data.putString("mode",mMode);
                data.putLong("facebook_duration",mFaceBookLoginDuration);
                data.putString("error_message",error.getMessage());
                StatisticsManager.getInstance().onEvent("login_click",data);
                dismiss();
            }
        });

        List<String> permissions = new ArrayList<>();
        permissions.add(getString(R.string.permissions_email));
        permissions.add(getString(R.string.permissions_public_profile));
        permissions.add(getString(R.string.permissions_user_friends));

        // Passing this fragment makes the login activity's result arrive in this fragment's
        // onActivityResult.
        loginManager.logInWithReadPermissions(this, permissions);
    }

    private void login6Chan(final String token, final long expires) {
        // Start of the account login, used for "6chan_duration" in both the success and error
        // statistics.
        long caldeToLoginTime=System.currentTimeMillis();
        AccountModule accountModule = AppContext.getInstance().getJSModule(AccountModule.class);
        accountModule.login(token, String.valueOf(expires), ReactCallback.obtain(new ReactCallback.Callback.FeedModelCallback<User>(mItemFactory) {
            @Override
            public void onSuccess(User model) {
                // Statistics are sent before the activity check, so they are recorded even when
                // the fragment is gone.
                Bundle data=new Bundle();
                data.putString("mode",mMode);
                data.putLong("facebook_duration",mFaceBookLoginDuration);
                data.putString("facebook_id",mFaceBookId);
                data.putLong("6chan_duration",System.currentTimeMillis()-caldeToLoginTime);
                StatisticsManager.getInstance().onEvent("login_click",data);
                if(getActivity()==null){
                    return;
                }
                // With a null model no login id is stored, and the check below keeps the dialog
                // open.
                if (model != null) {
                    AppContext.getInstance().setLoginId(model.getId());
                }
                AuthCredential credential = FacebookAuthProvider.getCredential(token);
                // The listener is tied to the activity, so it is removed when that activity stops.
                FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                        }
                    }
                });

                // Dismissing after the state is saved throws, so the dialog closes only when
                // attached, not saved, and a user was returned.
                if(getActivity()==null || !isAdded() || isStateSaved() || model == null){return;}
                dismiss();
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                // error 61001: retry through the Facebook login
                if(errorInfo.getCode()==61001){
                    if (mLoginView != null) {
                        mLoginView.performClick();
                    }
                    return true;
                }else{
                    // Other errors add the message and the code, as a string, to the statistics.
                    Bundle data=new Bundle();
                    data.putString("mode",mMode);
                    data.putLong("facebook_duration",mFaceBookLoginDuration);
                    data.putString("facebook_id",mFaceBookId);
                    data.putLong("6chan_duration",System.currentTimeMillis()-caldeToLoginTime);
                    data.putString("error_message",errorInfo.getMessage());
                    data.putString("error_code",String.valueOf(errorInfo.getCode()));
                    StatisticsManager.getInstance().onEvent("login_click",data);
                    // Same guard as on success, so a late error never dismisses a detached or
                    // saved fragment.
                    if(getActivity()!=null && isAdded() && !isStateSaved()){
                        dismiss();
                    }
                    return false;
                }
            }
        }));
    }
}
