/*
 * Hosts the app's bottom tab bar: it builds five tabs in a FragmentTabHost, where four tabs each
 * wrap a content fragment in a NestedFragment and the publish tab has no fragment and runs a chain
 * of checks before publishing. An inner EventHandler is registered on EventDispatcher from
 * onCreate to onDestroy. It records the board and tag to publish into, shows or hides the bottom
 * bar, swaps the home icon and switches tabs on request. checkNewMessage asks a JS dashboard
 * module for news when the view is set up and on every resume, then either switches the home pager
 * or shows a dot on the message tab. publishContent loads any unfinished publishing task and opens
 * the publishing screen with it, or shows the pre-publish selector. Back presses and stack-manager
 * queries are forwarded to the current tab's fragment.
 */
package tv.caldeto.android.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.HomeActivity;
import tv.caldeto.android.R;
import tv.caldeto.android.SCLog;
import tv.caldeto.android.authentication.SyncAccountCreator;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.event.ChangeHomeBottomBarVisibilityEvent;
import tv.caldeto.android.event.ChangeMainTabEvent;
import tv.caldeto.android.event.HomeButtonStateChangeEvent;
import tv.caldeto.android.event.PagerSwitchEvent;
import tv.caldeto.android.event.PublishPostEvent;
import tv.caldeto.android.event.UpdateHomeButtonEvent;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.publishing.PostPermissionController;
import tv.caldeto.android.publishing.PublishingTask;
import tv.caldeto.android.publishing.VideoPostManager;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.ReactObject;
import tv.caldeto.android.react.js.DashboardModule;
import tv.caldeto.android.setting.ServerConfigureManager;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.PushFactory;
import tv.caldeto.android.utils.SysUtils;
import tv.caldeto.android.view.PrePublishButtonsController;

/**
 * 主容器,包含四个主页面
 */

public class MainFragment extends BaseFragment {

    /**
     * Tab positions; they must match the order in which onViewCreated adds the tabs and the order
     * of the icons in mTabsRes.
     */
    public static final int INDEX_HOME = 0;

    public static final int INDEX_EXPLORE = 1;

    public static final int INDEX_PUBLISH = 2;

    public static final int INDEX_MESSAGE = 3;

    public static final int INDEX_PROFILE = 4;

    public FragmentTabHost mTabHost;

    /**
     * Built in onViewCreated around the publish tab's indicator view; publishContent relies on it
     * being set.
     */
    private PrePublishButtonsController mPrePublishController;

    /**
     * Board and tag from the latest PublishPostEvent; on the success path of publishContent they
     * go into the bundle as "board_info" and "tag_info".
     */
    private Board mShowingBoard;

    private Tag mShowingTag;

    private EventHandler mEventHandler;

    /**
     * True while a loadEditingPublishing request is outstanding; publishContent ignores further
     * calls until one of its callbacks sets it back to false.
     */
    boolean mLoadPublishCache = false;

    /**
     * Indexed by the INDEX_* constants, so entry 2 is the publish icon.
     */
    private int[] mTabsRes = {R.drawable.tab_home_selector,
                              R.drawable.tab_search_selector,
                              R.drawable.ic_add_gallery,
                              R.drawable.tab_notification_selector,
                              R.drawable.tab_profile_selector,};

    /**
     * Notification dot on the message tab; checkNewMessage shows it and selecting the message tab
     * hides it.
     */
    public View mHotSpotView;

    /**
     * Kept so updateHomeButtonStatus can swap the home tab's icon.
     */
    public ImageView mHomeIcon;

    /**
     * Last status applied to the home icon; it starts null, so the first status event always takes
     * effect.
     */
    private UpdateHomeButtonEvent.HomeButtonStatus mHomeButtonStatus;

    private View mBottomBar;

    /**
     * Matched in the permission-result listener that onViewCreated sets on HomeActivity.
     */
    private static final int REQUEST_CODE_PERMISSION_SHOW_IMAGE = 65;


    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler lives from onCreate to onDestroy, longer than the view, so handlers that
        // touch views check them for null first.
        mEventHandler = new EventHandler();
        EventDispatcher.register(mEventHandler);
    }

    @Nullable
    @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        mBottomBar = view.findViewById(R.id.bottom_toolbar);

        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // Tab fragments are added to this fragment's child manager and shown in the tabcontent
        // container; this must run before any tab is added.
        mTabHost.setup(getContext(), getChildFragmentManager(), android.R.id.tabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Used to inflate each tab's indicator view.
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The order of these calls fixes the tab indices. INDEX_PUBLISH gets no fragment class, so the
        // publish tab never shows content of its own.
        initHomeTabItem(inflater, INDEX_HOME);
        initNormalTabItem(inflater, INDEX_EXPLORE, SearchFragment.class);
        initNormalTabItem(inflater, INDEX_PUBLISH, null);
        initMessageTabItem(inflater, INDEX_MESSAGE);
        initNormalTabItem(inflater, INDEX_PROFILE, ProfileFragment.class);
        // Replaces the click handling of the publish tab's indicator. A tap runs these checks in
        // order: a fake user gets the login dialog; a user who may not post gets the server's
        // warning text; a user without storage permission gets a prompt that leads to the system
        // request. Only a user who passes all three reaches publishContent.
        mTabHost.getTabWidget().getChildAt(INDEX_PUBLISH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppContext.getInstance().isFakeUser()) {
                    LoginDialogFragment.show("publish", getChildFragmentManager());
                } else {
                    if (!PostPermissionController.getInstance().canCreatePost()) {
                        SCDialogFragment.showDialog(getContext(),
                                R.drawable.ic_dialog_error,
                                getResources().getString(R.string.dialog_title_post_warning),
                                PostPermissionController.getInstance().getCreatePostWarning(),
                                getResources().getString(R.string.dialog_button_text_ok),
                                null, new SCDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(DialogFragment fragment, View view) {
                                        fragment.dismiss();
                                    }
                                });
                    } else {
                        if (!SysUtils.hasWriteExternalPermission(getContext())) {
                            SCDialogFragment.showDialog(getContext(),
                                    R.drawable.ic_dialog_error,
                                    getString(R.string.dialog_notice),
                                    getString(R.string.dialog_content_permission),
                                    getString(R.string.dialog_button_text_ok),
                                    getString(R.string.cancel),
                                    new SCDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialog, View view) {
                                            switch (view.getId()) {
                                                case R.id.confirm:
                                                    dialog.dismiss();
                                                    // The result comes back through the listener set on
                                                    // HomeActivity at the end of onViewCreated, which
                                                    // calls publishContent when the permission is
                                                    // granted.
                                                    SysUtils.requestWriteExternalPermission(getActivity(),
                                                            REQUEST_CODE_PERMISSION_SHOW_IMAGE);

                                                    break;
                                                case R.id.cancel:
                                                    dialog.dismiss();
                                                    break;
                                            }
                                        }
                                    });

                        } else {
                            publishContent();
                        }


                    }

                }
            }

        });
        mTabHost.setOnTabChangeListener(new OnTabChangeListener() {
            @Override
            public boolean onTabDuplicateClick(int tabIndex) {
                // Nothing to reset when no fragment fills the tab, so the reselect is reported as
                // not handled.
                if (mTabHost.getCurrentFragment() == null) {
                    return false;
                }
                NestedFragment currentTab = ((NestedFragment) mTabHost.getCurrentFragment());
                // Pops the tab back to its root screen first, then lets the root fragment react to
                // the reselect if it implements the listener.
                currentTab.backToFirst();
                if (currentTab.getActiveFragment() == null) {
                    return true;
                }
                if (currentTab.getActiveFragment() instanceof OnTabChangeListener) {
                    ((OnTabChangeListener) currentTab.getActiveFragment())
                            .onTabDuplicateClick(tabIndex);
                }
                return true;
            }

            @Override
            public void onTabChanged(String tabId) {
                // Opening the message tab clears the notification dot.
                if (mTabHost.getCurrentTab() == INDEX_MESSAGE) {
                    mHotSpotView.setVisibility(View.GONE);
                }
            }
        });
        VideoPostManager.getInstance().createInstance();
        // Fake users skip the message check and the post-permission request; the permission
        // controller is still initialised for everyone.
        if (!AppContext.getInstance().isFakeUser()) {
            checkNewMessage();
            PostPermissionController.getInstance().requestPermission();
        }
        PostPermissionController.getInstance().init();
        ServerConfigureManager.getInstance().requestServerConfigure();
        // The controller gets the stub to inflate, the publish tab's view and the tab host.
        mPrePublishController = new PrePublishButtonsController((ViewStub) view.findViewById(R.id.pre_publish_stub), mTabHost.getTabWidget().getChildAt(INDEX_PUBLISH), mTabHost);
        SyncAccountCreator.createSyncAccount(getContext());
        PushFactory.getInstance().requestNativePush();
        ((HomeActivity) getActivity()).setRequestPermissionsResultListener(new HomeActivity.RequestPermissionsResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                if (requestCode == REQUEST_CODE_PERMISSION_SHOW_IMAGE) {
                    // Each granted WRITE_EXTERNAL_STORAGE entry calls publishContent;
                    // mLoadPublishCache stops a second call from starting another load.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])
                                && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            publishContent();
                        }
                    }
                }
            }
        });

    }

    /**
     * Returns null when no tab fragment is showing.
     */
    @Override public FragmentManager getStackFragmentManager() {
        BaseFragment currentTab = (BaseFragment) mTabHost.getCurrentFragment();
        return currentTab == null ? null: currentTab.getStackFragmentManager();
    }

    /**
     * Requires a current tab fragment.
     */
    @Override public int getStackContainerId() {
        BaseFragment currentTab = (BaseFragment) mTabHost.getCurrentFragment();
        return currentTab.getStackContainerId();
    }

    /**
     * Tags are "empty_tab" for publish and "MAIN_TAB:<index>" otherwise, e.g. "MAIN_TAB:3" for the
     * message tab. Non-publish tabs get a NestedFragment whose arguments name the content class.
     */
    private void addTabItem(View view, int index, Bundle bundle) {
        TabHost.TabSpec spec = mTabHost
                .newTabSpec(index == INDEX_PUBLISH ? "empty_tab" : "MAIN_TAB:" + index).setIndicator(view);
        mTabHost.addTab(spec, index == INDEX_PUBLISH ? null : NestedFragment.class, bundle);
    }

    private void initNormalTabItem(LayoutInflater inflater, int index, Class<? extends Fragment> fragmentClass) {
        Bundle bundle = new Bundle();
        // A null class leaves the bundle empty, as for the publish tab.
        if (fragmentClass != null) {
            bundle.putString(NestedFragment.EXTRA_FRAGMENT, fragmentClass.getName());
        }

        View tabView = inflater.inflate(R.layout.item_tab, null);
        ImageView imageView = (ImageView) tabView
            .findViewById(android.R.id.icon);
        imageView.setImageResource(mTabsRes[index]);
        if (index == INDEX_HOME) {
            mHomeIcon = imageView;
        }
        addTabItem(tabView, index, bundle);
    }

    /**
     * The home tab shows HomePagersFragment and keeps its icon in mHomeIcon.
     */
    private void initHomeTabItem(LayoutInflater inflater, int index) {
        Bundle bundle = new Bundle();

        bundle.putString(NestedFragment.EXTRA_FRAGMENT, HomePagersFragment.class.getName());
        View tabView = inflater.inflate(R.layout.item_tab, null);
        ImageView imageView = (ImageView) tabView.findViewById(android.R.id.icon);
        imageView.setImageResource(mTabsRes[index]);
        if (index == INDEX_HOME) {
            mHomeIcon = imageView;
        }
        addTabItem(tabView, index, bundle);
    }


    /**
     * Uses a separate layout that contains the hot_spot dot view.
     */
    private void initMessageTabItem(LayoutInflater inflater, int index) {
        Bundle bundle = new Bundle();
        bundle.putString(NestedFragment.EXTRA_FRAGMENT, NotificationFragment.class.getName());

        View tabView = inflater.inflate(R.layout.item_tab_notice, null);
        ImageView imageView = (ImageView) tabView
                .findViewById(android.R.id.icon);
        imageView.setImageResource(mTabsRes[index]);
        mHotSpotView = tabView.findViewById(R.id.hot_spot);
        addTabItem(tabView, index, bundle);
    }

    /**
     * If there is news while the home tab is showing, it switches the home pager to page 1 instead
     * of showing the dot. On any other tab it shows the dot and opens notifications on PAGE_YOU.
     */
    private void checkNewMessage() {
        // Checked again here because onResume calls this for every user.
        if (!AppContext.getInstance().isFakeUser()) {
            AppContext.getInstance().getJSModule(DashboardModule.class)
                    .checkHasNewMessageV2(1,
                    ReactCallback.obtain(new ReactCallback.Callback.ObjectCallback() {
                        @Override
                        public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                            return false;
                        }

                        @Override
                        public void onSuccess(ReactObject model) {
                            try {
                                // The reply carries a JSON string under data.model, e.g.
                                // {"has_new":true}.
                                String js = model.getObject("data").getString("model");
                                JSONObject json = new JSONObject(js);
                                // The reply can arrive after the fragment is detached or before
                                // the view exists; in that case it is dropped.
                                if (getContext() == null || mTabHost == null) {
                                    return;
                                }

                                // A missing or false "has_new" changes nothing.
                                if (json != null && json.has("has_new") && json.getBoolean("has_new")) {
                                    if (mTabHost.getCurrentTab() == INDEX_HOME) {
                                        EventDispatcher.post(new PagerSwitchEvent(1));
                                    } else {
                                        mHotSpotView.setVisibility(View.VISIBLE);
                                        NotificationFragment.setFirstPage(NotificationFragment.PAGE_YOU);
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed reply is only logged and the UI is left as it was.
                                e.printStackTrace();
                            }
                        }
                    }));

        }
    }

    /**
     * Subscriber object for the event bus; each method runs on a matching posted event.
     */
    private class EventHandler {
        @Subscribe
        public void publishPost(PublishPostEvent event) {
            // Only stored here; publishContent reads them on the next publish.
            mShowingBoard = event.getBoard();
            mShowingTag = event.getTag();
        }

        @Subscribe
        public void postDisplay(ChangeHomeBottomBarVisibilityEvent event) {
            if (mBottomBar != null) {
                mBottomBar.setVisibility(event.isShow() ? View.VISIBLE : View.GONE);
            }
        }

        @Subscribe
        public void onHomeButtonStatusChange(HomeButtonStateChangeEvent event) {
            // Delegates to updateHomeButtonStatus.
            MainFragment.this.updateHomeButtonStatus(event.status);
        }

        @Subscribe
        public void onChangeBottomTab(ChangeMainTabEvent event) {
            if (mTabHost != null) {
                // After switching, the target tab is reset to its root, but only while it is
                // resumed, since its immediate back-stack pop cannot run once state has been
                // saved.
                mTabHost.setCurrentTab(event.getTabIndex());
                NestedFragment fragmentTab = (NestedFragment) mTabHost.getCurrentFragment();
                if (fragmentTab.isResumed()) {
                    fragmentTab.backToFirst();
                }
            }
        }
    }

    private void updateHomeButtonStatus(UpdateHomeButtonEvent.HomeButtonStatus status) {
        // Acts only on a change, e.g. two BACK_TO_LAST_POSITION events in a row update the icon
        // once; any other status restores the default home selector.
        if (mHomeButtonStatus != status) {
            mHomeButtonStatus = status;
            SCLog.d("xgstag_op", "updateHomeButtonStatus status = " + status);
            // Skipped if the home tab has not been built yet; the status is still recorded.
            if (mHomeIcon != null) {
                if (status == UpdateHomeButtonEvent.HomeButtonStatus.BACK_TO_LAST_POSITION) {
                    mHomeIcon.setImageResource(R.drawable.tab_home_back_to_last_postion_selector);
                } else {
                    mHomeIcon.setImageResource(R.drawable.tab_home_selector);
                }

            }
        }

    }


    @Override
    public void onResume() {
        // Runs on every resume, so news that arrives while the app is away shows on return.
        checkNewMessage();
        super.onResume();
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        EventDispatcher.unregister(mEventHandler);
        super.onDestroy();
    }

    @Override
    public boolean onBackPress() {
        // Requires a current tab fragment; its own back handling decides the result.
        return ((BaseFragment) mTabHost.getCurrentFragment()).onBackPress();
    }

    private void publishContent() {
        if (!mLoadPublishCache) {
            mLoadPublishCache = true;
            // Final so both callbacks can fill the same bundle.
            final Bundle bundle = new Bundle();
            VideoPostManager.getInstance().loadEditingPublishing(ReactCallback.obtain(new ReactCallback.Callback.StringCallback() {
                @Override
                public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                    // With no draft available the selector opens with an empty bundle, without
                    // board or tag.
                    mLoadPublishCache = false;
                    mPrePublishController.showPrePublishSelector(bundle);
                    return false;
                }

                @Override
                public void onSuccess(String publishing) {
                    mLoadPublishCache = false;
                    // Skips navigation when the fragment is detached or its state is saved; the
                    // flag is still reset above.
                    if (getContext() != null && !isStateSaved()) {
                        bundle.putSerializable("tag_info", mShowingTag);
                        bundle.putSerializable("board_info", mShowingBoard);
                        // An empty or null string means there is no unfinished draft.
                        if (TextUtils.isEmpty(publishing)) {
                            mPrePublishController.showPrePublishSelector(bundle);
                        } else {
                            Gson gson = new Gson();
                            // The draft JSON is parsed into a PublishingTask and handed to the
                            // publishing screen as "last_publishing_task".
                            PublishingTask task = gson.fromJson(publishing, PublishingTask.class);
                            bundle.putSerializable("last_publishing_task", task);
                            JumpHelper.replaceFragment(getContext(), ContentPublishingFragment.class, bundle);
                        }
                    }



                }
            }));
        }
    }

}
