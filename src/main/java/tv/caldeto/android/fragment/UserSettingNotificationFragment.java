/*
 * Shows a notification settings screen in which each notification kind is a group of tappable
 * rows, and each row holds a check image that is visible only for the group's stored choice. When
 * the view is created, the rows and check images are looked up, initView reads every stored value
 * from UserSettings to set which checks show, and one shared click listener is attached to all
 * rows. A tap updates that group's checks and saves the new code to UserSettings right away, so
 * local storage stays current while the screen is open. When the fragment is destroyed, all eight
 * stored values are sent through DashboardModule.updateUserSetting, and both the success and the
 * error path then call AppContext.syncSetting.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.ReactObject;
import tv.caldeto.android.react.js.DashboardModule;
import tv.caldeto.android.setting.UserSettings;

/**
 * Groups use either two codes (0 off, 1 on) or three codes (0 off, 1 from everyone, 2 tailored for
 * you). The click listener writes these codes and initView reads them back, so changing a code on
 * one side means changing the matching test on the other.
 */
public class UserSettingNotificationFragment extends BasicToolbarFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance in onCreate, before any view exists, so it survives the
        // view being destroyed and recreated. The factory maps the OBJ_USER_SETTING feed type to
        // the shared JSON creator instance.
        mFactory = new FeedItemFactory();
        mFactory.registerModel(FeedItem.Type.OBJ_USER_SETTING,
                FeedItemFactory.JsonFeedItemCreator.getInstance());
    }

    @Override
    protected int getContentResId() {
        // The base toolbar fragment uses this layout as its content. Every id looked up in
        // onViewCreated must exist in it: findViewById would otherwise return null, and initView
        // would throw when it calls setVisibility or setOnClickListener on that field.
        return R.layout.fragment_user_setting_notification;
    }

    /**
     * Not tied to the view lifecycle, so onDestroyView leaves it in place.
     */
    private FeedItemFactory mFactory;

    /**
     * Tappable rows, one per choice. Each gets mViewClicker in initView, and onClick tells them
     * apart only by their layout id.
     */
    private LinearLayout mTodayon6ChanOffRow;//关闭
    private LinearLayout mTodayon6ChanOnRow;//开启

    private LinearLayout mMostViralOffRow;
    private LinearLayout mMostViralTailorForYouRow;
    private LinearLayout mMostViralFromEveryOneRow;

    private LinearLayout mCommentsOffRow;
    private LinearLayout mCommentsTailorForYouRow;
    private LinearLayout mCommentsFromEveryOneRow;

    private LinearLayout mRepliesOffRow;
    private LinearLayout mRepliesTailorForYouRow;
    private LinearLayout mRepliesFromEveryOneRow;

    private LinearLayout mReputationOffRow;
    private LinearLayout mReputationTailorForYouRow;
    private LinearLayout mReputationFromEveryOneRow;

    private LinearLayout mNewFollowersOffRow;
    private LinearLayout mNewFollowersOnRow;

    private LinearLayout mFriendsJoin6chanOffRow;
    private LinearLayout mFriendsJoin6chanOnRow;

    private LinearLayout mFirstPostsOffRow;
    private LinearLayout mFirstPostsFromEveryoneRow;

    /**
     * Check images inside the rows. For any stored code of zero or more, exactly one check per
     * group is VISIBLE after initView or after a tap, and the others are GONE.
     */
    private ImageView mTodayon6ChanOff;
    private ImageView mTodayon6ChanOn;

    private ImageView mMostViralOff;
    private ImageView mMostViralTailorForYou;
    private ImageView mMostViralFromEveryOne;

    private ImageView mCommentsOff;
    private ImageView mCommentsTailorForYou;
    private ImageView mCommentsFromEveryOne;

    private ImageView mRepliesOff;
    private ImageView mRepliesTailorForYou;
    private ImageView mRepliesFromEveryOne;

    private ImageView mReputationOff;
    private ImageView mReputationTailorForYou;
    private ImageView mReputationFromEveryOne;

    private ImageView mNewFollowersOff;
    private ImageView mNewFollowersOn;

    private ImageView mFriendsJoin6chanOff;
    private ImageView mFriendsJoin6chanOn;

    private ImageView mFirstPostsOff;
    private ImageView mFirstPostsFromEveryone;

    @Override
    public void onDestroyView() {
        // Drops every view reference before the superclass finishes tearing the view down, so a
        // fragment that outlives its view does not keep the old hierarchy alive. onViewCreated
        // assigns all of them again for the next view.
        mTodayon6ChanOffRow =null;
        mTodayon6ChanOnRow =null;
        mMostViralOffRow =null;
        mMostViralTailorForYouRow =null;
        mMostViralFromEveryOneRow =null;
        mCommentsOffRow =null;
        mCommentsTailorForYouRow =null;
        mCommentsFromEveryOneRow =null;
        mRepliesOffRow =null;
        mRepliesTailorForYouRow =null;
        mRepliesFromEveryOneRow =null;
        mRepliesOffRow =null;
        mRepliesTailorForYouRow =null;
        mRepliesFromEveryOneRow =null;
        mReputationOffRow =null;
        mReputationTailorForYouRow =null;
        mReputationFromEveryOneRow =null;
        mNewFollowersOffRow =null;
        mNewFollowersOnRow =null;
        mFriendsJoin6chanOffRow =null;
        mFriendsJoin6chanOnRow =null;
        mFirstPostsOffRow =null;
        mFirstPostsFromEveryoneRow =null;
        mTodayon6ChanOff =null;
        mTodayon6ChanOn =null;
        mMostViralOff =null;
        mMostViralTailorForYou =null;
        mMostViralFromEveryOne =null;
        mCommentsOff =null;
        mCommentsTailorForYou =null;
        mCommentsFromEveryOne =null;
        mRepliesOff =null;
        mRepliesTailorForYou =null;
        mRepliesFromEveryOne =null;
        mReputationOff =null;
        mReputationTailorForYou =null;
        mReputationFromEveryOne =null;
        mNewFollowersOff =null;
        mNewFollowersOn =null;
        mFriendsJoin6chanOff =null;
        mFriendsJoin6chanOn =null;
        mFirstPostsOff =null;
        mFirstPostsFromEveryone =null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order matters: the base class setup runs first, then the lookups, and initView last,
        // because initView dereferences every row and check field without null checks.
        super.onViewCreated(view, savedInstanceState);
        // The title comes from a string resource, so the text shown depends on the device locale.
        setTitle(getResources().getString(R.string.fragment_title_notification));
        // Row lookups use the same layout ids that onClick switches on; the check images below use
        // matching ids with a _check suffix.
        mTodayon6ChanOffRow = (LinearLayout) view.findViewById(R.id.today_on_6chan_off);
        mTodayon6ChanOnRow = (LinearLayout) view.findViewById(R.id.today_on_6chan_on);

        mMostViralOffRow = (LinearLayout) view.findViewById(R.id.most_viral_off);
        mMostViralTailorForYouRow = (LinearLayout) view.findViewById(R.id.most_viral_tailore_for_you);
        // The from-everyone row of the viral group has the id most_viral_tailore_for_everyoue. The
        // same id is the case label in onClick, so a rename in the layout must be made in both
        // places.
        mMostViralFromEveryOneRow = (LinearLayout) view.findViewById(R.id.most_viral_tailore_for_everyoue);

        mCommentsOffRow = (LinearLayout) view.findViewById(R.id.comments_off);
        mCommentsTailorForYouRow = (LinearLayout) view.findViewById(R.id.comment_tailored_for_you);
        mCommentsFromEveryOneRow = (LinearLayout) view.findViewById(R.id.comment_from_everyone);

        mRepliesOffRow = (LinearLayout) view.findViewById(R.id.replies_off);
        mRepliesTailorForYouRow = (LinearLayout) view.findViewById(R.id.replies_tailored_for_you);
        mRepliesFromEveryOneRow = (LinearLayout) view.findViewById(R.id.replies_from_everyone);

        mReputationOffRow = (LinearLayout) view.findViewById(R.id.reputation_off);
        mReputationTailorForYouRow = (LinearLayout) view.findViewById(R.id.reputation_tailored_for_you);
        mReputationFromEveryOneRow = (LinearLayout) view.findViewById(R.id.reputation_from_everyone);

        mNewFollowersOffRow = (LinearLayout) view.findViewById(R.id.new_followers_off);
        mNewFollowersOnRow = (LinearLayout) view.findViewById(R.id.new_followers_on);

        mFriendsJoin6chanOffRow = (LinearLayout) view.findViewById(R.id.friends_join_6chan_off);
        mFriendsJoin6chanOnRow = (LinearLayout) view.findViewById(R.id.friends_join_6chan_on);

        mFirstPostsOffRow = (LinearLayout) view.findViewById(R.id.first_posts_off);
        mFirstPostsFromEveryoneRow = (LinearLayout) view.findViewById(R.id.first_post_from_everyone);
//----------------------------------------------------------------------------------------------------------------
        mTodayon6ChanOff = (ImageView) view.findViewById(R.id.today_on_6chan_off_check);
        // Each check image is looked up from the whole fragment view rather than from its row, so
        // it only needs an id that is unique in the layout.
        mTodayon6ChanOn = (ImageView) view.findViewById(R.id.today_on_6chan_on_check);

        mMostViralOff = (ImageView) view.findViewById(R.id.most_viral_off_check);
        mMostViralTailorForYou = (ImageView) view.findViewById(R.id.most_viral_tailore_for_you_check);
        mMostViralFromEveryOne = (ImageView) view.findViewById(R.id.most_viral_tailore_for_everyoue_check);

        // The check id is comment_off_check while its row is comments_off. The two names are
        // independent, so renaming one does not rename the other.
        mCommentsOff = (ImageView) view.findViewById(R.id.comment_off_check);
        mCommentsTailorForYou = (ImageView) view.findViewById(R.id.comment_tailored_for_you_check);
        mCommentsFromEveryOne = (ImageView) view.findViewById(R.id.comment_from_everyone_check);

        mRepliesOff = (ImageView) view.findViewById(R.id.replies_off_check);
        mRepliesTailorForYou = (ImageView) view.findViewById(R.id.replies_tailored_for_you_check);
        mRepliesFromEveryOne = (ImageView) view.findViewById(R.id.replies_from_everyone_check);

        mReputationOff = (ImageView) view.findViewById(R.id.reputation_off_check);
        mReputationTailorForYou = (ImageView) view.findViewById(R.id.reputation_tailored_for_you_check);
        mReputationFromEveryOne = (ImageView) view.findViewById(R.id.reputation_from_everyone_check);

        mNewFollowersOff = (ImageView) view.findViewById(R.id.new_followers_off_check);
        mNewFollowersOn = (ImageView) view.findViewById(R.id.new_followers_on_check);

        mFriendsJoin6chanOff = (ImageView) view.findViewById(R.id.friends_join_6chan_off_check);
        mFriendsJoin6chanOn = (ImageView) view.findViewById(R.id.friends_join_6chan_on_check);

        mFirstPostsOff = (ImageView) view.findViewById(R.id.first_posts_off_check);
        mFirstPostsFromEveryone = (ImageView) view.findViewById(R.id.first_post_from_everyone_check);

        // Runs last, once every field above has been assigned from this view.
        initView();
    }

    /**
     * One listener serves every row. It reads the clicked row's id, makes only the matching check
     * VISIBLE in that group, hides the group's other checks, and saves that choice's code at once.
     * An id not listed falls through the switch with no effect and saves nothing.
     */
    private View.OnClickListener mViewClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Example: tapping the off row shows the off check, hides the on check and stores
                // 0. On the next visit initView tests == 0 and shows the off check again.
                case R.id.today_on_6chan_off://开关闭,只显示关闭图标
                    mTodayon6ChanOff.setVisibility(View.VISIBLE);
                    mTodayon6ChanOn.setVisibility(View.GONE);
                    //保存
                    UserSettings.saveNotificationPermission_todayOn6CHAN(0);
                    break;
                // Stores 1; initView tests >= 1 for the on check, so this value brings it back.
                case R.id.today_on_6chan_on://开关开,只显示开启图标
                    mTodayon6ChanOff.setVisibility(View.GONE);
                    mTodayon6ChanOn.setVisibility(View.VISIBLE);
                    //保存
                    UserSettings.saveNotificationPermission_todayOn6CHAN(1);
                    break;
                // Three-code group: off stores 0 and hides both other checks, so the group never
                // shows two checks at once.
                case R.id.most_viral_off://都不显示,然后 隐藏两个
                    mMostViralOff.setVisibility(View.VISIBLE);
                    mMostViralTailorForYou.setVisibility(View.GONE);
                    mMostViralFromEveryOne.setVisibility(View.GONE);
                    //保存
                    UserSettings.saveNotificationPermission_mostViral(0);
                    break;
                // Tailored for you stores 2 even though it is the second row, and from everyone
                // stores 1. These match the >= 2 and == 1 tests in initView. Example: a stored 2
                // makes the off test false, the tailored test true and the everyone test false, so
                // only this check shows.
                case R.id.most_viral_tailore_for_you://切换选中
                    mMostViralOff.setVisibility(View.GONE);
                    mMostViralTailorForYou.setVisibility(View.VISIBLE);
                    mMostViralFromEveryOne.setVisibility(View.GONE);
                    //保存
                    UserSettings.saveNotificationPermission_mostViral(2);
                    break;
                // The case label is the row id most_viral_tailore_for_everyoue, which was looked
                // up into mMostViralFromEveryOneRow; this row stores 1.
                case R.id.most_viral_tailore_for_everyoue://切换选中
                    mMostViralOff.setVisibility(View.GONE);
                    mMostViralTailorForYou.setVisibility(View.GONE);
                    mMostViralFromEveryOne.setVisibility(View.VISIBLE);
                    //保存
                    UserSettings.saveNotificationPermission_mostViral(1);
                    break;
                // Same three-code pattern as the viral group, saved through
                // saveNotificationPermission_comment and read back with
                // getNotificationPermission_comment.
                case R.id.comments_off://都不显示,然后 隐藏两个
                    mCommentsOff.setVisibility(View.VISIBLE);
                    mCommentsTailorForYou.setVisibility(View.GONE);
                    mCommentsFromEveryOne.setVisibility(View.GONE);
                    //保存
                    UserSettings.saveNotificationPermission_comment(0);
                    break;
                case R.id.comment_tailored_for_you://切换选中
                    mCommentsOff.setVisibility(View.GONE);
                    mCommentsTailorForYou.setVisibility(View.VISIBLE);
                    mCommentsFromEveryOne.setVisibility(View.GONE);
                    //保存
                    UserSettings.saveNotificationPermission_comment(2);
                    break;
                case R.id.comment_from_everyone://切换选中
                    mCommentsOff.setVisibility(View.GONE);
                    mCommentsTailorForYou.setVisibility(View.GONE);
                    mCommentsFromEveryOne.setVisibility(View.VISIBLE);
                    //保存
                    UserSettings.saveNotificationPermission_comment(1);
                    break;

                // Replies follow the same 0, 2, 1 mapping, through the reply setter and getter.
                case R.id.replies_off://都不显示,然后 隐藏两个
                    mRepliesOff.setVisibility(View.VISIBLE);
                    mRepliesTailorForYou.setVisibility(View.GONE);
                    mRepliesFromEveryOne.setVisibility(View.GONE);
                    //保存
                    UserSettings.saveNotificationPermission_reply(0);
                    break;
                case R.id.replies_tailored_for_you://切换选中
                    mRepliesOff.setVisibility(View.GONE);
                    mRepliesTailorForYou.setVisibility(View.VISIBLE);
                    mRepliesFromEveryOne.setVisibility(View.GONE);
                    //保存
                    UserSettings.saveNotificationPermission_reply(2);
                    break;
                case R.id.replies_from_everyone://切换选中
                    mRepliesOff.setVisibility(View.GONE);
                    mRepliesTailorForYou.setVisibility(View.GONE);
                    mRepliesFromEveryOne.setVisibility(View.VISIBLE);
                    //保存
                    UserSettings.saveNotificationPermission_reply(1);
                    break;

                // The reputation rows save through the pointChange setter, and initView reads the
                // pointChange getter for them, so the codes for these rows are kept under that
                // name.
                case R.id.reputation_off://都不显示,然后 隐藏两个
                    mReputationOff.setVisibility(View.VISIBLE);
                    mReputationTailorForYou.setVisibility(View.GONE);
                    mReputationFromEveryOne.setVisibility(View.GONE);
                    //保存
                    UserSettings.saveNotificationPermission_pointChange(0);
                    break;
                case R.id.reputation_tailored_for_you://切换选中
                    mReputationOff.setVisibility(View.GONE);
                    mReputationTailorForYou.setVisibility(View.VISIBLE);
                    mReputationFromEveryOne.setVisibility(View.GONE);
                    //保存
                    UserSettings.saveNotificationPermission_pointChange(2);
                    break;
                case R.id.reputation_from_everyone://切换选中
                    mReputationOff.setVisibility(View.GONE);
                    mReputationTailorForYou.setVisibility(View.GONE);
                    mReputationFromEveryOne.setVisibility(View.VISIBLE);
                    //保存
                    UserSettings.saveNotificationPermission_pointChange(1);
                    break;

                // Two-code groups from here on store only 0 and 1, through the follow, newFriend
                // and newPost setters.
                case R.id.new_followers_off:
                    mNewFollowersOff.setVisibility(View.VISIBLE);
                    mNewFollowersOn.setVisibility(View.GONE);
                    //保存
                    UserSettings.saveNotificationPermission_follow(0);
                    break;
                case R.id.new_followers_on:
                    mNewFollowersOff.setVisibility(View.GONE);
                    mNewFollowersOn.setVisibility(View.VISIBLE);
                    //保存
                    UserSettings.saveNotificationPermission_follow(1);
                    break;
                // The friends-join rows map to the newFriend setter and getter.
                case R.id.friends_join_6chan_off:
                    mFriendsJoin6chanOff.setVisibility(View.VISIBLE);
                    mFriendsJoin6chanOn.setVisibility(View.GONE);
                    //保存
                    UserSettings.saveNotificationPermission_newFriend(0);
                    break;
                case R.id.friends_join_6chan_on:
                    mFriendsJoin6chanOff.setVisibility(View.GONE);
                    mFriendsJoin6chanOn.setVisibility(View.VISIBLE);
                    //保存
                    UserSettings.saveNotificationPermission_newFriend(1);
                    break;

                // First posts has no tailored choice: its second row stores 1, which initView
                // shows for any code of 1 or more.
                case R.id.first_posts_off:
                    mFirstPostsOff.setVisibility(View.VISIBLE);
                    mFirstPostsFromEveryone.setVisibility(View.GONE);
                    //保存
                    UserSettings.saveNotificationPermission_newPost(0);
                    break;
                case R.id.first_post_from_everyone:
                    mFirstPostsOff.setVisibility(View.GONE);
                    mFirstPostsFromEveryone.setVisibility(View.VISIBLE);
                    //保存
                    UserSettings.saveNotificationPermission_newPost(1);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Sends all eight stored values once, when the fragment goes away, rather than once per
        // tap. It reads the values from UserSettings, not from the views, which onDestroyView has
        // already released by this point in the lifecycle.
        super.onDestroy();
        // The argument order is today-on, mostViral, newFriend, pointChange, follow, newPost,
        // comment, reply, which differs from the on-screen order. Any new setting has to go at the
        // position updateUserSetting expects, or values would be sent under the wrong names.
        AppContext.getInstance().getJSModule(DashboardModule.class).
                updateUserSetting(UserSettings.getNotificationPermission_todayOn6CHAN(),
                        UserSettings.getNotificationPermission_mostViral(), UserSettings.getNotificationPermission_newFriend(),
                        UserSettings.getNotificationPermission_pointChange(), UserSettings.getNotificationPermission_follow(),
                        UserSettings.getNotificationPermission_newPost(), UserSettings.getNotificationPermission_comment(),
                        UserSettings.getNotificationPermission_reply(), ReactCallback.obtain(new ReactCallback.Callback.ObjectCallback() {
                            @Override
                            public void onSuccess(ReactObject model) {
                                // On success the app resyncs its settings from AppContext.
                                AppContext.getInstance().syncSetting();
                            }

                            @Override
                            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                // The error path also resyncs, so a failed remote update still
                                // leads to a syncSetting call.
                                AppContext.getInstance().syncSetting();
                                // Returns false after the resync; what the caller does with false
                                // is decided inside ReactCallback.
                                return false;
                            }

                        })
                );

    }

    /**
     * Maps each stored code to check visibility, then wires the rows, and must only run after the
     * lookups in onViewCreated. Three-code groups test == 0, >= 2 and == 1, so any code of 2 or
     * more shows the tailored check. Two-code groups test == 0 and >= 1. A negative code leaves
     * every check in its group hidden.
     */
    void initView() {
        //Today on 6CHAN
        mTodayon6ChanOff.setVisibility(UserSettings.getNotificationPermission_todayOn6CHAN() == 0 ? View.VISIBLE : View.GONE);
        // Example: a stored 3 fails == 0 and passes >= 1, so the on check shows as it would for 1.
        mTodayon6ChanOn.setVisibility(UserSettings.getNotificationPermission_todayOn6CHAN() >= 1 ? View.VISIBLE : View.GONE);

        //MOST_VIRAL
        mMostViralOff.setVisibility(UserSettings.getNotificationPermission_mostViral() == 0 ? View.VISIBLE : View.GONE);
        // Example: a stored 5 gives GONE for off, VISIBLE here and GONE for from everyone, the
        // same result as a stored 2.
        mMostViralTailorForYou.setVisibility(UserSettings.getNotificationPermission_mostViral() >= 2 ? View.VISIBLE : View.GONE);
        mMostViralFromEveryOne.setVisibility(UserSettings.getNotificationPermission_mostViral() == 1 ? View.VISIBLE : View.GONE);

        //COMMENT
        mCommentsOff.setVisibility(UserSettings.getNotificationPermission_comment() == 0 ? View.VISIBLE : View.GONE);
        // The comment, reply and reputation groups repeat the viral group's three tests with their
        // own getters.
        mCommentsTailorForYou.setVisibility(UserSettings.getNotificationPermission_comment() >= 2 ? View.VISIBLE : View.GONE);
        mCommentsFromEveryOne.setVisibility(UserSettings.getNotificationPermission_comment() == 1 ? View.VISIBLE : View.GONE);

        //REPLY
        mRepliesOff.setVisibility(UserSettings.getNotificationPermission_reply() == 0 ? View.VISIBLE : View.GONE);
        mRepliesTailorForYou.setVisibility(UserSettings.getNotificationPermission_reply() >= 2 ? View.VISIBLE : View.GONE);
        mRepliesFromEveryOne.setVisibility(UserSettings.getNotificationPermission_reply() == 1 ? View.VISIBLE : View.GONE);

        // REPUTATION
        mReputationOff.setVisibility(UserSettings.getNotificationPermission_pointChange() == 0 ? View.VISIBLE : View.GONE);
        // Reads pointChange, the same key the reputation rows save to in onClick.
        mReputationTailorForYou.setVisibility(UserSettings.getNotificationPermission_pointChange() >= 2 ? View.VISIBLE : View.GONE);
        mReputationFromEveryOne.setVisibility(UserSettings.getNotificationPermission_pointChange() == 1 ? View.VISIBLE : View.GONE);

        //New Followers
        mNewFollowersOff.setVisibility(UserSettings.getNotificationPermission_follow() == 0 ? View.VISIBLE : View.GONE);
        // Uses >= 1 like the first group, so any positive code counts as on.
        mNewFollowersOn.setVisibility(UserSettings.getNotificationPermission_follow() >= 1 ? View.VISIBLE : View.GONE);

        //Friends Join 6CHAN
        mFriendsJoin6chanOff.setVisibility(UserSettings.getNotificationPermission_newFriend() == 0 ? View.VISIBLE : View.GONE);
        mFriendsJoin6chanOn.setVisibility(UserSettings.getNotificationPermission_newFriend() >= 1 ? View.VISIBLE : View.GONE);

        //First Posts
        mFirstPostsOff.setVisibility(UserSettings.getNotificationPermission_newPost() == 0 ? View.VISIBLE : View.GONE);
        // The first-posts group has only two images, so only the off and from-everyone tests
        // apply.
        mFirstPostsFromEveryone.setVisibility(UserSettings.getNotificationPermission_newPost() >= 1 ? View.VISIBLE : View.GONE);

        // Listeners go on the rows only, after the visibility is set. onClick switches on the row
        // ids, so handing this listener to a view whose id is not a case label would do nothing.
        mTodayon6ChanOffRow.setOnClickListener(mViewClicker);
        mTodayon6ChanOnRow.setOnClickListener(mViewClicker);

        mMostViralOffRow.setOnClickListener(mViewClicker);
        mMostViralTailorForYouRow.setOnClickListener(mViewClicker);
        mMostViralFromEveryOneRow.setOnClickListener(mViewClicker);

        mCommentsOffRow.setOnClickListener(mViewClicker);
        mCommentsTailorForYouRow.setOnClickListener(mViewClicker);
        mCommentsFromEveryOneRow.setOnClickListener(mViewClicker);

        mRepliesOffRow.setOnClickListener(mViewClicker);
        mRepliesTailorForYouRow.setOnClickListener(mViewClicker);
        mRepliesFromEveryOneRow.setOnClickListener(mViewClicker);

        mReputationOffRow.setOnClickListener(mViewClicker);
        mReputationTailorForYouRow.setOnClickListener(mViewClicker);
        mReputationFromEveryOneRow.setOnClickListener(mViewClicker);

        mNewFollowersOffRow.setOnClickListener(mViewClicker);
        mNewFollowersOnRow.setOnClickListener(mViewClicker);

        mFriendsJoin6chanOffRow.setOnClickListener(mViewClicker);
        mFriendsJoin6chanOnRow.setOnClickListener(mViewClicker);

        // First posts has two rows, matching its two cases in onClick.
        mFirstPostsOffRow.setOnClickListener(mViewClicker);
        mFirstPostsFromEveryoneRow.setOnClickListener(mViewClicker);


    }

}
