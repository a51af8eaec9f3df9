/*
 * Shows a profile screen: a collapsing header with name, description, avatar, reputation and
 * follow counts, and below it a tabbed pager of feed fragments. onCreate decides from the
 * arguments whether the profile is the logged-in user's own (ME) or another user's (OTHER), builds
 * the tab pages and subscribes to avatar-change and LOGOUT events. onCreateView binds the views,
 * onViewCreated attaches the pager and calls initView, and onResume calls refreshStatusData, which
 * asks the DashboardModule JS module for user info and, for ME, a new-friends count shown in a
 * badge. The app-bar listener, login/logout handlers, follow calls and click handler all read and
 * write the shared fields mFrom, mUser, mNewFriend and the two expand flags, and they redraw
 * visibility from those fields.
 */
package tv.caldeto.android.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.event.ChangeAvatarEvent;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.ReactObject;
import tv.caldeto.android.react.java.EventsModule;
import tv.caldeto.android.react.js.AccountModule;
import tv.caldeto.android.react.js.DashboardModule;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.view.AppBarStateChangeListener;

public class ProfileFragment extends BasicToolbarFragment {

    /**
     * Argument key for a boolean; when it is true, onViewCreated opens the pager on page index 1
     * instead of the first page.
     */
    public static final String EXTRA_MESSAGE_SRC = "message_src";

    /**
     * ME when no user id is given or the id equals the login id, OTHER otherwise; it decides which
     * toolbar icons, tabs, badge and follow button are shown.
     */
    public enum ProfileFrom{
        ME,OTHER
    }

    private ViewPager mViewPager;

    private LinearLayout mUserInfo;
    private Toolbar     mToolbar;
    private TextView    mUserNameTextView;
    private TextView    mEditProfileView;
    private CircleImageView mAvatarImageView;
    private View             mReputationLinear;
    private View                mFollowerLinear;
    private View             mFollowingLinear;
    private TextView     mFollowerCount;
    private TextView          mUserDes;
    private TextView         mFollowView;
    private View          mFollowIconbg;
    private AppCompatImageView      mBackImageView;
    private AppCompatImageView  mHistoryImageView;
    private AppCompatImageView mDiscoverImageView;
    private AppCompatImageView mDownLoadImageView;
    private AppCompatImageView          mFaceBookIcon;
    private AppCompatImageView           mSettingImageView;
    private RefreshFeedsFragment mPostFragment;
    private TextView         mReputationTextView;
    private TextView         mFollowingCount;
    private Button                 mLoginButton;
    private TextView                    mDotView;
    private TextView                    mUserNameOnTop;
    private RefreshFeedsFragment mCommentFragment;
    private RefreshFeedsFragment mFavFragment;
    private RefreshFeedsFragment mMostViralFragment;
    private TabLayout mTabLayout;
    private User                 mUser;
    /**
     * Path of a locally picked avatar, delivered by ChangeAvatarEvent; it is read only when
     * loading the remote avatar fails.
     */
    private String         mNewImagePath;
    /**
     * New-friends count from the last successful poll; the badge shows it only while it is above
     * zero, and opening discover resets it to 0.
     */
    private int                 mNewFriend;
    private View             mToolbarIcons;

    /**
     * Pager pages, kept index-aligned with mProfileFragmentsTitles so getItem and getPageTitle for
     * the same position describe the same tab.
     */
    private List<Fragment> mProfileFragments = new ArrayList<>();

    private ArrayList<String> mProfileFragmentsTitles = new ArrayList<>();
    private AppBarLayout    mAppBarLayout;

    private ProfileFrom mFrom;

    private EventHandler mEventHandler;
    /**
     * Only mStateChangeListener changes this flag and mAppbarIsClose, always to opposite values
     * and only on EXPANDED or COLLAPSED; the starting values describe an expanded header.
     */
    private Boolean mIsAppbarExpand = true;
    private Boolean mAppbarIsClose = false;
    /**
     * Built in onCreate with FEED_USER registered, then handed to each JSModelCallback so
     * user-info responses arrive as User objects.
     */
    private FeedItemFactory mFactory;

    /**
     * The event handler is registered before anything else; if both "extra_id" and "extra_model"
     * are present, the model's id wins because it is read second.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mEventHandler = new EventHandler();
        EventDispatcher.register(mEventHandler);
        String uid = null;

        if (getArguments() != null){
            if (getArguments().containsKey("extra_id")) {
                uid = getArguments().getString("extra_id");
            }
            if (getArguments().containsKey("extra_model")) {
                mUser = (User) getArguments().getSerializable("extra_model");
                uid = mUser.getId();
            }
        }
        // Example: with login id "42", an extra_id of "42" or no id at all gives ME, while "43"
        // gives OTHER.
        mFrom = uid != null && !AppContext.getInstance().getLoginId().equals(uid) ? ProfileFrom.OTHER : ProfileFrom.ME;
        // Must run after mFrom is set, because the favorites tab is added only for ME.
        initFragments();
        if (mFrom == ProfileFrom.ME) {
            // LOGOUT is subscribed only for ME, but onDestroy unregisters it in every case.
            EventsModule.getInstance().registerEvent("LOGOUT",mLogoutHandler);
        }
        mFactory = new FeedItemFactory();
        mFactory.registerModel(FeedItem.Type.FEED_USER,FeedItemFactory.JsonFeedItemCreator.getInstance());
        super.onCreate(savedInstanceState);
    }

    /**
     * Otto subscriber kept in a field so onDestroy can unregister the same instance that onCreate
     * registered.
     */
    private class EventHandler{

        @Subscribe
        public void changeAvatarImage(ChangeAvatarEvent event){
            // Only stores the path and redraws nothing; the next renderUserInfo uses it if the
            // remote avatar fails to load.
            mNewImagePath = event.getNewAvatarImagePath();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_page_profile, null);
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mSettingImageView = (AppCompatImageView) rootView.findViewById(R.id.user_setting);
        mHistoryImageView = (AppCompatImageView) rootView.findViewById(R.id.history);
        mDiscoverImageView = (AppCompatImageView) rootView.findViewById(R.id.discover);
        mDownLoadImageView = (AppCompatImageView) rootView.findViewById(R.id.download);
        mUserNameTextView = (TextView) rootView.findViewById(R.id.user_name);
        mReputationLinear = rootView.findViewById(R.id.user_achievement);
        mAvatarImageView = (CircleImageView) rootView.findViewById(R.id.user_avatars);
        mBackImageView = (AppCompatImageView) rootView.findViewById(R.id.back_arrow);
        mFollowerLinear = rootView.findViewById(R.id.follower_tab);
        mFollowingLinear = rootView.findViewById(R.id.following_tab);
        mReputationTextView = (TextView) rootView.findViewById(R.id.user_achievement_count);
        mFollowerCount = (TextView) rootView.findViewById(R.id.follower_count);
        mFollowingCount = (TextView) rootView.findViewById(R.id.following_count);
        mFollowView = (TextView) rootView.findViewById(R.id.user_follow);
        mFaceBookIcon = (AppCompatImageView) rootView.findViewById(R.id.facebook_icon);
        mLoginButton = (Button) rootView.findViewById(R.id.login_button);
        mDotView = (TextView) rootView.findViewById(R.id.dot);
        mUserNameOnTop = (TextView) rootView.findViewById(R.id.user_name_top);
        mAppBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
        mUserInfo = (LinearLayout) rootView.findViewById(R.id.user_info);
        mEditProfileView = (TextView) rootView.findViewById(R.id.edit_profile);
        mViewPager = (ViewPager) rootView.findViewById(R.id.user_profile_pager);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        mFollowIconbg = rootView.findViewById(R.id.user_follow_bg);
        mUserDes = (TextView) rootView.findViewById(R.id.user_des);
        mToolbarIcons = rootView.findViewById(R.id.linear);

        // Paired with the removal in onDestroyView, so the listener lives exactly as long as this
        // view hierarchy.
        mAppBarLayout.addOnOffsetChangedListener(mStateChangeListener);
        return  rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The child fragment manager hosts the nested pages; the page list already exists because
        // onCreate built it.
        mViewPager.setAdapter(new ProfileViewPagerAdapter(getChildFragmentManager()));
        if (getArguments() != null && getArguments().getBoolean(EXTRA_MESSAGE_SRC)){
            // For ME the pages are posts, most viral, favorites, comments; for OTHER they are
            // posts, most viral, comments; index 1 is most viral in both.
            mViewPager.setCurrentItem(1);
        }
        // initView sets base visibility first, so renderUserInfo can then override parts of it,
        // such as showing the follow button for OTHER.
        initView();
        // mUser is set here only when the arguments carried a User model or an earlier fetch
        // stored one; this gives an immediate render before onResume's fetch returns.
        if (mUser != null){
            renderUserInfo(mUser);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Serves the prebuilt page list; a pager position maps straight to the list index.
     */
    private class ProfileViewPagerAdapter extends FragmentPagerAdapter {

        public ProfileViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mProfileFragments.get(position);
        }

        @Override
        public int getCount() {
            return mProfileFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mProfileFragmentsTitles.get(position);
        }
    }

    /**
     * Reports the child fragment manager, the same one the pager adapter uses, as this fragment's
     * stack manager.
     */
    @Override
    public FragmentManager getStackFragmentManager() {
        return getChildFragmentManager();
    }


    @Override
    public void onResume() {
        // Runs on every resume, so counts and the badge reflect changes made on screens opened
        // from here.
        refreshStatusData();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before mAppBarLayout is nulled; callbacks that arrive after this
        // point find null view fields, which setButtonSelect checks for.
        mAppBarLayout.removeOnOffsetChangedListener(mStateChangeListener);
        mViewPager = null;
        mSettingImageView = null;
        mTabLayout = null;
        mHistoryImageView = null;
        mDiscoverImageView = null;
        mDownLoadImageView = null;
        mUserNameTextView = null;
        mReputationLinear = null;
        mAvatarImageView = null;
        mBackImageView = null;
        mFollowerLinear = null;
        mToolbar = null;
        mFollowingLinear = null;
        mReputationTextView = null;
        mFollowerCount = null;
        mFollowingCount = null;
        mFollowView = null;
        mFaceBookIcon = null;
        mLoginButton = null;
        mDotView = null;
        mUserNameOnTop = null;
        mAppBarLayout = null;
        mUserInfo = null;
        mEditProfileView = null;
        mFollowIconbg = null;
        mUserDes = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Both EventsModule handlers are unregistered whether or not they were registered, and the
        // picked avatar path is dropped with the fragment.
        super.onDestroy();
        EventsModule.getInstance().unregisterEvent("LOGOUT",mLogoutHandler);
        EventsModule.getInstance().unregisterEvent("LOGIN",mLoginHandler);
        EventDispatcher.unregister(mEventHandler);
        mNewImagePath = null;
    }

    /**
     * Issues two independent requests: a throttled new-friends poll for ME, then a user-info fetch
     * for the shown profile.
     */
    private void refreshStatusData(){
        // new friends status is polled at most every two minutes
        long requestTime = TimeUnit.MINUTES.toMillis(2);
        // The timestamp is global in AppContext. Example: last request at 0 s and a resume at 90 s
        // gives 90000 ≤ 120000, so the poll is skipped; a resume at 150 s sends it.
        if (System.currentTimeMillis() - AppContext.getInstance().getNewFriendsStatusRequestTime() > requestTime){
            // Fake users and OTHER profiles never poll.
            if (mFrom == ProfileFrom.ME && !AppContext.getInstance().isFakeUser()){
            AppContext.getInstance().getJSModule(DashboardModule.class).getNewFriendsStatus( String.valueOf(AppContext.getInstance().getFriendsRequestTime()), ReactCallback.obtain(new JSCallback() {
                @Override
                boolean error(ReactCallback.ErrorInfo errorInfo) {
                    return false;
                }

                @Override
                void success(ReactObject model) {
                    // The request time is recorded only on success, so a failed poll is retried on
                    // the next resume.
                    AppContext.getInstance().updateNewFriendsStatusRequestTime();
                    try {
                        if (mFrom == ProfileFrom.ME){
                            // Reads data.model as an integer; missing keys or non-numeric text are
                            // caught and printed, and mNewFriend keeps its old value.
                            mNewFriend = Integer.parseInt(model.getObject("data").getString("model"));
                            // The text is always updated but the badge is shown only while the
                            // header is expanded; a later EXPANDED state shows it then. A zero
                            // count updates mNewFriend and leaves the badge view as it was.
                            if (mNewFriend > 0){
                                if (mIsAppbarExpand){
                                    mDotView.setVisibility(View.VISIBLE);
                                }
                                mDotView.setText(String.valueOf(mNewFriend));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }));
            }
        }
        // Uses a non-empty extra_id, else the login id; after logout extra_id holds "fake_user",
        // so the check below skips the fetch.
        String uid  = getArguments() != null && !TextUtils.isEmpty(getArguments().getString("extra_id")) ? getArguments().getString("extra_id") : AppContext.getInstance().getLoginId();
        if (!"fake_user".equals(uid)) {
            AppContext.getInstance().getJSModule(DashboardModule.class).getUserInfo(uid, ReactCallback.obtain(new JSModelCallback<User>(mFactory) {

                @Override
                boolean error(ReactCallback.ErrorInfo errorInfo) {
                    return false;
                }

                @Override
                void success(User model) {
                    // A null model is ignored; for ME, after rendering,
                    // AccountModule.updateUserInfo is called as well.
                    if (model != null) {
                        mUser = model;
                        renderUserInfo(mUser);
                        if (mFrom == ProfileFrom.ME) {
                            AppContext.getInstance().getJSModule(AccountModule.class).updateUserInfo();
                        }
                    }
                }
            }));
        }
    }

    /**
     * Needs the views bound; it is called from onViewCreated and from fetch callbacks while the
     * view exists.
     */
    private void renderUserInfo(User user){
        mUserNameTextView.setText(user.getName());
        mUserNameOnTop.setText(user.getName());
        // The top name follows the collapse flag, so a render during a collapsed header keeps it
        // visible.
        mUserNameOnTop.setVisibility(mAppbarIsClose ? View.VISIBLE : View.GONE);
        // Groups digits in threes: 1234567 becomes "1,234,567", and 950 stays "950".
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        mReputationTextView.setText(formatter.format(user.getPoints()));
        mFollowingCount.setText(formatter.format(user.getFollowingCount()));
        mFollowerCount.setText(formatter.format(user.getFollowerCount()));
        mUserDes.setText(user.getDesc());
        // Loads the remote avatar with head_default as placeholder; the callback only acts on
        // failure.
        ImageUtils.setImage(mAvatarImageView, user.getAvatar(), ImageUtils.ImageSize.ICON, R.drawable.head_default, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // fall back to the locally picked avatar image
                if (isAlive() && !TextUtils.isEmpty(mNewImagePath)){
                    // Runs only when isAlive() is true and a picked avatar path came in; without a
                    // path, a failed load keeps the placeholder.
                    ImageUtils.setImage(mAvatarImageView,new File(mNewImagePath));
                }
            }
        });
        mFaceBookIcon.setVisibility(View.VISIBLE);
        // Only OTHER profiles get a follow button, whose state comes from the fetched user's
        // isFollowing.
        if (mFrom == ProfileFrom.OTHER){
                if (user.isFollowing()) {
                    setButtonSelect(true);
                } else {
                    setButtonSelect(false);
                }
            mFollowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button changes only when the server answers: success marks it following, and any error
     * resets it to not following.
     */
    private void follow(String userId) {
        AppContext.getInstance().getJSModule(DashboardModule.class).follow(userId, ReactCallback.obtain(new JSCallback() {
            @Override
            boolean error(ReactCallback.ErrorInfo errorInfo) {
                setButtonSelect(false);
                // A fake-user error opens the login dialog and returns true; every other error
                // returns false.
                if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                    LoginDialogFragment.show("people", getFragmentManager());
                    return true;
                }
                return false;
            }

            @Override
            void success(ReactObject model) {
                // Guards against a response that arrives after onDestroyView nulled the view.
                if (mFollowView != null) {
                    setButtonSelect(true);
                }
            }
        }));
    }

    /**
     * Mirror of follow: success shows not following, and an error restores the following state.
     */
    private void unFollow(String userId) {
        AppContext.getInstance().getJSModule(DashboardModule.class).unfollow(userId, ReactCallback.obtain(new JSCallback() {
            @Override
            boolean error(ReactCallback.ErrorInfo errorInfo) {
                setButtonSelect(true);
                if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                    LoginDialogFragment.show("people", getFragmentManager());
                    return true;
                }
                return false;
            }

            @Override
            void success(ReactObject model) {
                setButtonSelect(false);
            }
        }));
    }

    /**
     * Switches header content between the expanded and collapsed layouts and fades it in between.
     */
    AppBarStateChangeListener mStateChangeListener = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            if (state == State.EXPANDED){
                mIsAppbarExpand = true;
                mAppbarIsClose = false;
                mUserNameOnTop.setVisibility(View.GONE);
                // Toolbar icons come back only for ME; for OTHER they stay hidden as initView left
                // them.
                if (mFrom == ProfileFrom.ME){
                    mHistoryImageView.setVisibility(View.VISIBLE);
                    mDiscoverImageView.setVisibility(View.VISIBLE);
                    mDownLoadImageView.setVisibility(View.VISIBLE);
                    mSettingImageView.setVisibility(View.VISIBLE);
                    // The badge also requires a logged-in user, so a count left over from before
                    // logout is not shown.
                    if (mNewFriend > 0 && AppContext.getInstance().isLogin()){
                        mDotView.setVisibility(View.VISIBLE);
                        mDotView.setText(String.valueOf(mNewFriend));
                    }else {
                        mDotView.setVisibility(View.GONE);
                    }
                }
                mUserInfo.setVisibility(View.VISIBLE);
            }else if (state == State.COLLAPSED){
                mIsAppbarExpand = false;
                mAppbarIsClose = true;
                mUserNameOnTop.setVisibility(View.VISIBLE);
                mUserInfo.setVisibility(View.GONE);
                mHistoryImageView.setVisibility(View.GONE);
                mDiscoverImageView.setVisibility(View.GONE);
                mDownLoadImageView.setVisibility(View.GONE);
                mSettingImageView.setVisibility(View.GONE);
                mDotView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            super.onOffsetChanged(appBarLayout, verticalOffset);
            // Heights are read on each call from the current measured sizes.
            int toolBarHeight = mToolbar.getMeasuredHeight();
            int appBarLayoutHeight = appBarLayout.getMeasuredHeight();
            // fade the header out as the app bar collapses
            Float paramsAlpha = (((float)appBarLayoutHeight) - toolBarHeight + verticalOffset)/(((float)appBarLayoutHeight) - toolBarHeight);
            mUserInfo.setAlpha(paramsAlpha);
            mToolbarIcons.setAlpha(paramsAlpha);
        }
    };

    /**
     * Registered in initView only for a fake user on a ME profile, so it turns the guest profile
     * into the new user's own.
     */
    EventsModule.EventListener<User> mLoginHandler = new EventsModule.EventListener<User>() {
        @Override
        public void onEvent(String event, User user) {
            if (getArguments() != null) {
                // Removing extra_id makes later refreshes and tab clicks fall back to the login
                // id.
                getArguments().remove("extra_id");
            }
            //after login this profile should be belong to myself
            mFrom = ProfileFrom.ME;
            // mFrom changes even without a view; the view updates happen only while one exists.
            if (getView() != null){
                mUserNameTextView.setVisibility(View.VISIBLE);
                mLoginButton.setVisibility(View.GONE);
                mEditProfileView.setVisibility(View.VISIBLE);
                refreshStatusData();
                // Reads mNewFriend as it stands when this line runs; the poll's own success
                // callback also updates the badge.
                if (mNewFriend > 0){
                    mDotView.setVisibility(View.VISIBLE);
                    mDotView.setText(String.valueOf(mNewFriend));
                }
            }
        }
    };

    /**
     * Registered only for ME profiles. It clears the cached user and marks the arguments with
     * "fake_user", so refreshStatusData stops fetching user info.
     */
    EventsModule.EventListener mLogoutHandler = new EventsModule.EventListener<Object>() {

        @Override
        public void onEvent(String event, Object nothing) {
            mUser = null;
            if (getArguments() != null){
                getArguments().putString("extra_id", "fake_user");
            }
        }
    };

    /**
     * Shared by the posts, comments and favorites tabs; the most-viral tab gets no refresh
     * listener.
     */
    SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener(){

        @Override
        public void onRefresh() {
            String userId;
            // The key is checked, not the value, so a present key always takes priority over the
            // login id.
            if (getArguments() != null && getArguments().containsKey("extra_id")) {
                userId = getArguments().getString("extra_id");
            } else {
                userId = AppContext.getInstance().getLoginId();
            }
            // Fake users get no fetch, so a pull to refresh changes nothing in the header.
            if (!AppContext.getInstance().isFakeUser()) {
                AppContext.getInstance().getJSModule(DashboardModule.class).getUserInfo(userId, ReactCallback.obtain(new JSModelCallback<User>(mFactory) {

                    @Override
                    void success(User model) {
                        // Updates only the name, counts and avatar; the description, top name and
                        // follow button keep their values, and the avatar has no local fallback
                        // here.
                        if (model == null) {
                            return;
                        }
                        mUser = model;
                        mUserNameTextView.setText(mUser.getName());
                        DecimalFormat formatter = new DecimalFormat("#,###,###");
                        // String.format receives already formatted digits, which contain no '%',
                        // so the text passes through unchanged.
                        mReputationTextView.setText(String.format(formatter.format(model.getPoints())));
                        mFollowingCount.setText(formatter.format(model.getFollowingCount()));
                        mFollowerCount.setText(formatter.format(model.getFollowerCount()));
                        ImageUtils.setImage(mAvatarImageView, mUser.getAvatar(), ImageUtils.ImageSize.ICON);
                    }

                    @Override
                    boolean error(ReactCallback.ErrorInfo errorInfo) {
                        return false;
                    }
                }));
            }
        }
    };

    /**
     * Public, and clears both lists first, so calling it again rebuilds the pages instead of
     * appending duplicates.
     */
    public void initFragments(){
        // Each page gets extra_id, which is null for an own profile opened without arguments.
        mPostFragment = PostsFragment.newInstance("user",getArguments() == null ? null : getArguments().getString("extra_id"),null,null,null);
        mMostViralFragment = PostsFragment.newInstance("most_viral",getArguments() == null ? null : getArguments().getString("extra_id"),null,null,null);
        mCommentFragment = ProfileCommentsFragment.newInstance(getArguments() == null ? null : getArguments().getString("extra_id"));
        mProfileFragmentsTitles.clear();
        mProfileFragmentsTitles.add(getString(R.string.fragment_title_posts));
        mProfileFragmentsTitles.add(getString(R.string.fragment_title_most_viral));
        mProfileFragmentsTitles.add(getString(R.string.fragment_title_comments));
        mProfileFragments.clear();
        mProfileFragments.add(mPostFragment);
        mProfileFragments.add(mMostViralFragment);
        mProfileFragments.add(mCommentFragment);
        mPostFragment.setRefreshListener(mRefreshListener);
        mCommentFragment.setRefreshListener(mRefreshListener);
        // Favorites is inserted at index 2 in both lists, before comments, so titles and pages
        // stay aligned; it is built with a null id.
        if (mFrom == ProfileFrom.ME){
            mFavFragment = PostsFragment.newInstance("fav",null,null,null,null);
            mFavFragment.setRefreshListener(mRefreshListener);
            mProfileFragmentsTitles.add(2,getString(R.string.fragment_title_favorites));
            mProfileFragments.add(2,mFavFragment);
        }
    }

    /**
     * One listener for every clickable header view, dispatching on view id; initView attaches it.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.user_setting:
                    JumpHelper.replaceFragment(getContext(), UserSettingsFragment.class);
                    break;
                case R.id.history:
                    JumpHelper.replaceFragment(getContext(), HistoryFragment.class);
                    break;
                case R.id.download:
                    JumpHelper.replaceFragment(getContext(), ProfilePostFragment.class);
                    break;
                case R.id.user_achievement:
                    JumpHelper.startOwnWebActivity(getActivity(), getContext().getString(R.string.profile_reputation_url));
                    break;
                case R.id.user_avatars:
                    // copies user id, device id and push token to the clipboard
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    String androidId = Settings.System.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (mUser != null) {
                        // Joins the three values with "$_$"; nothing is copied while mUser is
                        // null.
                        cmb.setText(mUser.getId() + "$_$" + androidId + "$_$" + FirebaseInstanceId.getInstance().getToken());
                    }
                    break;
                case R.id.login_button:
                    LoginDialogFragment.show("profile", getFragmentManager());
                    break;
                case R.id.discover:
                    // Fake users are sent to the login dialog instead of discover.
                    if (AppContext.getInstance().isFakeUser()){
                        LoginDialogFragment.show("profile", getFragmentManager());
                        return;
                    }
                    // Both branches clear the badge. Pending new friends open the discover screen
                    // on INDEX_FACEBOOK, otherwise on INDEX_SUGGESTED.
                    if (mNewFriend != 0) {
                        mNewFriend = 0;
                        mDotView.setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        bundle.putInt("extra_index",ProfileDiscoverFragment.INDEX_FACEBOOK);
                        JumpHelper.replaceFragment(getContext(), ProfileDiscoverFragment.class,bundle);
                    } else {
                        mNewFriend = 0;
                        mDotView.setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        bundle.putInt("extra_index",ProfileDiscoverFragment.INDEX_SUGGESTED);
                        JumpHelper.replaceFragment(getContext(), ProfileDiscoverFragment.class,bundle);
                    }
                    break;
                case R.id.edit_profile:
                    JumpHelper.replaceFragment(getContext(), UserSettingEditProfileFragment.class, new Bundle());
                    break;
                case R.id.back_arrow:
                    getActivity().onBackPressed();
                    break;
                case R.id.following_tab:
                    // Passes this profile's extra_id, or null when there are no arguments.
                    if (AppContext.getInstance().isFakeUser()) {
                        LoginDialogFragment.show("profile", getFragmentManager());
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_id", getArguments() != null ? getArguments().getString("extra_id") : null);
                    JumpHelper.replaceFragment(getContext(), ProfileFollowingFragment.class, bundle);
                    break;
                case R.id.follower_tab:
                    if (AppContext.getInstance().isFakeUser()) {
                        LoginDialogFragment.show("profile", getFragmentManager());
                        return;
                    }
                    Bundle bundleFollower = new Bundle();
                    bundleFollower.putString("extra_id", getArguments() != null ? getArguments().getString("extra_id") : null);
                    // Followers open a different screen from following, with query_type
                    // "follower".
                    bundleFollower.putString("query_type", "follower");
                    JumpHelper.replaceFragment(getContext(), ProfilePeopleFragment.class, bundleFollower);
                    break;
                case R.id.user_follow:
                    // Selected means currently following, as set by setButtonSelect; unfollowing
                    // needs confirmation, while following is sent at once.
                    if (mFollowView.isSelected()) {
                        SCDialogFragment.showTipsDialog(getContext(), getResources().getString(R.string.unfollow_dialog_title), getResources().getString(R.string.unfollow_dialog_content),
                                getResources().getString(R.string.dialog_button_text_ok), getResources().getString(R.string.cancel), new SCDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialogFragment, View view) {
                                        // Only the confirm button unfollows, but every click
                                        // dismisses the dialog; mUser must be set, which holds
                                        // because the button is shown only after renderUserInfo.
                                        if (view.getId() == R.id.confirm) {
                                            unFollow(mUser.getId());
                                        }
                                        dialogFragment.dismiss();
                                    }
                                });
                    } else {
                        follow(mUser.getId());
                    }
                    break;
            }
        }
    };

    /**
     * Sets visibility from mFrom, login state and mAppbarIsClose, so a view rebuilt while the
     * header was collapsed matches that state.
     */
    void initView() {
        if (mFrom == ProfileFrom.ME) {
            // Guest profile: shows the login button and placeholder counts, and listens for LOGIN
            // so the screen can switch to the new user.
            if (AppContext.getInstance().isFakeUser()) {
                mUserNameTextView.setVisibility(View.GONE);
                mUserNameOnTop.setVisibility(View.GONE);
                mEditProfileView.setVisibility(View.GONE);
                mLoginButton.setVisibility(View.VISIBLE);
                mFollowingCount.setText(getContext().getString(R.string.profile_default_follow_number));
                mReputationTextView.setText(getContext().getString(R.string.profile_default_follow_number));
                mFollowerCount.setText(getContext().getString(R.string.profile_default_follow_number));
                EventsModule.getInstance().registerEvent("LOGIN", mLoginHandler);
            } else {
                mUserNameTextView.setVisibility(View.VISIBLE);
                mEditProfileView.setVisibility(View.VISIBLE);
                mReputationLinear.setVisibility(View.VISIBLE);
                mLoginButton.setVisibility(View.GONE);
                mUserNameOnTop.setVisibility(mAppbarIsClose ? View.VISIBLE : View.GONE);
                // The badge is restored only if a previous poll left a positive count.
                if (mNewFriend > 0) {
                    mDotView.setVisibility(mAppbarIsClose ? View.GONE : View.VISIBLE);
                    mDotView.setText(String.valueOf(mNewFriend));
                }
            }
            mFollowView.setVisibility(View.GONE);
            mBackImageView.setVisibility(View.GONE);
            mUserInfo.setVisibility(mAppbarIsClose ? View.GONE : View.VISIBLE);
            mHistoryImageView.setVisibility(mAppbarIsClose ? View.GONE : View.VISIBLE);
            mDiscoverImageView.setVisibility(mAppbarIsClose ? View.GONE : View.VISIBLE);
            mDownLoadImageView.setVisibility(mAppbarIsClose ? View.GONE : View.VISIBLE);
            mSettingImageView.setVisibility(mAppbarIsClose ? View.GONE : View.VISIBLE);
        } else if (mFrom == ProfileFrom.OTHER) {
            mEditProfileView.setVisibility(View.GONE);
            mLoginButton.setVisibility(View.GONE);
            mDotView.setVisibility(View.GONE);
            mHistoryImageView.setVisibility(View.GONE);
            mDiscoverImageView.setVisibility(View.GONE);
            mDownLoadImageView.setVisibility(View.GONE);
            mSettingImageView.setVisibility(View.GONE);
            mUserNameOnTop.setVisibility(mAppbarIsClose ? View.VISIBLE : View.GONE);
            mUserInfo.setVisibility(mAppbarIsClose ? View.GONE : View.VISIBLE);
            mBackImageView.setVisibility(View.VISIBLE);
        }

        // Links the tabs to the pager, taking titles from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        mSettingImageView.setOnClickListener(mListener);
        mHistoryImageView.setOnClickListener(mListener);
        mDownLoadImageView.setOnClickListener(mListener);
        mDiscoverImageView.setOnClickListener(mListener);
        mReputationLinear.setOnClickListener(mListener);
        // The reputation block is made visible for every profile type, after the branches above.
        mReputationLinear.setVisibility(View.VISIBLE);
        mFollowView.setOnClickListener(mListener);
        mBackImageView.setOnClickListener(mListener);
        mAvatarImageView.setOnClickListener(mListener);
        mFollowingLinear.setOnClickListener(mListener);
        mEditProfileView.setOnClickListener(mListener);
        mFollowerLinear.setOnClickListener(mListener);
        mLoginButton.setOnClickListener(mListener);
    }

    /**
     * Keeps the text view and its background view in the same selected state, which mListener
     * reads to choose between follow and unfollow.
     */
    private void setButtonSelect(Boolean following) {
        //view lifecycle hasn't been create yet
        if (mFollowView != null) {
            mFollowView.setVisibility(View.VISIBLE);
            if (following) {
                mFollowView.setText(getResources().getString(R.string.item_button_following));
                mFollowView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                mFollowView.setTextColor(ContextCompat.getColor(mFollowView.getContext(), R.color.button_following));
                mFollowView.setSelected(true);
                mFollowIconbg.setSelected(true);
                mFollowView.setPadding(0, 0, 0, 0);
                mFollowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mFollowView.setCompoundDrawablePadding(7);
            } else {
                mFollowView.setText(getResources().getString(R.string.item_button_follow));
                mFollowView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                mFollowView.setTextColor(ContextCompat.getColor(mFollowView.getContext(), R.color.white));
                mFollowView.setSelected(false);
                mFollowIconbg.setSelected(false);
                int padding = mFollowView.getResources().getDimensionPixelSize(R.dimen.padding_board_follow_buttion);
                mFollowView.setPadding(padding, 0, padding, 0);
                int tintColor = ContextCompat.getColor(mFollowView.getContext(), R.color.button_follow);
                // Wrapping and mutating gives this button its own tint without changing other
                // users of the same drawable resource.
                Drawable drawable = ContextCompat.getDrawable(mFollowView.getContext(), R.drawable.ic_add_8px);
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable.mutate(), tintColor);
                // setCompoundDrawables uses the drawable's current bounds, unlike the
                // WithIntrinsicBounds variant used above, so the bounds are set by hand first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                mFollowView.setCompoundDrawables(drawable, null, null, null);
                mFollowView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_profile_follow_buttion));
            }
        }
    }

}
