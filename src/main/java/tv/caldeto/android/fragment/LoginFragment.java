/*
 * Runs a login screen with a looping background video, a four-page guide pager that auto-advances
 * every 5 seconds with matching indicator dots, a Facebook login button and a skip option. A
 * Facebook access token, either fresh from the SDK callback or cached and unexpired, is passed to
 * login(), which hands it to the JS AccountModule; fakeLogin() does the same without a token. On
 * success both open HomeActivity with MainFragment, and every outcome except a Facebook cancel is
 * logged as a "login_click" statistics event. initGuideLayout must fill the page and dot lists
 * before initViewPager builds the adapter over them, and onDestroyView empties those lists again.
 */
package tv.caldeto.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.HomeActivity;
import tv.caldeto.android.R;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.react.js.AccountModule;

public class LoginFragment extends BasicToolbarFragment {
    CardView mLoginViewFake;
    LoginButton mLoginView;
    TextView mLoginTextView;
    CallbackManager mCallbackManager;
    private Handler mHandler;
    private ProgressBar mProgressBar;
    private FeedItemFactory mItemFactory;
    private ViewPager mViewPager;
    private VideoView mVideoView;
    private View mSkipView;
    private ArrayList<ImageView> mDotLayout = new ArrayList<>();
    private ArrayList<View> mPageView = new ArrayList<>();
    /**
     * Static, so the playback position is shared by every instance of this fragment and outlives
     * the fragment itself; onPause writes it and onResume seeks to it.
     */
    private static int videoStopPosition = 0;
    private long mFaceBookLoginTime;
    private long mFaceBookDuration;
    private String mFaceBookId;
    private Handler mTimerHandler = new Handler();
    private int mCurrentItem;

    @Override
    public void onDestroyView() {
        // Emptying the lists matters because onCreateView appends to them again; without this, a
        // re-created view would hold eight pages and eight dots, four of them from the old view.
        mPageView.clear();
        mDotLayout.clear();
        mLoginView = null;
        mLoginViewFake = null;
        mLoginTextView = null;
        mProgressBar = null;
        // Nulling the pager makes pending or late timer runnables see a destroyed view through
        // their null checks and do nothing.
        mViewPager = null;
        mVideoView = null;
        mSkipView = null;
        mTimerHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory is handed to each login callback's FeedModelCallback, so the FEED_USER
        // creator must be registered before any login starts.
        mItemFactory = new FeedItemFactory();
        mItemFactory.registerModel(FeedItem.Type.FEED_USER, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mCallbackManager = CallbackManager.Factory.create();
        mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mViewPager= (ViewPager) view.findViewById(R.id.viewpager);
        mVideoView = (VideoView) view.findViewById(R.id.video);
        mLoginView = (LoginButton) view.findViewById(R.id.login_button);
        mLoginViewFake = (CardView) view.findViewById(R.id.login_button_fake);
        mLoginTextView = (TextView) view.findViewById(R.id.login_text);
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        mSkipView = view.findViewById(R.id.login_skip);
        initGuideLayout(view, inflater);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting from page 0 moves to page 1; that selection fires onPageSelected, which posts
        // the next advance, and so on.
        mVideoView.resume();
        initViewPager();
        // This first advance is posted for every new view and does not wrap. It relies on
        // onPageSelected to keep the cycle going, and the null check covers a view that is
        // already destroyed.
        mTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mViewPager != null)
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1, false);
            }
        }, 5000);
        mVideoView.start();
        mLoginView.setReadPermissions(
                getResources().getString(R.string.permissions_email),
                getResources().getString(R.string.permissions_public_profile),
                getResources().getString(R.string.permissions_user_friends));
        // Binding the button to this fragment makes the login result come back through this
        // fragment's onActivityResult.
        mLoginView.setFragment(this);
        mLoginViewFake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible card only forwards the click to the real LoginButton and records the
                // start time that onSuccess and onError use for facebook_duration.
                mLoginView.performClick();
                mFaceBookLoginTime = System.currentTimeMillis();
            }
        });
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fakeLogin();
            }
        });

        // The Facebook callback is always registered, so a login started again later still
        // reaches it. With no cached token, or an expired one, login waits for the button.
        // Otherwise the cached token goes straight to the app login.

            mLoginView.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(final LoginResult result) {
                    // The SDK can report success after the view is gone, so views are touched only
                    // while the fragment is alive.
                    if (isAlive()) {
                        mFaceBookDuration = System.currentTimeMillis() - mFaceBookLoginTime;
                        mFaceBookId = result.getAccessToken().getUserId();
                        mLoginViewFake.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.VISIBLE);
                        // Posting defers the app login until this callback has returned; the
                        // expiry is passed as epoch milliseconds.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                login(result.getAccessToken().getToken(), result.getAccessToken().getExpires().getTime());
                            }
                        });
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException exception) {
                    // No isAlive check is needed here, because only fields are read and no views
                    // are touched. The duration runs from the last login start.
                    mFaceBookDuration = System.currentTimeMillis() - mFaceBookLoginTime;
                    Bundle bundle = new Bundle();
                    bundle.putString("mode", "launcher");
                    bundle.putLong("facebook_duration", mFaceBookDuration);
                    bundle.putString("error_message", exception.getMessage());
                    StatisticsManager.getInstance().onEvent("login_click", bundle);
                }
            });

        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {

            // On this cached-token path mFaceBookLoginTime is never set, so the logged
            // facebook_duration is whatever mFaceBookDuration already holds, 0 for a new fragment.
            if (isAlive()) {
                mLoginViewFake.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        login(AccessToken.getCurrentAccessToken().getToken(), AccessToken.getCurrentAccessToken().getExpires().getTime());
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoStopPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoView.seekTo(videoStopPosition);
        mVideoView.start();
    }

    /**
     * The expiry reaches AccountModule as a decimal string, for example 1700000000000 becomes
     * "1700000000000"; caldeToLoginTime times the app login alone, separate from the Facebook
     * step.
     */
    private void login(String token, long expires) {
        final long caldeToLoginTime = System.currentTimeMillis();
        AppContext.getInstance().getJSModule(AccountModule.class).login(token, "" + expires, ReactCallback.obtain(new ReactCallback.Callback.FeedModelCallback<User>(mItemFactory) {

            @Override
            public void onSuccess(User model) {
                if (isAlive()) {
                    Intent intent = new Intent(getContext(), HomeActivity.class);
                    intent.putExtra("fragment", MainFragment.class.getName());
                    intent.putExtra("route_type", "replace");
                    // route_type "replace" and the MainFragment class name are read by
                    // HomeActivity to pick its first screen; the statistics event is sent after
                    // the activity is started.
                    getContext().startActivity(intent);
                    Bundle bundle = new Bundle();
                    bundle.putString("mode", "launcher");
                    bundle.putLong("facebook_duration", mFaceBookDuration);
                    bundle.putLong("6chan_duration", System.currentTimeMillis() - caldeToLoginTime);
                    bundle.putString("facebook_id", mFaceBookId);
                    StatisticsManager.getInstance().onEvent("login_click", bundle);
                }
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                boolean isHandled;
                // For code 61001 no event is logged: the Facebook login is started again with a
                // new start time and the error is reported as handled; every other code is logged
                // and returned as not handled.
                if (errorInfo.getCode() == 61001) {
                    if (mLoginView != null) {
                        mFaceBookLoginTime = System.currentTimeMillis();
                        mLoginView.performClick();
                    }
                    isHandled = true;
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("mode", "launcher");
                    bundle.putLong("facebook_duration", mFaceBookDuration);
                    bundle.putLong("6chan_duration", System.currentTimeMillis() - caldeToLoginTime);
                    bundle.putString("facebook_id", mFaceBookId);
                    bundle.putInt("error_code", errorInfo.getCode());
                    bundle.putString("error_message", errorInfo.getMessage());
                    StatisticsManager.getInstance().onEvent("login_click", bundle);
                    isHandled = false;
                }
                return isHandled;
            }
        }));
    }

    /**
     * Same flow as login() with no Facebook step, so its events carry fake_Login_duration and no
     * Facebook fields.
     */
    private void fakeLogin() {
        final long fakeLoginTime = System.currentTimeMillis();
        AppContext.getInstance().getJSModule(AccountModule.class).fakeLogin(ReactCallback.obtain(new ReactCallback.Callback.FeedModelCallback<User>(mItemFactory) {

            @Override
            public void onSuccess(User model) {
                if (isAlive()) {
                    Intent intent = new Intent(getContext(), HomeActivity.class);
                    intent.putExtra("fragment", MainFragment.class.getName());
                    intent.putExtra("route_type", "replace");
                    getContext().startActivity(intent);
                    Bundle bundle = new Bundle();
                    bundle.putString("mode", "launcher");
                    bundle.putLong("fake_Login_duration", System.currentTimeMillis() - fakeLoginTime);
                    StatisticsManager.getInstance().onEvent("login_click", bundle);
                }
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                Bundle bundle = new Bundle();
                bundle.putString("mode", "launcher");
                bundle.putLong("fake_Login_duration", System.currentTimeMillis() - fakeLoginTime);
                bundle.putInt("error_code", errorInfo.getCode());
                bundle.putString("error_message", errorInfo.getMessage());
                StatisticsManager.getInstance().onEvent("login_click", bundle);
                return false;
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to the CallbackManager is what makes the FacebookCallback
        // registered in onViewCreated fire.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    void initViewPager() {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return mPageView.size(); }

            @Override
            public boolean isViewFromObject(View view, Object o) { return view == o;}

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {container.removeView((View) object);}

            @Override
            public int getItemPosition(Object object) { return POSITION_NONE; }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mPageView.get(position));
                return mPageView.get(position);
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Dot i matches page i, which holds because initGuideLayout builds four of each.
                for (int i = 0; i < mDotLayout.size(); i++) {
                    if (i == position)
                        mDotLayout.get(i).setSelected(true);
                    else
                        mDotLayout.get(i).setSelected(false);
                }

                // Each selection, automatic or by swipe, queues the next advance; with four pages,
                // (3+1)%4 = 0 wraps the last page to the first.
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mViewPager == null || mPageView == null)
                            return;
                        if(mViewPager.getCurrentItem() == mPageView.size()-1)
                            mViewPager.setCurrentItem((mViewPager.getCurrentItem()+1)%mPageView.size(), false);
                        else
                            mViewPager.setCurrentItem((mViewPager.getCurrentItem()+1)%mPageView.size(), false);
                    }
                }, 5000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag cancels every pending auto-advance and records the page it started on.
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        mTimerHandler.removeCallbacksAndMessages(null);
                        mCurrentItem = mViewPager.getCurrentItem();
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        // If a drag from page 1 snaps back to page 1, onPageSelected never fires,
                        // so the cancelled timer is restarted here; if it settles on page 2,
                        // onPageSelected has already queued one.
                        if(mCurrentItem == mViewPager.getCurrentItem()) {
                            mTimerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(mViewPager != null)
                                        mViewPager.setCurrentItem((mViewPager.getCurrentItem()+1)%mPageView.size(), false);
                                }
                            }, 5000);
                        }
                        // -1 matches no pager index, so an idle state that follows no drag posts
                        // nothing.
                        mCurrentItem = -1;
                        break;
                }
            }
        });
    }

    void initGuideLayout(View view, LayoutInflater inflater) {
        ImageView dot1 = (ImageView) view.findViewById(R.id.linear).findViewById(R.id.dot1);
        ImageView dot2 = (ImageView) view.findViewById(R.id.linear).findViewById(R.id.dot2);
        ImageView dot3 = (ImageView) view.findViewById(R.id.linear).findViewById(R.id.dot3);
        ImageView dot4 = (ImageView) view.findViewById(R.id.linear).findViewById(R.id.dot4);

        // The first page is shown without an onPageSelected call, so its dot is selected by hand
        // here.
        dot1.setSelected(true);
        mDotLayout.add(dot1);
        mDotLayout.add(dot2);
        mDotLayout.add(dot3);
        mDotLayout.add(dot4);

        // The pages are inflated without a parent because the pager adds them to its own container
        // in instantiateItem.
        View view1 = inflater.inflate(R.layout.layout_guide_page1, null);
        View view2 = inflater.inflate(R.layout.layout_guide_page2, null);
        View view3 = inflater.inflate(R.layout.layout_guide_page3, null);
        View view4 = inflater.inflate(R.layout.layout_guide_page4, null);

        mPageView.add(view1);
        mPageView.add(view2);
        mPageView.add(view3);
        mPageView.add(view4);
    }
}
